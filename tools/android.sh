#!/usr/bin/env bash
# Android glue for one module, run by Maven before compiling. Maven puts no AAR on a class path:
# each AAR that Maven copied (target/aar-files, and target/test-aar-files for tests) is unpacked and
# its classes.jar unzipped into the classes (test AARs: target/test-aar-classes, on the tests' class path). Then aapt generates R (for the manifest's package and
# the extra packages) and packages the resources (.ap_): the module's res/ over every AAR's res/.
# Last it writes the test_config.properties through which Robolectric reads them.
set -euo pipefail
mod=$1; extra=$2; out=$mod/target
unpack() { # $1: folder of .aar files, $2: where their classes go
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$out/aars/$(basename "$f" .aar); mkdir -p "$d" "$2"
    unzip -qo "$f" -d "$d"; [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    [ "$2" = "$out/classes" ] || rm -rf "$d/res"
  done
}
rm -rf "$out/aars"
unpack "$out/aar-files" "$out/classes"
unpack "$out/test-aar-files" "$out/test-aar-classes"
fw=/usr/share/android-framework-res/framework-res.apk
res=(-S "$mod/res")
for a in "$out"/aars/*/; do
  [ -d "$a/res" ] || continue
  res+=(-S "$a/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && extra="$extra:$p"
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
assets=(); [ -d "$mod/assets" ] && assets=(-A "$mod/assets")
aapt package -f -m --auto-add-overlay -M "$mod/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$fw" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$mod/AndroidManifest.xml" | head -1)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$mod/AndroidManifest.xml
android_custom_package=$pkg
PROPS
