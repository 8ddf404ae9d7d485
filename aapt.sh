#!/usr/bin/env bash
# Makes com.common.android.R from src/main/res with Debian's aapt, writes Robolectric's test config,
# and unpacks the classes of the AARs that Maven copied to target/aar into target/classes.
set -e
cd "$(dirname "$0")"
mkdir -p target/generated-sources/r target/classes/com/android/tools
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  --custom-package com.common.android
cat > target/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.common.android
P
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=target/aar/$(basename "$aar" .aar); mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$aar")" classes.jar)
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
done
rm -rf target/classes/META-INF/*.kotlin_module 2>/dev/null || true
