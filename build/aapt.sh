#!/bin/sh
# Unpacks every AAR in target/aar, puts its classes on the class path (target/classes) and links
# the app's and the libraries' resources in one aapt run into target/app.ap_ and R.java files.
set -e
T=target
mkdir -p $T/classes $T/r $T/aar-x
RES=""
PKGS=""
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/r -F $T/app.ap_ --extra-packages "${PKGS#:}"
javac -nowarn -d $T/classes $(find $T/r -name R.java)
