#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies has
# copied every AAR to target/aar/{main,test}/ (Maven's archivers can't unpack type aar).
#  1. AAR classes (classes.jar, libs/*.jar) -> target/classes (main) or target/test-classes (test),
#     the output folders that every compiler and Surefire already have on their class path.
#  2. aapt: R.java for the manifest package, the module packages and every AAR's package, compiled
#     here by javac into target/classes, plus the resource apk that Robolectric loads.
#  3. com/android/tools/test_config.properties for Robolectric.
#  4. the app's native library (src/main/c) with the machine's gcc into target/native.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
MODULE_PACKAGES=com.zennora.mask.app:com.zennora.mask.comm:com.zennora.mask.feed:com.zennora.mask.message:com.zennora.mask.publish:com.zennora.mask.setting:com.zennora.mask.user
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/r-src
mkdir -p $T/r-src $T/classes $T/test-classes/com/android/tools $T/native
res=(-S src/main/res)
[ -d src/main/assets ] && res+=(-A src/main/assets)
pkgs=$MODULE_PACKAGES
shopt -s nullglob
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  d=${aar%.aar}
  [[ $aar == $T/aar/test/* && -e $T/aar/main/${aar##*/} ]] && continue   # already on the main class path
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  out=$T/classes; [[ $aar == $T/aar/test/* ]] && out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d $out -x 'META-INF/*'; done
  if [[ $out == $T/classes ]]; then
    # androidx.core's res repeats support-compat's with other attr formats: its R comes from support-compat's
    if [ -d "$d"/res ] && [[ $d != */androidx.core.core ]]; then res+=(-S "$d"/res); fi
    if [ -s "$d"/R.txt ]; then   # an AAR with an empty R.txt has no resources, so its code uses no R
      pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)
    fi
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -I $FRAMEWORK \
  --extra-packages "$pkgs" -J $T/r-src -F $T/resources.ap_
javac --release 8 -nowarn -encoding UTF-8 -d $T/classes $(find $T/r-src -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zennora.mask
PROPS
if [ -d src/main/c ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/libwfmask.so src/main/c/*.c
fi
