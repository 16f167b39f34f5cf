#!/bin/sh
# Unpacks the AAR libraries, links the app's resources with theirs through aapt (R classes and the
# resource apk) and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
T=$base/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android" \
  "$T/generated-test-resources/robolectric/com/android/tools"
res=""
pkgs=""
perms=""
for scope in compile runtime test; do
  for aar in "$T"/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d="$T/aar-x/$scope-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    out="$T/classes"
    [ $scope = test ] && out="$T/test-classes"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$out" && unzip -qo "$jar")
    done
    [ $scope = test ] && continue
    [ -d "$d/res" ] && res="$res -S $d/res"
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      pkgs="$pkgs${pkgs:+:}$pkg"
    fi
    perms="$perms$(grep -o '<uses-permission[^>]*/>' "$d/AndroidManifest.xml" || true)"
  done
done
manifest="$T/android/AndroidManifest.xml"
awk -v p="$perms" '/<application/ && !done { print p; done = 1 } { print }' src/main/AndroidManifest.xml > "$manifest"
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res $res $assets -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" ${pkgs:+--extra-packages $pkgs} -F "$T/android/resources.ap_"
cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.brivetor.smartx2
PROPS
