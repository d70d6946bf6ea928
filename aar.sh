#!/bin/sh
# Run by Maven with the local repository as $1: fetches the AARs below, unzips their classes into
# target/(test-)classes, and has aapt build target/app.ap_ and the R classes.
set -e
C=1.12.1 L=2.9.4 T=target X=target/aarx S= P=
rm -rf $X $T/r; mkdir -p $X $T/r $T/classes $T/test-classes
while read g a v t; do
  f=$1/$(echo $g | tr . /)/$a/$v/$a-$v.aar d=$X/$g.$a
  [ -f $f ] || mvn -q dependency:get -Dartifact=$g:$a:$v:aar -Dtransitive=false
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/${t:+test-}classes; done
  if [ -d $d/res ]; then S="$S -S $d/res" P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done <<END
androidx.activity activity 1.12.0
androidx.activity activity-compose 1.12.0
androidx.arch.core core-runtime 2.2.0
androidx.compose.animation animation-android $C
androidx.compose.animation animation-core-android $C
androidx.compose.foundation foundation-android $C
androidx.compose.foundation foundation-layout-android $C
androidx.compose.material material-ripple-android $C
androidx.compose.material3 material3-android 1.4.0
androidx.compose.runtime runtime-android $C
androidx.compose.runtime runtime-retain-android $C
androidx.compose.runtime runtime-saveable-android $C
androidx.compose.ui ui-android $C
androidx.compose.ui ui-geometry-android $C
androidx.compose.ui ui-graphics-android $C
androidx.compose.ui ui-text-android $C
androidx.compose.ui ui-unit-android $C
androidx.compose.ui ui-util-android $C
androidx.core core 1.16.0
androidx.core core-ktx 1.16.0
androidx.core core-viewtree 1.0.0
androidx.customview customview-poolingcontainer 1.0.0
androidx.emoji2 emoji2 1.4.0
androidx.graphics graphics-path 1.0.1
androidx.lifecycle lifecycle-runtime-android $L
androidx.lifecycle lifecycle-runtime-compose-android $L
androidx.lifecycle lifecycle-viewmodel-android $L
androidx.lifecycle lifecycle-viewmodel-compose-android $L
androidx.lifecycle lifecycle-viewmodel-savedstate-android $L
androidx.navigationevent navigationevent-android 1.0.0
androidx.navigationevent navigationevent-compose-android 1.0.0
androidx.room room-runtime-android 2.8.4
androidx.savedstate savedstate-android 1.3.2
androidx.savedstate savedstate-compose-android 1.3.2
androidx.sqlite sqlite-android 2.6.2
androidx.sqlite sqlite-framework-android 2.6.2
androidx.startup startup-runtime 1.1.1
androidx.tracing tracing 1.2.0
androidx.versionedparcelable versionedparcelable 1.1.1
androidx.compose.ui ui-test-android $C test
androidx.compose.ui ui-test-junit4-android $C test
androidx.test annotation 1.0.1 test
androidx.test core 1.5.0 test
androidx.test monitor 1.8.0 test
androidx.test.espresso espresso-core 3.5.0 test
androidx.test.espresso espresso-idling-resource 3.7.0 test
androidx.test.ext junit 1.1.5 test
androidx.test.services storage 1.4.2 test
END
# aapt v1 knows neither the <id name=".."/> shorthand nor android:lStar (framework-res is API 29)
sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' $X/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r --extra-packages ${P#:} -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
