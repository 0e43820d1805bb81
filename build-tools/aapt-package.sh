#!/bin/bash
# Compile the app's resources plus every unpacked AAR's res/ with Debian's aapt (v1): R.java for the
# app, for each AAR package and for each module package of our own, and the resource package.
# Usage: aapt-package.sh AAPT FRAMEWORK_APK MANIFEST RES_DIR ASSETS_DIR AARS_DIR AAR_LIST GEN_DIR OUT_AP_ [OWN_PKGS]
#   OWN_PKGS: colon-separated module packages of our own that import their R
set -euo pipefail
AAPT=$1 FW=$2 MANIFEST=$3 RES=$4 ASSETS=$5 AARS=$6 LIST=$7 GEN=$8 OUT=$9 EXTRA=${10:-}

args=(-S "$RES")
pkgs=()
[ -n "$EXTRA" ] && IFS=: read -r -a pkgs <<< "$EXTRA"
while read -r line; do
  IFS=: read -r -a f <<< "${line%% *}"
  g=${f[0]} a=${f[1]} v=${f[${#f[@]}-3]} scope=${f[${#f[@]}-2]}
  [ "$scope" = test ] && continue
  dir="$AARS/$g/$a/$v"
  [ -f "$dir/AndroidManifest.xml" ] || { echo "missing unpacked AAR $dir" >&2; exit 1; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done < <(grep -E '^\s+[^ :]+:[^ :]+:aar:' "$LIST" | sed 's/^\s*//')

rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$OUT")"
extra=$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
cmd=("$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" "${args[@]}")
[ -d "$ASSETS" ] && cmd+=(-A "$ASSETS")
cmd+=(-J "$GEN" -F "$OUT")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
"${cmd[@]}"
