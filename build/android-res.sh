#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path (target/classes) and
# makes R and the resource APK with Debian's aapt, for the compiler and for Robolectric.
set -euo pipefail
shopt -s nullglob
framework="$1"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools $t/lib-res
for aar in $t/aar/*.aar; do
  d=$t/aar/$(basename "$aar" .aar); rm -rf "$d"; unzip -qo "$aar" -d "$d" 'classes.jar' 'res/*' AndroidManifest.xml 2>/dev/null || true
  unzip -qo "$d/classes.jar" -d $t/classes
done
# Library resources go in beside the app's; aapt here knows the API 29 framework, so the
# libraries' folders for later APIs are left out.
args=() pkgs=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out=$t/lib-res/$(basename "$d")
  rm -rf "$out"; mkdir -p "$out"
  for r in "$d"/res/*/; do
    case "$(basename "$r")" in *-v3[0-9]*|*-v29*) continue;; esac
    cp -r "$r" "$out/"
  done
  # aapt1 reads no <id/> tag and no android:lStar (API 31).
  for f in "$out"/values*/*.xml; do
    sed -i -e '/android:lStar/d' -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$f"
  done
  args+=(-S "$out"); pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  "${assets[@]}" -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
base=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$t/resources.ap_
android_custom_package=app.solmeren
P
