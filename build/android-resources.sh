#!/usr/bin/env bash
# Puts each AAR's classes on the class path and its resources into aapt, then makes R (for the app
# and every AAR package with resources) and the resources apk that Robolectric reads.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for f in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: nothing but META-INF
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    # aapt 1 cannot read aapt2's <id name="x"/> shorthand
    sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for f in "$t"/test-aars/*.aar; do
  [ -f "$t/aars/$(basename "$f")" ] && continue
  d="$t/aar/test-$(basename "$f" .aar)"
  unzip -q -o "$f" classes.jar -d "$d"
  unzip -q -o "$d/classes.jar" -d "$t/test-classes" -x 'META-INF/*' || [ $? -eq 11 ]
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.mideno.gear.facebook
PROPS
