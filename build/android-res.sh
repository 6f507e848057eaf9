#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}   $3 = framework-res.apk
# Input: the .aar files that maven-dependency-plugin:copy-dependencies put in
#   target/aar-files/main (compile scope) and target/aar-files/test (test scope).
# Output:
#   target/aar/<group.artifact>/...   each AAR unpacked
#   target/classes/                   classes.jar (+ libs/*.jar) of every main AAR, so javac and tests see them
#   target/aar-test-classes/          classes of test-scope AARs (surefire additionalClasspathElement)
#   target/generated-sources/r/       R.java for the app package and every AAR package that has symbols
#   target/aapt/resources.ap_         binary resource table + compiled manifest that Robolectric loads
set -euo pipefail

BASE=$1
TARGET=$2
FRAMEWORK_RES=${3:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack_set() { # $1 = dir of .aar files, $2 = unpack root, $3 = where the classes go
    local src=$1 root=$2 classes=$3 f name dir j
    mkdir -p "$root" "$classes"
    shopt -s nullglob
    for f in "$src"/*.aar; do
        name=$(basename "$f" .aar)
        dir=$root/$name
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$f" -d "$dir"
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
        done
    done
    shopt -u nullglob
}

unpack_set "$TARGET/aar-files/main" "$TARGET/aar/main" "$TARGET/classes"
unpack_set "$TARGET/aar-files/test" "$TARGET/aar/test" "$TARGET/aar-test-classes"

# Apklibs (sources + resources): unpacked beside the AARs; their sources are compiled with R (below).
shopt -s nullglob
for f in "$TARGET"/aar-files/main/*.apklib; do
    dir=$TARGET/aar/main/$(basename "$f" .apklib)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
done
shopt -u nullglob

# -S: app res first (first match wins in aapt v1), then every main AAR that has resources.
# --extra-packages: the manifest package of every main AAR whose R.txt is non-empty, and of every apklib
# (those are the libraries whose code reads <its package>.R at runtime).
res_args=(-S "$APP_RES")
extra=()
for dir in "$TARGET"/aar/main/*/; do
    dir=${dir%/}
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] || [ -d "$dir/src" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
        [ -n "$pkg" ] && extra+=("$pkg")
    fi
done
# The code's own library R classes, which read the app's table, and android.support.v4.R, whose
# ids (text, time, title) the code looks up in app layouts and which no served AAR generates.
extra+=(com.library com.jallenia.common.res com.zallarix.videorecordnew android.support.v4)
extra_args=()
if [ ${#extra[@]} -gt 0 ]; then
    extra_args=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)")
fi

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

rm -rf "$TARGET/generated-sources/r"
mkdir -p "$TARGET/generated-sources/r" "$TARGET/aapt"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST"
     "${res_args[@]}"
     "${asset_args[@]}"
     -I "$FRAMEWORK_RES"
     -J "$TARGET/generated-sources/r"
     "${extra_args[@]}"
     --output-text-symbols "$TARGET/aapt"
     -F "$TARGET/aapt/resources.ap_")
printf '%q ' "${cmd[@]}" > "$TARGET/aapt/aapt-command.txt"
echo >> "$TARGET/aapt/aapt-command.txt"
"${cmd[@]}"
# Of an apklib's sources, those whose class the app imports (the others may not build on this SDK).
for f in "$TARGET"/aar/main/*/src/*/*/*.java "$TARGET"/aar/main/*/src/*/*/*/*.java; do
    [ -f "$f" ] || continue
    rel=${f#"$TARGET"/aar/main/*/src/}
    cls=${rel%.java}
    if grep -rqF "import ${cls//\//.};" "$BASE/src/main/java" "$BASE/stubs"; then
        mkdir -p "$TARGET/generated-sources/r/$(dirname "$rel")"
        cp "$f" "$TARGET/generated-sources/r/$rel"
    fi
done
# Robolectric reads the (text) manifest path from test_config.properties.
cp "$MANIFEST" "$TARGET/aapt/AndroidManifest.xml"
