#!/usr/bin/env bash
# Makes R (the app's, each library's, and com.facebook's) and target/resources.ap_ with Debian's aapt.
# Usage: aapt.sh <unpacked AARs dir> <R source dir> <resources.ap_>
set -euo pipefail
aars=$1 rdir=$2 apk=$3
here=$(cd "$(dirname "$0")" && pwd)
res=(-S "$here/src/main/res")
packages=(com.facebook)
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$here/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$here/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$apk" --extra-packages "$extra"
