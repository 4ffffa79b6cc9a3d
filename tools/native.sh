#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-resources (see pom.xml).
# Usage: native.sh <java home> <output dir>
# Builds each stubs/native/<Name>.c into <output dir>/lib<Name>.so: JNI stand-ins for native
# libraries the code loads and that can't be had (README). Tests find them on java.library.path.
set -euo pipefail
JDK=$1 OUT=$2
mkdir -p "$OUT"
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -std=c99 -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/lib$name.so" "$c"
done
