#!/bin/sh
# Android build steps that Maven has no plugin for; run by the pom (antrun) from the project root
# with the JDK home as $1. Unpacks the AARs that the pom copied to target/aar (classes onto the
# class paths), makes R and the resource package with Debian's aapt, writes Robolectric's test
# config and builds the engine stand-in (stubs/engine) with gcc.
set -e
T=$PWD/target
A=$T/aar
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/engine $A/ids/values
res="" pkgs=""
for f in $A/*.aar; do
  d=${f%.aar}
  rm -rf $d && mkdir -p $d && unzip -qo $f -d $d
  out=$T/classes
  [ "$(basename $d)" = monitor ] && out=$T/test-classes
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
  [ -d $d/res ] || continue
  # aapt 1 can't read some of the newer AAR resource forms: mend them in the unpacked copy
  rm -rf $d/res/*-v3[0-5]*
  find $d/res -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
# ids that the AARs' layouts name before they declare them
{ echo '<resources>'; cat $A/*/R.txt | sed -n 's/^int id \([A-Za-z0-9_]*\) .*/  <item type="id" name="\1"\/>/p' | sort -u; echo '</resources>'; } > $A/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -0 wav -M src/main/AndroidManifest.xml -S src/main/res $res -S $A/ids \
  -I $FW --extra-packages ${pkgs#:} -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.playvicio.game\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
gcc -shared -fPIC -O2 -I$1/include -I$1/include/linux -o $T/engine/libgtasa.so stubs/engine/engine.c
