#!/usr/bin/env bash
# Android resource step for a Maven build; run by exec-maven-plugin in phase generate-sources,
# working directory = project basedir, argument = the build directory.
# Needs Debian packages: aapt android-framework-res unzip.
# Input: target/aar/*.aar, copied there (with all transitive AARs) by maven-dependency-plugin.
#  1. unzips each AAR into target/aar/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes, which is on the compile class path and on the test class path;
#  2. runs Debian's aapt (aapt 1): R.java for the app and for every AAR package that has
#     resources, and target/resources.ap_ (compiled res + manifest + assets) for Robolectric;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads from the test
#     class path: android_resource_apk is what makes it find the app's resources/assets/manifest.
set -euo pipefail
T=${1:-target}   # the build directory
GEN=$T/generated-sources/r
mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res)   # the first -S wins over the later ones (the AARs)
pkgs=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt2-only syntax that aapt 1 rejects ("Found tag id where item is expected"):
    # <id name="x"/>  ->  <item name="x" type="id"/>   (lifecycle 2.3, savedstate 1.1, ...)
    find "$d/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# the stand-in camera's firmware (firmware/): the app ships none, Robolectric loads it from resources.ap_
if [ -d stubs/host/assets ]; then assets+=(-A stubs/host/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$T/resources.ap_" "${extra[@]}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T")/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
PROPS
