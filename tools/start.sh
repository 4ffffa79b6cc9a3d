#!/usr/bin/env bash
# The app's start: bash tools/start.sh [url]
# Builds the app and runs its launcher screen in Robolectric against the local server replacements
# (src/test/java/com/selbevio/app/AppStart.java): prints what the screen shows and writes the window
# to target/start.png. Installs the build's tools first (tools/setup.sh) when any of them (aapt,
# framework-res, unzip, gcc) is missing.
set -euo pipefail
cd "$(dirname "$0")/.."
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] \
    && command -v unzip >/dev/null && command -v gcc >/dev/null || bash tools/setup.sh
exec mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Durl="${1:-}"
