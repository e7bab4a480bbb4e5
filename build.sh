#!/usr/bin/env bash
# The one command: installs Debian's aapt + framework-res (API 29) where they are missing, then
# builds and runs the Robolectric tests with Maven. Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO="sudo"
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res
fi
exec mvn -B test "$@"
