#!/bin/bash
# Stand-in TLS: makes the stand-in server's own key and certificate (server.p12) for the host names in
# stubs/hosts, and a trust store holding that certificate (truststore.p12) for the app's JVM.
# Made at build time, never committed.  Usage: tls.sh DIR
set -euo pipefail
DIR=$1
[ -f "$DIR/truststore.p12" ] && exit 0
mkdir -p "$DIR"
san=$(grep -v '^#' "$(dirname "$0")/hosts" | awk 'NF {print "dns:" $2}' | paste -sd, -),ip:127.0.0.1
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.api-host.example \
  -ext "SAN=$san" -keystore "$DIR/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$DIR/server.p12" -storepass changeit -file "$DIR/stub.crt"
keytool -importcert -noprompt -alias stub -file "$DIR/stub.crt" -keystore "$DIR/truststore.p12" \
  -storetype PKCS12 -storepass changeit
