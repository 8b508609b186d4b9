#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the unpacked AARs' classes on the class paths, links the app's and the
# AARs' resources with Debian's aapt into R.java and a resource apk, and tells Robolectric where they are.
set -euo pipefail
T="${1:-target}"
rm -rf "$T/res-libs"
mkdir -p "$T/res-libs" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
for f in "$T"/aar-test/*.aar; do unzip -p "$f" classes.jar > "$T/test.jar" && (cd "$T/test-classes" && unzip -qo ../test.jar -x 'META-INF/*'); done
S=() P=""
for f in "$T"/aar/*.aar; do
  n=$(basename "$f" .aar) d="$T/aar/$(basename "$f" .aar)"
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "../aar/$n/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$T/res-libs/$n"
    { grep -rl '<id name=' "$T/res-libs/$n" || true; } | xargs -r sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g'
    S+=(-S "$T/res-libs/$n")
  fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/app-res.apk" \
  --extra-packages "${P#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dahai.browser\n' \
  "$(realpath "$T/app-res.apk")" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
