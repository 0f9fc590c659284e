#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR the build resolved, put its classes.jar in the class
# folder, then compile the app's res/ with every AAR's res/ into R classes and resources.ap_ (aapt).
set -euo pipefail
target=$1
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"
res=()
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar" && if [ -f classes.jar ]; then cd "$target/classes" && jar xf "$dir/classes.jar"; fi)
    fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:com.andexert.library:android.arch.lifecycle:android.support.v7.recyclerview:android.support.compat:android.support.transition
