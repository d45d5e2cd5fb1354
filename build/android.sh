#!/usr/bin/env bash
# The Android part of the Maven build (run by pom.xml at generate-sources):
#  - unpacks the support library's AARs: classes into target/classes, androidx.test's into
#    target/test-classes (Maven puts no AAR on a class path);
#  - compiles src/main/res with the AARs' res by Debian's aapt into R classes for the app and
#    every library package, and target/resources.ap_, which Robolectric loads;
#  - builds the JNI library libMTwist.so from src/main/jni with gcc;
#  - tells Robolectric where the manifest and resources are (com/android/tools/test_config.properties).
# Usage: build/android.sh JAVA_HOME
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
out=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
package=com.calsavik.bentenandroidapp

mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/native"

res_args=(-S src/main/res)
packages=()
for aar in "$out"/aars/main/*.aar "$out"/aars/test/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        */aars/main/*) classes=$out/classes ;;
        *) classes=$out/test-classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ "$classes" = "$out/classes" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

gcc -shared -fPIC -O2 -I "$java_home/include" -I "$java_home/include/linux" \
    -o "$out/native/libMTwist.so" src/main/jni/MTwist.c

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$package
EOF
