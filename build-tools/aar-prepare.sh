#!/bin/bash
# Unpack every AAR named in AAR_LIST into AARS_DIR/<groupId>/<artifactId>/<version>/ and extract its
# classes.jar and libs/*.jar into CLASSES_DIR (target/classes, on the compile and test class paths),
# or, for test-scope AARs (Robolectric's androidx.test:monitor), into TEST_CLASSES_DIR.
# Usage: aar-prepare.sh AAR_LIST AARS_DIR CLASSES_DIR TEST_CLASSES_DIR
set -euo pipefail
LIST=$1 AARS=$2 CLASSES=$3 TEST_CLASSES=$4
mkdir -p "$AARS" "$CLASSES" "$TEST_CLASSES"
n=0
while read -r line; do
  IFS=: read -r -a f <<< "${line%% *}"          # g:a:aar[:classifier]:v:scope:/abs/path.aar
  g=${f[0]} a=${f[1]} v=${f[${#f[@]}-3]} scope=${f[${#f[@]}-2]} file=${f[${#f[@]}-1]}
  dir="$AARS/$g/$a/$v"
  dest=$CLASSES; [ "$scope" = test ] && dest=$TEST_CLASSES
  if [ ! -f "$dir/.stamp" ] || [ ! -d "$dest" ] || [ "$file" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$file" -d "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qq -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; }
    done
    touch "$dir/.stamp"; n=$((n+1))
  fi
done < <(grep -E '^\s+[^ :]+:[^ :]+:aar:' "$LIST" | sed 's/^\s*//')
echo "aar-prepare: $n AAR(s) unpacked into $AARS"
