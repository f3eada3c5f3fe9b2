#!/bin/sh
# Makes the self-signed test certificate of the stand-in servers (stubs/server):
#   server.p12      key store the HTTPS stand-in serves from (alias "stub")
#   truststore.p12  trust store holding only that certificate (-Djavax.net.ssl.trustStore=...)
#   server.pem      the same certificate in PEM, for curl --cacert
# Test certificate only: the password is a plain constant (also in StubServers.KEYSTORE_PASSWORD).
set -e
cd "$(dirname "$0")"
PASS=stubpass
NAMES="server.example provider.example api.example api.provider.example login.service.example portal.example api.server.example signaling.example service.example api.service.example localhost"
SAN=""
for n in $NAMES; do SAN="${SAN}dns:$n,"; done
SAN="${SAN}ip:127.0.0.1"
rm -f server.p12 truststore.p12 server.pem
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=server.example, O=Test stand-in" \
  -ext "SAN=$SAN" -storetype PKCS12 -keystore server.p12 -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -rfc -alias stub -keystore server.p12 -storepass "$PASS" -file server.pem
keytool -importcert -noprompt -alias stub -file server.pem -storetype PKCS12 -keystore truststore.p12 -storepass "$PASS"
