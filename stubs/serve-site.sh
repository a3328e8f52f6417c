#!/usr/bin/env bash
# Stand-in for the project's web server (ranking feed and pack ZIPs), which is not on this
# machine. It makes a self-signed certificate for localhost and a Java truststore holding it in
# target/stand-in/, then serves the files of stubs/site/ on https://localhost:8443/ with
# `openssl s_server -HTTP` until stopped with Ctrl+C. Each file is sent with a Content-Length and
# `Connection: close` (written in front of a copy in target/stand-in/www/), as a real web server
# would: without a length Java's HttpClient waits on the open connection after the last byte, and
# without the close it sends the next request on a connection s_server has ended.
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
rm -rf "$tls/www" && mkdir "$tls/www"
for file in "$root"/stubs/site/*; do
    { printf 'HTTP/1.0 200 OK\r\nContent-Length: %d\r\nConnection: close\r\n\r\n' "$(stat -c %s "$file")"; cat "$file"; } \
        >"$tls/www/$(basename "$file")"
done
cd "$tls/www"
exec openssl s_server -HTTP -quiet -accept "${PORT:-8443}" \
    -cert "$tls/localhost.crt" -key "$tls/localhost.key"
