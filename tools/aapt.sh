#!/bin/sh
# Links the app's resources with the AARs' through Debian's aapt and writes R (constant ids) for every package.
set -eu
T=$(pwd)/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"; mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
if command -v unzip >/dev/null; then X="unzip -qo"; else X="jar xf"; fi
RES="" PKGS="" ASSETS=""
unpack() { # $1 aar, $2 where its classes go
  d="$T/aar/x/$(basename "$1" .aar)"; mkdir -p "$d"; (cd "$d" && $X "$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd "$2" && $X "$j"); fi; done
  rm -f "$2/META-INF/MANIFEST.MF"
}
for f in "$T"/aar/main/*.aar; do
  unpack "$f" "$T/classes"; d="$T/aar/x/$(basename "$f" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' {} +
    RES="$RES -S $d/res"
  fi
  if [ -d "$d/assets" ]; then ASSETS="$ASSETS -A $d/assets"; fi
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
for f in "$T"/aar/test/*.aar; do # test-only AARs, e.g. androidx.test:monitor
  [ -f "$T/aar/main/$(basename "$f")" ] || unpack "$f" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets $ASSETS -I "$FW" -J "$T/generated-sources/r" --extra-packages "${PKGS#:}" \
  -F "$T/resources.ap_"
