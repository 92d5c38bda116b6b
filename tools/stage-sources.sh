#!/usr/bin/env bash
# Stages the sources that the build compiles: src/main/java and stubs/android, less the first-commit
# files named in excluded-sources.txt (the files that do not compile yet; that list only shrinks).
# usage: stage-sources.sh BASEDIR STAGED_DIR
set -euo pipefail
base=$1 staged=$2
rm -rf "$staged"; mkdir -p "$staged"
cp -r "$base/src/main/java/." "$staged/"
[ -d "$base/stubs/android" ] && cp -r "$base/stubs/android/." "$staged/"
n=0
while IFS= read -r line; do
  f=${line%%#*}; f=$(echo "$f" | xargs)
  [ -z "$f" ] && continue
  rm -f "$staged/$f"; n=$((n + 1))
done < "$base/excluded-sources.txt"
echo "staged $(find "$staged" -name '*.java' -o -name '*.kt' | wc -l) sources, $n left out (excluded-sources.txt)"
