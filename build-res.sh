#!/bin/sh
# Called by Maven (generate-sources). Unpacks the AARs copied to target/aar by
# maven-dependency-plugin, merges their classes into target/aar-classes, compiles
# their res/ with the app's res/ via aapt, and makes the stub server's TLS keystores.
set -eu
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/aar-classes $T/generated-sources/r
mkdir -p $T/aar-x $T/aar-classes $T/generated-sources/r
S=""; P=""
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  unzip -q "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d $T/aar-classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -I $FW -M src/main/AndroidManifest.xml \
  -S src/main/res $S -A src/main/assets --extra-packages "${P#:}" \
  -J $T/generated-sources/r -F $T/app.ap_
# Self-signed certificate of the stub back end (its two host names) and the trust store of the runs.
K=$T/tls; [ -f $K/trust.p12 ] && exit 0; mkdir -p $K
keytool -genkeypair -alias srv -keyalg RSA -keysize 2048 -validity 30 -dname CN=auth.vendor.example \
  -ext SAN=dns:auth.vendor.example,dns:auth.vodservice.example,dns:localhost -keystore $K/server.p12 -storepass changeit
keytool -exportcert -alias srv -keystore $K/server.p12 -storepass changeit -file $K/srv.cer
keytool -importcert -noprompt -alias srv -file $K/srv.cer -keystore $K/trust.p12 -storepass changeit
