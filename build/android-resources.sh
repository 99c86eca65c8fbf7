#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, or target/test-classes for
# test-only ones), then runs Debian's aapt: it writes R.java for the app and its extra
# packages into target/gen and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/gen $T/classes $T/test-classes/com/android/tools $T/aars/main $T/aars/test
res_args=() ; pkgs="com.nortetix:com.pay.nft.paytypelibrary"
unpack() { # $1 = aar, $2 = classes dir; prints the unpacked dir
  local aar=$1 dir=${1%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  echo "$dir"
}
for aar in $T/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  dir=$(unpack "$aar" $T/classes)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
# jiecaovideoplayer was built against the support library: point its appcompat references at
# androidx, as Android's jetifier does (the names have the same length, so the class files stay valid).
find $T/classes/fm/jiecao -name '*.class' -exec perl -pi -e 's#android/support/v7/#androidx/appcompat/#g' {} +
for aar in $T/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes >/dev/null
done
aapt package -f -m --auto-add-overlay -J $T/gen -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I $FW --extra-packages "$pkgs" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.nortetix.activity
PROPS
