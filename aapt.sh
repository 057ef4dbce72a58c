#!/bin/bash
# Builds the app's resources with Debian's aapt (v1), as the Android build would. pom.xml runs it
# after copying the AARs to target/aar: it unpacks their classes into target/classes, writes
# target/app.ap_ and the AARs' R classes, and tells Robolectric where the manifest and .ap_ are.
set -e
T=target
res=() pkgs=()
for aar in $T/aar/*/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$d/res" ]; then
        # aapt v1 knows no <id name=…/> tag.
        grep -rlZ '<id ' "$d/res" | xargs -0r sed -i 's/<id /<item type="id" /g'
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# Debian's framework-res is API 29's and lacks android:lStar (API 31), which androidx.core uses.
mkdir -p $T/lstar/res/values
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > $T/lstar/res/values/lstar.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk
set -o pipefail

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -I $T/lstar.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/app.ap_ -m -J $T/generated-sources/r \
    2>&1 | { grep -v 'lStar\|0x01010647' || true; }
# The app's own R is src/main/java's R.java.
rm -rf $T/generated-sources/r/com/telnezo

mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" > $T/test-classes/com/android/tools/test_config.properties
