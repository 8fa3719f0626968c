#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar: unpacks them, puts
# their classes on the class path, compiles the resources with Debian's aapt into R and
# target/resources.ap_, and tells Robolectric where the manifest and that apk are.
set -euo pipefail
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

# Each AAR opens into a folder of its name; its classes join the app's classes (main) or the
# test classes (test).
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        mkdir -p "${aar%.aar}"
        (cd "${aar%.aar}" && jar xf "$aar")
        if [ -f "${aar%.aar}/classes.jar" ]; then
            (cd "$2" && jar xf "${aar%.aar}/classes.jar")
        fi
    done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

args=(-S src/main/res)
packages=()
for manifest in "$target"/aar/main/*/AndroidManifest.xml; do
    dir=$(dirname "$manifest")
    if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${args[@]}" -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dalteto.dj
PROPERTIES
