#!/bin/sh
# Unpacks each Android library (AAR) that the dependency plugin copied into $1: its res/ stays in $1/<name>/
# for aapt, its classes.jar is extracted into $2 (the build's class output), which is on the compile and
# test class paths (Maven puts no AAR on a class path by itself); $3 is made for the R.java that aapt writes.
set -e
aars=$1
classes=$2
mkdir -p "$3"
mkdir -p "$classes"
for f in "$aars"/*.aar; do
  n=$(basename "$f" .aar)
  stamp="$aars/$n/.unpacked"
  [ "$stamp" -nt "$f" ] && continue
  rm -rf "$aars/$n" && mkdir -p "$aars/$n"
  (cd "$aars/$n" && jar xf "$f")
  (cd "$classes" && jar xf "$aars/$n/classes.jar" && rm -rf META-INF)
  touch "$stamp"
done
