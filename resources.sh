#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs that Maven copied out, puts their classes on
# the class path, and makes R.java and the resource APK with Debian's aapt.
# Usage: resources.sh AAR_DIR GEN_DIR RESOURCE_APK CLASSES_DIR TEST_CLASSES_DIR
set -euo pipefail
aars=$1 gen=$2 apk=$3 classes=$4 test_classes=$5
mkdir -p "$gen" "$classes" "$test_classes"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $(basename "$dir") in
    androidx.test.*) out=$test_classes ;;  # Robolectric's own, test scope
    *) out=$classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
done
libs=(appcompat-v7 cardview-v7 coordinatorlayout design recyclerview-v7 support-compat transition)
packages=android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.transition
args=()
for lib in "${libs[@]}"; do args+=(-S "$aars/com.android.support.$lib/res"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk" \
  --extra-packages "$packages"
# aapt writes Manifest.java for the declared permission; the source already holds that class.
rm -f "$gen/project/makura/learnwithkepi/Manifest.java"
