#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/aar-classes, and
# Debian's aapt writes R for the app and for every library with resources, and the resource apk.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-classes $T/generated-sources/r
mkdir -p $T/aar-classes $T/generated-sources/r
res=""; pkgs=""
for a in $T/aars/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/aar-classes; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${pkgs#:}"
