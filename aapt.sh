#!/bin/bash
# Run by Maven (generate-sources) after dependency:copy-dependencies has put every AAR in target/aar/.
# 1) each AAR's classes.jar -> target/classes, so it is on the compile and test class path
# 2) aapt: app res + AAR res -> target/app.ap_ and R.java for the app, every AAR with resources and net.ossrs.yasea
# 3) Robolectric's com/android/tools/test_config.properties -> target/test-classes
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
out=$base/target
res=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && res+=(-A "$base/src/main/assets")
pkgs=(net.ossrs.yasea)
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
for aar in "$out"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qqo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || [ $? = 11 ]
  unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d "$out/classes" 2>/dev/null || [ $? = 11 ]  # 11: nothing but META-INF
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/app.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.galdazo.myapplication
PROPS
