#!/usr/bin/env bash
# Starts the program as a user opens it: the backend stand-in (stubs/java/stubs/backend) on 127.0.0.1,
# then, under Robolectric, VirtuoApplication and the launcher SplashActivity with no user logged in.
# Prints each screen shown ("Screen shown: ...") and saves a screenshot of it under target/screenshots/
# (or the directory given as first argument). The KaaS stand-in speaks HTTPS with the key pair the build makes with
# keytool; the test JVM trusts it through javax.net.ssl.trustStore (surefire's argLine), named by kaas.trustStore.
set -euo pipefail
cd "$(dirname "$0")/.."
export SCREENSHOTS_DIR=$(realpath -m "${1:-target/screenshots}")
MAVEN_OPTS="${MAVEN_OPTS:--Xmx4g -Xss8m}" mvn -o -B test -Dtest='SplashTest#withNoUserSplashOpensLogin' -Dkaas.trustStore="$PWD/target/kaas-tls.p12" \
  -Dsurefire.failIfNoSpecifiedTests=false | grep -E "Screen shown|Tests run:|FAIL|ERROR\]" || true
ls -1 "$SCREENSHOTS_DIR"/*.png
