#!/usr/bin/env bash
# Links the app's and every unpacked AAR's resources with Debian's aapt: R.java for the app and
# each library package, and one resources apk (assets included) that Robolectric reads through
# com/android/tools/test_config.properties on the test class path.
set -euo pipefail
shopt -s nullglob
main=$(cd ../src/main && pwd)
target=$(pwd)/target
libs=(../aars/target/unpacked/*)
args=()
packages=()
for lib in "${libs[@]}"; do
    [ -d "$lib/res" ] && args+=(-S "$lib/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
# Link again only when a resource, the manifest, an asset or a library changed since the last run.
# The stamp is taken before linking, so a change made while aapt runs is linked next time.
if [ ! -f "$target/aapt.stamp" ] || [ -n "$(find "$main/res" "$main/assets" "$main/AndroidManifest.xml" ../aars/target/unpacked -newer "$target/aapt.stamp" -print -quit)" ]; then
    touch "$target/aapt.stamp.new"
    aapt package -f -m --auto-add-overlay --no-version-vectors \
        -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" -A "$main/assets" \
        -I /usr/share/android-framework-res/framework-res.apk \
        -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -F "$target/resources.apk"
    mv "$target/aapt.stamp.new" "$target/aapt.stamp"
fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=net.tordador.brokxgold
PROPS
