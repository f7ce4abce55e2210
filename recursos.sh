#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven copied into target/aar, puts their classes on the
# class path (target/classes, or target/aar/test-classes for test-only AARs, which surefire adds), and compiles their res/
# with the app's by aapt into R.java and the resource apk that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/aar/test-classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for grupo in main test; do
  destino="$t/classes"; [ "$grupo" = test ] && destino="$t/aar/test-classes"
  for aar in "$t/aar/$grupo"/*.aar; do
    d="${aar%.aar}"
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    # Exit 11: a classes.jar with nothing outside META-INF (support-v4 only gathers others).
    [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$destino" -x 'META-INF/*' || [ $? -eq 11 ]; }
    if [ "$grupo" = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/recursos.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROP
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/recursos.ap_
android_custom_package=com.valvinix.ajerureCobranzarokar
PROP
