#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and makes R with Debian's aapt from the app's
# resources and the AARs' resources (see README). Argument: the build directory.
set -eu
B=$1
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/aar-res"
res_args=()
pkgs=()
for a in "$B"/aar/*.aar; do
  name=$(basename "$a" .aar)
  d="$B/aar/$name"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$B/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    r="$B/aar-res/$name"
    if [ ! -d "$r" ]; then
      cp -r "$d/res" "$r"
      find "$r" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
      find "$r" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    res_args+=(-S "$r")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Packages whose R the app's own files import.
pkgs+=(com.kongzue.dialog top.tordedor.foundation com.huawei.hms.videoeditor.ui com.base.bj.paysdk com.lanledor.starskylib)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  --extra-packages "$extra"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.lcw.imagebeautify
P
