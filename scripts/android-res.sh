#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (their classes into target/classes, test
# ones into target/test-classes), then makes R and the resource APK that Robolectric reads with
# aapt. Both steps are skipped when their output is newer than their input.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
if [ ! -e "$t/aar/done" ]; then
    rm -rf "$t/aar"
    for scope in main test; do
        dest=$t/classes
        [ "$scope" = test ] && dest=$t/test-classes
        mkdir -p "$dest"
        for a in "$t/aars/$scope"/*.aar; do
            [ -e "$a" ] || continue
            d=$t/aar/$scope/$(basename "$a" .aar)
            mkdir -p "$d"
            unzip -qo "$a" -d "$d"
            if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest"; fi
        done
    done
    touch "$t/aar/done"
fi
if [ -f "$t/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer "$t/resources.ap_")" ]; then
    exit 0
fi
res=()
pkgs=()
for d in "$t"/aar/main/*; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
