#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes), then compiles src/main/res with their
# resources: R classes for the app and each library package, and target/resources.ap_ for Robolectric.
set -e
S=(); P=()
rm -rf target/generated-sources/r
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for f in target/aar/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  rm -rf "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*'
  [ -n "$(ls "$d/res" 2>/dev/null)" ] || continue
  S+=(-S "$d/res"); p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  # a library whose R class the sources already hold keeps that one
  [ -f "src/main/java/${p//.//}/R.java" ] || P+=("$p")
done
pk=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r --extra-packages "$pk" -F target/resources.ap_ -P target/public.xml
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.explore.web.browser\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
# The desk weather app (src/desk): its own manifest, resources and R (yong.desk.weather.R), with the
# libraries' resources at the ids their R classes above already hold (pinned from target/public.xml).
rm -rf target/desk; mkdir -p target/desk/pin/values
{ echo '<resources>'; awk -F'"' 'FNR == NR { k[$2 " " $3]; next } /<public / { n = $4; gsub(/\./, "_", n) }
  /<public / && ($2 " " n) in k { print; if ($2 == "id") print " <item type=\"id\" name=\"" $4 "\" />" }' \
  <(cat target/aar/*/R.txt | tr ' ' '"') target/public.xml; echo '</resources>'; } > target/desk/pin/values/public.xml
aapt package -f -m --auto-add-overlay -M src/desk/AndroidManifest.xml -S src/desk/res -S target/desk/pin "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/desk/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=yong.desk.weather\n' "$PWD/target/desk/resources.ap_" "$PWD/src/desk/AndroidManifest.xml" > target/desk/test_config.properties
