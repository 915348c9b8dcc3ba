#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and makes R and the resources apk with aapt.
# Called by Maven in generate-sources with the build directory as its argument.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar folder, class output
    local aar dir
    for aar in $(cd "$1" && find . -name '*.aar' | sort); do
        dir="$target/aars/x/${aar#./}"; dir=${dir%.aar}
        aar="$1/$aar"
        [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        echo "$dir"
    done
}
main_dirs=$(unpack "$target/aars/main" "$target/classes")
unpack "$target/aars/test" "$target/test-classes" > /dev/null

res_args=() packages=()
for dir in $main_dirs; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --rename-manifest-package com.milator.internethungary --extra-packages "$extra"

# The app keeps its own com.milator.Manifest.
rm -f "$target/generated-sources/r/com/milator/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.milator
PROPS
