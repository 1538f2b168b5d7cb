#!/usr/bin/env bash
# Puts the classes of the AAR libraries on the classpath and runs Debian's aapt once over the app's
# res/ and every library's res/, making R for the app and each library package and the resource
# package (.ap_) that Robolectric loads. Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aars" "$T/test-aar-classes" "$T/generated-sources/r"

unpack() { # aar -> folder of its own (two AARs can share a file name)
    local aar=$1 dir
    dir="$T/aars/$(echo "$aar" | md5sum | cut -c1-8)-$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    echo "$dir"
}

classes_into() { # aar folder, destination
    [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2"
    for lib in "$1"/libs/*.jar; do
        [ -f "$lib" ] && unzip -qo "$lib" -d "$2"
    done
    return 0
}

res_args=(-S src/main/res)
packages=()
IFS=':' read -r -a main_aars < "$T/aars-main.txt" || true
for aar in "${main_aars[@]}"; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar")
    classes_into "$dir" "$T/classes"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
    # androidx res clashes with the support library's; its R package is still made below
    case "$aar" in */androidx/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -d "$dir/assets" ]; then
        res_args+=(-A "$dir/assets")
    fi
done

IFS=':' read -r -a test_aars < "$T/aars-test.txt" || true
for aar in "${test_aars[@]}"; do
    [ -n "$aar" ] || continue
    case ":$(cat "$T/aars-main.txt"):" in *":$aar:"*) continue ;; esac
    classes_into "$(unpack "$aar")" "$T/test-aar-classes"
done

# The javac classpath, for checking single files by hand.
echo "$T/classes:$(cat "$T/jars-main.txt")" | sed "s#^$T#$PWD/$T#" > "$T/classpath.txt"

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^es\.fenvedor\.intratimeroute$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" \
    --min-sdk-version 21 --target-sdk-version 28 \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

