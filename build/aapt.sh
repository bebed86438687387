#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and runs Debian's aapt once over the app's and
# the AARs' resources: R classes for every package and the resources .ap_ that Robolectric reads.
# Called by Maven (generate-sources) as: aapt.sh <basedir> <target dir>
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
rm -rf "$gen" "$target/aar" && mkdir -p "$gen" "$target/classes" "$target/aar" "$target/test-aar-classes" \
  "$target/test-config/com/android/tools"

# classes.jar and libs/*.jar of each AAR, unzipped into a classes folder
unpack() {
  local aar=$1 out=$2 dir
  dir=$target/aar/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit 11: the jar holds nothing but META-INF
    [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]; }
  done
  return 0
}

res=(-S "$base/src/main/res")
packages=com.frameworkapps:com.frameworkapps.ads
for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$target/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$target/test-aar-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"
# the permission class that aapt writes is kept in src/main/java
rm "$gen/com/brisavel/sharelist/Manifest.java"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brisavel.sharelist
PROPS
