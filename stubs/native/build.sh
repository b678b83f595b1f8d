#!/bin/sh
# Builds the native-security-client stand-in (stubs/native/native_security_client.c) for the host
# (x86_64 or aarch64) with gcc against the JNI headers of the JDK that runs Maven.
# Usage: build.sh <java.home> <output dir>
set -e
JH="$1"; OUT="$2"
[ -f "$JH/include/jni.h" ] || JH="$(dirname "$JH")"
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" \
    -o "$OUT/libnative-security-client.so" "$(dirname "$0")/native_security_client.c"
