#!/usr/bin/env bash
# Installs the tools the build needs besides Java and Maven (Debian): aapt and the framework
# resources it links against, unzip for the AARs, gcc for the native stand-ins.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
apt-get update
apt-get install -y aapt android-framework-res unzip gcc libc6-dev
