#!/bin/bash
# Build step run by Maven (generate-sources): links src/main/res with the unpacked AARs' resources through
# Debian's aapt (after unpacking each AAR) into R sources and a resource package, points Robolectric at them, and puts each AAR's
# classes on the class path (test-only AARs on the test class path).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
TEST_AARS="monitor"

mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for aar in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -q -o "$aar" -d "$d"
done
args=(-S src/main/res)
pkgs=()
for d in $T/aars/*/; do
  name=$(basename "$d")
  if [[ " $TEST_AARS " == *" $name "* ]]; then out=$T/test-classes; else out=$T/classes; fi
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  [ "$out" = $T/test-classes ] && continue
  [ -d "$d"res ] && args+=(-S "$d"res)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)

aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M src/main/AndroidManifest.xml "${args[@]}" \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galtelix.roar
PROPS
