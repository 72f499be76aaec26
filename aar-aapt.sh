#!/usr/bin/env bash
# Run by the build in target/: unpacks the AARs that maven-dependency-plugin copied to aar/main and
# aar/test, puts their classes on the main and test class paths, then has aapt make R.java and the
# compiled resources (resources.ap_) from the app's res/ and the AARs' res/.
set -e
rm -rf aar-x generated-sources/aapt && mkdir -p aar-x classes test-classes generated-sources/aapt
for scope in main test; do
  out=$PWD/classes; [ $scope = test ] && out=$PWD/test-classes
  for f in $(find aar/$scope -name '*.aar' 2>/dev/null); do
    d=$PWD/aar-x/${f#aar/}; d=${d%.aar}; mkdir -p $d
    (cd $d && jar xf $OLDPWD/$f)
    for j in $d/classes.jar $d/libs/*.jar; do
      if [ -f $j ]; then (cd $out && jar xf $j); fi
    done
  done
done
res=""; pkgs=""
for m in $(find aar-x/main -name AndroidManifest.xml); do
  d=$(dirname $m)
  if [ -d $d/res ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $m | head -1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  --extra-packages ${pkgs#:} -J generated-sources/aapt -F resources.ap_
