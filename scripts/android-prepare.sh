#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied into target/aars, puts their classes into
# target/classes, compiles the app's resources with Debian's aapt (R.java and
# target/resources.ap_ for Robolectric), and makes the stand-in server's
# certificate and trust store.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=()
resargs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      # aapt 1 rejects <id name="x"/> and androidx.core's android:lStar (absent from API 29)
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
      find "$d/res" -name '*.xml' -exec sed -i -e 's#android:lStar#android_lStar#g' {} +
    fi
  fi
  if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I $FRAMEWORK --min-sdk-version 21 --target-sdk-version 33 \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

# Robolectric reads the manifest and the compiled resources through this file
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.mm.txh\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

# stand-in server: key pair and trust store for the names in stubs/server/hosts
S=$T/standin
if [ ! -f $S/truststore.p12 ]; then
  mkdir -p $S
  san=$(awk '!/^#/ && NF>1 {for(i=2;i<=NF;i++) printf "dns:%s,", $i}' stubs/server/hosts | sed 's/,$//')
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san" -keystore $S/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
  keytool -exportcert -rfc -alias standin -keystore $S/keystore.p12 -storepass changeit -file $S/standin.crt >/dev/null
  keytool -importcert -noprompt -alias standin -file $S/standin.crt -keystore $S/truststore.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null
fi
