#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt) and runs Debian's aapt,
# which writes R for the app and every library package, and the resource APK Robolectric reads.
# Called by Maven in generate-sources: $1 = target dir, $2 = R source dir.
set -euo pipefail
target=$1
rdir=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$rdir"
compile=$(tr ':' '\n' < "$target/aars.txt")
res_args=()
packages=()
n=0
for aar in $(tr ':' '\n' < "$target/test-aars.txt"); do
    n=$((n + 1))
    dir="$target/aar/$n-$(basename "$aar" .aar)"
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    if grep -qxF "$aar" <<< "$compile"; then
        out="$target/classes"
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
        fi
    else
        out="$target/test-classes"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -J "$rdir" --extra-packages "$extra" \
    -F "$target/resources.ap_"
