#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips the AARs' classes into target/classes and
# links the app's and the AARs' resources with Debian's aapt2 into target/resources.ap_ (read by
# Robolectric through test_config.properties), writing R.java for every package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar" "$T/aapt" "$T/generated-sources/r"

overlays=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$T/classes" 2>/dev/null
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$T/aapt/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/aapt/$name.zip"
    overlays+=(-R "$T/aapt/$name.zip")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

rm -f "$T/aapt/app.zip"
aapt2 compile --dir src/main/res -o "$T/aapt/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R "$T/aapt/app.zip" -A src/main/assets \
  --java "$T/generated-sources/r" --extra-packages "$extra"
