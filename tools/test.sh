#!/usr/bin/env bash
# Developer check (not part of the build): builds a copy of the work tree in /tmp/check-NAME and runs the
# given test classes there (surefire's -Dtest syntax). On an Arm machine the tests run in an x86-64 JVM under
# qemu-user when /opt/amd64java/bin/java exists (ObjectBox ships its native library for x86-64 only).
# usage: tools/test.sh NAME TESTS
set -uo pipefail
name=${1:?name} tests=${2:?tests}
src=$(cd "$(dirname "$0")/.." && pwd)
dir=/tmp/check-$name
mkdir -p "$dir/target"
rm -rf "$dir/src-copy"; mkdir -p "$dir/src-copy"
for f in "$src"/* "$src"/.ci; do
  case "$(basename "$f")" in target|.git) ;; *) [ -e "$f" ] && cp -a "$f" "$dir/src-copy/";; esac
done
cd "$dir/src-copy" || exit 1
ln -sfn "$dir/target" target
jvm=()
if [ "$(uname -m)" = aarch64 ] && [ -x /opt/amd64java/bin/java ]; then
  jvm=(-Djvm=/opt/amd64java/bin/java)
  # emulated: Robolectric's pre-instrumented android-all saves instrumenting it under qemu
  sed -i 's#-Drobolectric.usePreinstrumentedJars=false#-Drobolectric.usePreinstrumentedJars=true -Dtest.waitSeconds=600 -Drobolectric.logging=stdout -XX:TieredStopAtLevel=1 -Xshare:off#' pom.xml
fi
# REUSE=1: all classes in one JVM (one emulated start instead of one per class)
[ "${REUSE:-0}" = 1 ] && sed -i 's#<reuseForks>false</reuseForks>#<reuseForks>true</reuseForks>#' pom.xml
# own network namespace (own loopback): parallel runs each get the stand-in server's ports
unshare -n sh -c 'ip link set lo up && exec "$@"' sh \
  mvn -B -o test -Dtest="$tests" -Dsurefire.failIfNoSpecifiedTests=false "${jvm[@]}" > "$dir/test.log" 2>&1
rc=$?
grep -E 'Tests run:|FAIL|BUILD|ERROR\] /' "$dir/test.log" | head -40
echo "mvn exit $rc; log $dir/test.log, reports $dir/target/surefire-reports"
