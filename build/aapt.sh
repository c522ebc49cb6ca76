#!/bin/bash
# Build step run by Maven (exec-maven-plugin): unpacks the library AARs listed in aars.txt,
# puts their classes where javac and surefire see them, and runs Debian's aapt over the app's
# and the AARs' resources. It makes the R classes (com.dalvenex and each library's package) and
# the resource apk that Robolectric reads.
# Usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/r" "$target/assets"
mkdir -p "$aars" "$target/classes" "$target/generated-sources/r" "$target/assets"
# A device resolves DatabaseHelper's relative path from /; the tests run from target/device.
mkdir -p "$target/device/data/data/com.dalvenex"
cp -r "$root/src/main/assets/." "$target/assets/"

res_args=(-S "$root/src/main/res")
packages=
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
    dir=$aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Forms newer than aapt v1 reads.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/(<attr) format="[^"]*" (name="android:[^"]*")/\1 \2/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/"@id\//"@+id\//g' {} +
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages=${packages:+$packages:}$package
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -A "$target/assets" -I "$framework" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
