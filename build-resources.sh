#!/usr/bin/env bash
# Resource step of the Maven build (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes, runs
# Debian's aapt over our res/assets and each AAR's res, and writes the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aar-unpacked; GEN=$T/generated-sources/r; CFG=$T/robolectric-config/com/android/tools
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A" "$GEN"; mkdir -p "$A" "$GEN" "$CFG" "$T/classes"
resdirs=(); packages=()
for aar in "$T"/aar/*.aar; do
    d=$A/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 reads neither <id name=.../>, android:* attrs with a format in a styleable,
        # nor forward @id/ references in layouts: rewrite them in the unpacked copy.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr (format="[^"]*" )?name="(android:[^"]*)"( format="[^"]*")?\s*/>#<attr name="\2"/>#g' {} +
        find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i -E 's#="@id/#="@+id/#g' {} +
        resdirs+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    fi
done
rm -rf "$T/classes/META-INF"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
    -S src/main/res "${resdirs[@]}" "${assets[@]}" --custom-package com.brivevo.station \
    --extra-packages "$extra" -J "$GEN" -F "$T/resources.ap_"
cat > "$CFG/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brivevo.station
CONF
