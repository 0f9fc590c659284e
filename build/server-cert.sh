#!/usr/bin/env bash
# Settings that point the app's server host names at the template servers' stand-in
# (stubs/com/obtetro/stub/server/TemplateServer.java) on 127.0.0.1: its key <target>/server.jks, a
# <target>/truststore.jks holding its certificate, a hosts file <target>/hosts (password "polyart"), and a
# <target>/java.security that keeps the JVM from remembering a failed lookup.
set -euo pipefail
target=$1
pass=polyart
mkdir -p "$target"
if [ ! -f "$target/truststore.jks" ]; then
    rm -f "$target/server.jks"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$target/server.jks" -storepass $pass -dname CN=config.appvendor.example \
        -ext SAN=dns:config.appvendor.example,dns:media.example
    keytool -exportcert -alias server -keystore "$target/server.jks" -storepass $pass -file "$target/server.cer"
    keytool -importcert -noprompt -alias server -file "$target/server.cer" -storetype PKCS12 \
        -keystore "$target/truststore.jks" -storepass $pass
fi
echo "127.0.0.1 localhost config.appvendor.example media.example" > "$target/hosts"
echo "networkaddress.cache.negative.ttl=0" > "$target/java.security"
