#!/usr/bin/env bash
# Stand-in for the project's web server (ranking feed and pack ZIPs), which is not on this
# machine. It makes a self-signed certificate for localhost and a Java truststore holding it in
# target/stand-in/, then serves the files of stubs/site/ on https://localhost:8443/ with
# `openssl s_server -WWW` until stopped with Ctrl+C.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
tls="$root/target/stand-in"
mkdir -p "$tls"
if [ ! -f "$tls/truststore.p12" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=localhost" \
        -addext "subjectAltName=DNS:localhost" \
        -keyout "$tls/localhost.key" -out "$tls/localhost.crt" 2>/dev/null
    keytool -importcert -noprompt -alias localhost -file "$tls/localhost.crt" \
        -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
cd "$root/stubs/site"
exec openssl s_server -WWW -quiet -accept "${PORT:-8443}" \
    -cert "$tls/localhost.crt" -key "$tls/localhost.key"
