#!/usr/bin/env bash
# Unzips each AAR copied to target/aar into target/unpacked/<name>/ (res/ and manifest for aapt)
# and its classes.jar and libs/*.jar into target/classes, which become this module's jar.
set -euo pipefail
shopt -s nullglob
cd target
rm -rf unpacked && mkdir -p unpacked classes
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "unpacked/$name"
    for jar in "unpacked/$name/classes.jar" "unpacked/$name"/libs/*.jar; do
        # Exit code 11: the jar holds nothing but META-INF (an umbrella library such as support-v4).
        unzip -q -o "$jar" -d classes -x 'META-INF/*' || [ $? -eq 11 ]
    done
done
