#!/bin/sh
# Run by .ci/run on a fresh machine.
# One-time machine setup: Debian's aapt (v1) and the API-29 framework-res.apk it links against.
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res
fi
