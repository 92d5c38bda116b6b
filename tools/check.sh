#!/usr/bin/env bash
# Developer check (not part of the build): compiles a copy of the whole work tree, ignoring
# excluded-sources.txt, and writes the compiler's errors to /tmp/check-NAME/errors.txt.
# Kotlin errors stop Maven before javac, so the Java sources are then compiled alone as well
# (errors there that name a Kotlin-declared type are only consequences).
# usage: tools/check.sh NAME
set -uo pipefail
name=${1:?name}
src=$(cd "$(dirname "$0")/.." && pwd)
dir=/tmp/check-$name
mkdir -p "$dir"
rm -rf "$dir/src-copy"; mkdir -p "$dir/src-copy"
for f in "$src"/* "$src"/.ci; do
  case "$(basename "$f")" in target|.git) ;; *) [ -e "$f" ] && cp -a "$f" "$dir/src-copy/";; esac
done
cd "$dir/src-copy" || exit 1
: > excluded-sources.txt
mkdir -p "$dir/target"; ln -sfn "$dir/target" target 2>/dev/null || true
mvn -B -o compile > "$dir/mvn.log" 2>&1
rc=$?
grep -E '^\[ERROR\] /' "$dir/mvn.log" | sed "s#^\[ERROR\] ##; s#^$dir/src-copy/target/staged-src/##; s#^/tmp/check-$name/target/staged-src/##" > "$dir/errors.txt"
grep -B2 -A20 'BUILD FAILURE' "$dir/mvn.log" | grep -E 'Failed to execute' >> "$dir/errors.txt"
if grep -q 'kotlin-maven-plugin.*compile' "$dir/mvn.log" && grep -q 'BUILD FAILURE' "$dir/mvn.log"; then
  cp=$(mvn -B -o -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=/dev/stdout 2>/dev/null | tail -1)
  cp="target/classes:$(echo "$cp" | tr ':' '\n' | grep -v '\.aar$' | paste -sd:)"
  find target/staged-src target/generated-sources/r -name '*.java' > "$dir/java-sources.txt"
  rm -rf "$dir/javac-only"; mkdir -p "$dir/javac-only"
  javac -encoding UTF-8 -nowarn -proc:none -source 11 -target 11 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
    -cp "$cp" -d "$dir/javac-only" @"$dir/java-sources.txt" > "$dir/javac-alone.txt" 2>&1
  sed -i "s#^target/staged-src/##" "$dir/javac-alone.txt"
  echo "== javac on the Java sources alone: $dir/javac-alone.txt ($(grep -c ': error:' "$dir/javac-alone.txt") errors)" >> "$dir/errors.txt"
fi
echo "mvn exit $rc; $(grep -c '\.kt: (' "$dir/errors.txt") kotlin errors; see $dir/errors.txt"
