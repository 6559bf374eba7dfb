#!/usr/bin/env bash
# The ad plug-in's APK (plugin.apk): 002_ad's manifest and resources packaged by aapt and signed by
# apksigner (v1 and v2) with the plug-in key, which the build makes once in $3 and which the
# launcher's own package carries under Robolectric (its certificate: $2/launcher.cer). For the
# signature check's tests, the same APK signed with another key: $2/plugin-otherkey.apk.
# The APK holds no dex: Robolectric cannot run dex, so the plug-in's compiled classes on the run's
# class path stand in for it (see the README). Args: 002_ad folder, output folder, key folder.
set -euo pipefail
ad=$1; out=$2; keys=$3
mkdir -p "$out" "$keys"
key() {
  [ -f "$keys/$1.jks" ] || keytool -genkeypair -keystore "$keys/$1.jks" -storepass plugin -keypass plugin \
    -alias plugin -dname "CN=$1" -keyalg RSA -keysize 2048 -validity 10000 >/dev/null 2>&1
}
key launcher; key other
aapt package -f -M "$ad/AndroidManifest.xml" -S "$ad/res" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$out/plugin-unsigned.apk"
sign() {
  cp "$out/plugin-unsigned.apk" "$out/$2"
  apksigner sign --ks "$keys/$1.jks" --ks-pass pass:plugin --ks-key-alias plugin --v4-signing-enabled false "$out/$2"
}
sign launcher plugin.apk
sign other plugin-otherkey.apk
rm "$out/plugin-unsigned.apk"
keytool -exportcert -keystore "$keys/launcher.jks" -storepass plugin -alias plugin -file "$out/launcher.cer" >/dev/null 2>&1
