#!/bin/sh
# Unpacks the copied AARs, puts their classes on the class path and makes R and the resource APK
# with Debian's aapt (aapt1) from the app's resources and theirs.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
RES=""
PKGS=""
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    for f in "$dir"/res/values*/*.xml; do
      [ -f "$f" ] && sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' "$f"
    done
    RES="$RES -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$pkg"
  fi
done
aapt package -f --auto-add-overlay -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $RES -A src/main/assets --extra-packages "${PKGS#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
