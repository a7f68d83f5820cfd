#!/bin/bash
# tools/run.sh test|start: installs Debian's aapt and framework resources if missing, then
# builds and runs all tests (test) or opens the app under Robolectric and prints its first screen (start).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -q -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: tools/run.sh test|start" >&2; exit 2 ;;
esac
