#!/bin/bash
# Run by Maven at generate-sources, after maven-dependency-plugin copied every AAR to target/aar-files/.
#  1. unzips each AAR to target/aar/<name>/ and its classes.jar into target/classes (javac and surefire see it),
#  2. makes its res/ digestible for aapt 1 linked against the API-29 framework-res.apk,
#  3. runs aapt once: R.java for the app (plus a thin R for every AAR package) and target/aapt/resources.ap_,
#     the resource APK that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -eu
T=target; FW=/usr/share/android-framework-res/framework-res.apk; G=$T/generated-sources/aapt
S=(); P=()
rm -rf $T/aar $G; mkdir -p $T/aar $T/aapt $G
for aar in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qqo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qqo "$d/classes.jar" -d $T/classes
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  # What aapt 1 / API 29 cannot take: API 30+ qualified dirs (they name android:* symbols API 29 lacks);
  # aapt2's <id name=.../> and <dimen>N%</dimen> shorthands; a format= on an android: attr in a styleable;
  # android:lStar (API 31; renamed so R.styleable.ColorStateListItem_android_lStar still exists);
  # a forward "@id/x" (aapt 1 wants "@+id/x" when x is declared further down the file).
  rm -rf "$d"/res/*-v3[0-9]*
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  S+=(-S "$d/res")
done
rm -rf $T/aar-files   # so that the next build copies the current set afresh (no stale versions)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  --custom-package be.allavik.rainwidget_lib -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I $FW -J $G -F $T/aapt/resources.ap_

# aapt's --extra-packages would write a full copy of the app's R (2.6 MB) for each of ~60 packages; instead
# each AAR package gets an R whose nested classes extend the app's (getstatic finds inherited static fields).
APP=be.allavik.rainwidget_lib; R=$G/${APP//.//}/R.java
sed -i 's/public static final class /public static class /' "$R"
types=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$R")
for p in $(printf '%s\n' "${P[@]}" | sort -u); do
  mkdir -p $G/${p//.//}
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP.R.$t {}"; done; echo "}"; } > $G/${p//.//}/R.java
done
