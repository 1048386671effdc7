#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: puts each unpacked AAR's classes.jar on the
# class path (target/classes), runs Debian's aapt over the app's and the AARs' resources to write
# R.java and a resource apk, and tells Robolectric where they are.
set -euo pipefail
base=${1:-$(pwd)}
target=$base/target
aars=$target/aars
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    (cd "$target/classes" && unzip -qo "$dir/classes.jar")
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt takes no <id name="x"/> in values XML.
    grep -rlZ '<id name=' "$dir/res" 2>/dev/null | xargs -0 -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# R for the packages whose code calls R without importing the app's (a library's own R).
packages+=(com.quavatra.starts com.quavatra.zl_stars)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" -F "$target/app.ap_" \
  ${extra:+--extra-packages "$extra"}

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dramevik.xiaoshuang
PROPS
