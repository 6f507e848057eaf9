#!/usr/bin/env bash
# Called by exec-maven-plugin in the compile phase (see pom.xml): builds each C stand-in
# stubs/native/<name>.c into target/native/lib<name>.so (found through -Djava.library.path).
#   $1 = stubs/native   $2 = output dir   $3 = ${java.home}
set -euo pipefail
SRC=$1 OUT=$2 JH=$3
mkdir -p "$OUT"
shopt -s nullglob
for c in "$SRC"/*.c; do
    name=$(basename "$c" .c)
    gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$name.so" "$c"
done
