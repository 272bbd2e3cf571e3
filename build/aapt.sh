#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and compiles the resources with Debian's aapt:
# R.java for the app and every package whose code says R, and the resource APK that Robolectric loads.
set -e
T=${1:-target}
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes"
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
done
S=; P=
for d in "$T"/aar/*/; do
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
A=; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package $A -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "${P#:}:com.valdevo.battery.core:com.valdevo.chargelocker:com.business.res" -F "$T/app.ap_"
