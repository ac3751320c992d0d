#!/usr/bin/env bash
# Android side of the build, run by Maven in generate-sources:
# puts the unpacked AARs' classes into target/classes, runs Debian's aapt over our resources and
# the AARs' resources (R classes and the resource APK Robolectric loads), writes Robolectric's
# test_config.properties, and lays the source tree (src/main/java and stubs).
set -euo pipefail
cd "$(dirname "$0")/.."
framework="$1"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
[ -d src/main/res ] && res=(-S src/main/res)
pkgs=()
for file in $t/aars/*.aar; do
  aar="$t/aars/$(basename "$file" .aar)/"
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    # aapt v1 reads an id declared as <item type="id">, not as <id>
    [ -d "$aar/res" ] && grep -rlZ '<id ' "$aar/res" | xargs -0r sed -i 's/<id \([^>]*\)\/>/<item type="id" \1\/>/g' || true
  fi
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $t/classes
  for lib in "$aar"libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d $t/classes; done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" ${extra:+--extra-packages "$extra"} -J $t/generated-sources/r -F $t/resources.ap_
base=$(pwd)
mkdir -p $t/empty-assets
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/$( [ -d src/main/assets ] && echo src/main/assets || echo $t/empty-assets )
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.milky.app
PROPS
rm -rf $t/sources && mkdir -p $t/sources
cp -rs "$base/src/main/java/." $t/sources/
[ -d stubs ] && cp -rs "$base/stubs/." $t/sources/
