#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/libs (the app's) and target/test-libs (the tests'),
# and links the app's resources with aapt into R and resources.ap_.
# Usage: link-android.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aars gen=$target/generated-sources/r
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$target"/libs/*.aar "$target"/test-libs/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    [[ $aar == */test-libs/* && -f $target/libs/$name.aar ]] && continue
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [[ $aar == */test-libs/* ]]; then
        # a test library's classes go on the test class path only
        [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
        continue
    fi
    [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
# How Robolectric finds the manifest and the linked resources
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dranotia.mobile.mobileassistant
PROPS
