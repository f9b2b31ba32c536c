#!/usr/bin/env bash
# Run by Maven in generate-sources, after the aars were copied to target/libs: unpacks their
# classes (androidx.lifecycle and androidx.arch.core renamed back to android.arch.*, as the
# support library calls them), then compiles the resources with aapt into target/onway.ap_ and
# makes R for the app and for each library package that has resources.
set -euo pipefail
T=target
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$GEN"
printf 'rule androidx.lifecycle.** android.arch.lifecycle.@1\nrule androidx.arch.core.** android.arch.core.@1\n' > "$T/jarjar.rules"

res=() packages=()
for lib in "$T"/libs/*; do
    name=$(basename "$lib")
    jar=$lib
    if [[ $lib == *.aar ]]; then
        dir=$T/aar/${name%.aar}
        unzip -qo "$lib" -d "$dir"
        jar=$dir/classes.jar
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi
    fi
    case $name in
        androidx.lifecycle.*|androidx.arch.core.*)
            java -jar /usr/share/java/jarjar.jar process "$T/jarjar.rules" "$jar" "$T/aar/$name.renamed.jar"
            unzip -qo "$T/aar/$name.renamed.jar" -d "$T/classes" ;;
        androidx.test.*.aar) unzip -qo "$jar" -d "$T/test-classes" ;;
        *.aar) unzip -qo "$jar" -d "$T/classes" ;;
    esac
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" --extra-packages "$extra" -F "$T/onway.ap_"
# The committed Manifest.java is the app's one Manifest class: keep only the R files.
find "$GEN" -name Manifest.java -delete
