#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource defined under src/main/res whose name is in
x/dating/theme/swt/R.java is pinned to the id given there (attrs stay unpinned: aapt v1 keeps them
at type 0x01). Run it after adding resources."""
import os, re, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
swt = open(os.path.join(root, 'src/main/java/x/dating/theme/swt/R.java')).read()
pinned, kind = {}, None
for line in swt.splitlines():
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static final int (\w+) = (0x[0-9a-f]+);', line)
    if m and kind not in ('attr', 'styleable'):
        pinned[(kind, m.group(1))] = m.group(2)
defined = set()
for f in glob.glob(os.path.join(res, 'values*/*.xml')):
    if f.endswith('public.xml'):
        continue
    for tag, name in re.findall(r'<(string-array|integer-array|array|string|plurals|color|dimen|bool|integer)\s+name="(\w+)"', open(f).read()):
        defined.add(('array' if tag.endswith('array') else tag, name))
for d in glob.glob(os.path.join(res, '*')):
    kind = os.path.basename(d).split('-')[0]
    if kind != 'values':
        for f in os.listdir(d):
            defined.add((kind, f.split('.')[0]))
rows = sorted((v, k, n) for (k, n), v in pinned.items() if (k, n) in defined)
with open(os.path.join(res, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build-tools/pin-public-ids.py: the ids of x/dating/theme/swt/R.java. -->\n<resources>\n')
    for v, k, n in rows:
        out.write(f'    <public type="{k}" name="{n}" id="{v}" />\n')
    out.write('</resources>\n')
print(len(rows), 'pinned')
