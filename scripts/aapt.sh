#!/usr/bin/env bash
# Makes R for the app and its AAR libraries with Debian's aapt, unpacks each AAR's classes into
# target/classes, and writes the test config through which Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=com.calsanex.libs.ads:com.calsanex.libs.adexternal
for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$T/aar/$name"
    if [ -f "$T/aar/$name/classes.jar" ]; then
        unzip -qqo "$T/aar/$name/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
    fi
    for jar in "$T/aar/$name"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$T/classes" -x "META-INF/*" 2>/dev/null; fi
    done
    if [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
        res+=(-S "$T/aar/$name/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -1)
        pkgs="$pkgs:$pkg"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    -F "$T/zendavo.ap_" --extra-packages "$pkgs"
{
    echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
    echo "android_resource_apk=$PWD/$T/zendavo.ap_"
    echo "android_custom_package=com.zendavo.zendavo"
    if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > "$T/test-classes/com/android/tools/test_config.properties"
