#!/bin/bash
# Android steps of the Maven build (called by pom.xml): unpack the AARs, run aapt for R and the
# resource package, put the AARs' classes on the class path and write Robolectric's test config.
# Arguments: the build folder, the app's src/main folder (manifest, res, assets), the app's package.
set -e
T=$1; MAIN=$2; PKG=$3
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aarx/$scope/$(basename "$aar" .aar)
    if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
      # aapt v1 does not read the <id name="x"/> shorthand.
      [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' \
        -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      touch "$d/.unpacked"
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
  done
done
res="-S $MAIN/res"; pkgs=""
for d in "$T"/aarx/main/*/; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=""; [ -d "$MAIN/assets" ] && assets="-A $MAIN/assets"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$MAIN/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk $res $assets \
  --custom-package "$PKG" --extra-packages "$(echo "$pkgs" | sed 's/^://')" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
CFG
