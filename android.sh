#!/bin/bash
# Does the Android build's part that Maven has no plugin for: unpacks the AARs that Maven copied into
# TARGET/aar, puts their classes on the class path, and runs Debian's aapt for R and the resource package.
set -e
T=${1:-target}
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(-S src/main/res) pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  # androidx.test:monitor is Robolectric's: test time only
  case $(basename "$d") in *.monitor) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
pkgs+=(com.privinex.sdk)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
# where Robolectric finds the resources and the manifest
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=isdo.cashlessatm\n' \
  "$(realpath "$T")/resources.ap_" "$(realpath src/main/AndroidManifest.xml)" > "$T/test-classes/com/android/tools/test_config.properties"
