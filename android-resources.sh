#!/bin/sh
# Unpacks the AAR dependencies' classes into target/classes, and builds the R classes and the
# resource table with Debian's aapt (one id space for every package that the code imports R from).
set -e
mkdir -p target/classes target/generated-sources/r target/res target/aar
S=""; P="com.sky.app:com.sky.browser:com.quanora.browser:com.sky.player:com.hollyStarService:com.bitmovin.player"
for a in target/aars/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar); d=target/aar/$n
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../../../$a")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../aar/$n/classes.jar")
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ -d "$d/res" ] && S="$S -S $d/res"
done
(cd target/monitor && jar xf monitor-1.8.0.aar classes.jar)
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$P" -F target/res/resources.ap_
