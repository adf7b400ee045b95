#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, makes R and the
# resource package with Debian's aapt, and tells Robolectric where they are.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
top=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools" "$target/aar"
res_args=(); extra=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" || [ $? = 11 ]; fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
pkgs=$(IFS=:; echo "${extra[*]:-}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" \
  "${res_args[@]}" ${pkgs:+--extra-packages "$pkgs"} -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.talretix.onehourclassroom
PROPS
