#!/usr/bin/env bash
# Run by the build: puts the aars' classes beside the app's, has aapt compile their res/ with the app's
# into target/resources.apk and write R for every package, and tells Robolectric where that apk is.
set -e
cd target
packages=()
resources=()
for aar in dependency/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d classes
    packages+=("$(grep -om1 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${resources[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J r -F resources.apk
javac -nowarn -d classes $(find r -name R.java)
echo "android_resource_apk=$PWD/resources.apk" > test-classes/com/android/tools/test_config.properties
