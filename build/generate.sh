#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs, makes R with aapt and
# generates the greenDAO model. Usage: generate.sh BASEDIR TARGETDIR CLASSPATH
set -euo pipefail
base=$1; target=$2; cp=$3
res_args=(); packages=()
for scope in compile runtime test provided; do
    [ -d "$target/aars/$scope" ] || continue
    for aar in "$target/aars/$scope"/*.aar; do
        dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        classes="$target/classes"; [ "$scope" = test ] && classes="$target/test-classes"
        mkdir -p "$classes"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p "$target/generated-sources/r" "$target/generated-sources/greendao" "$target/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zalvizo.calapp
PROPS
java -cp "$cp" "$base/src/greendao/Schema.java" "$target/generated-sources/greendao" > /dev/null
