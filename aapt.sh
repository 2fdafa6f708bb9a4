#!/usr/bin/env bash
# Build step run by Maven (generate-sources), after the support library aars are copied into
# target/aars/<scope>: unpacks each one, puts its classes.jar on the classpath (target/classes,
# or target/test-classes for test-scope aars) and compiles src/main/res together with their res/
# into the R classes (target/generated-sources/r) and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar file, folder for its classes
    local dir="${1%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
    (cd "$2" && jar xf "$dir/classes.jar")
}

res=()
packages=()
for aar in "$target"/aars/compile/*.aar; do
    unpack "$aar" "$target/classes"
    dir="${aar%.aar}"
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aars/test/*.aar; do
    unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
