#!/usr/bin/env bash
# Build step (generate-sources): unpacks the classes of the copied AARs (Play services into
# target/classes, androidx.test:monitor into target/test-classes), packages the manifest with
# aapt and tells Robolectric where both are.
set -e
cd "$(dirname "$0")/../target"
mkdir -p classes test-classes/com/android/tools
for aar in aar/*.aar; do
    dest=classes
    case "$aar" in *monitor*) dest=test-classes ;; esac
    unzip -o -q "$aar" classes.jar
    unzip -o -q -d "$dest" classes.jar -x 'META-INF/*'
done
manifest="$PWD/../src/main/AndroidManifest.xml"
aapt package -f -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$manifest" "$PWD/resources.ap_" com.ralravel.zalo.zalosdk > test-classes/com/android/tools/test_config.properties
