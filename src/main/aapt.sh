#!/bin/sh
# Unpacks the AAR dependencies (classes into target/classes, resources beside the app's) and runs aapt.
set -e
mkdir -p target/classes target/test-classes target/aar-test
for a in target/aar-test/*.aar; do
  [ -f "$a" ] && unzip -p "$a" classes.jar > target/aar-test/classes.jar && (cd target/test-classes && unzip -qo ../aar-test/classes.jar -x 'META-INF/*' || true)
done
cd target/aar
res=""; pkgs=""
for a in *.aar; do
  n=${a%.aar}; rm -rf "$n"; mkdir "$n"; (cd "$n" && unzip -qo "../$a")
  [ -f "$n/classes.jar" ] && (cd ../classes && unzip -qo "../aar/$n/classes.jar" -x 'META-INF/*' || true)
  if [ -d "$n/res" ] && [ -n "$(ls "$n/res")" ]; then
    res="$res -S target/aar/$n/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"
  fi
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${pkgs#:}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
# com.cynovio.R, q.rorbin.badgeview.R and com.daltalia.main.Manifest are committed: keep no generated copy
rm -rf target/generated-sources/r/com/cynovio/R.java target/generated-sources/r/q target/generated-sources/r/com/daltalia/main/Manifest.java
