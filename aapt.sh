#!/usr/bin/env bash
# Unpacks the AARs in target/aar onto the class path and links all resources with aapt into compiled R classes.
set -e
mkdir -p target/classes target/r
res=; pkgs=
for d in target/aar/*; do
  (cd $d; unzip -qo '*.aar')
  for jar in $d/classes.jar $d/libs/*.jar; do
    [ -f $jar ] && unzip -qo $jar -d target/classes -x 'META-INF/*'
  done
  [ -d $d/res ] || continue
  # aapt v1 can't read these forms
  sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/format="[^"]*" \(name="android:\)/\1/g' $d/res/values/values.xml 2>/dev/null || true
  find $d/res -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -J target/r -F target/resources.ap_ -S src/main/res $res --extra-packages ${pkgs#:}
javac -nowarn -d target/classes $(find target/r -name R.java)
