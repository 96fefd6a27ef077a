#!/usr/bin/env bash
# Run by Maven (generate-sources): lays out what javac and kotlinc compile, and the resources.
# 1. target/src: src/main/java and stubs/, less the files named in build/excluded.txt.
# 2. Each aar in target/aars: its classes (with their Kotlin module files) go to target/classes,
#    its res/ to aapt.
# 3. Debian's aapt compiles the app's and the aars' res: R.java files and target/resources.ap_,
#    which Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
mkdir -p "$t/classes" "$t/generated-sources/r"

rm -rf "$t/src"
mkdir -p "$t/src"
cp -r "$root/src/main/java/." "$t/src/"
[ -d "$root/stubs" ] && cp -r "$root/stubs/." "$t/src/"
sed -e 's/#.*//' "$root/build/excluded.txt" | while read -r f _; do
  [ -n "$f" ] && rm -rf "$t/src/$f"
done
find "$t/src" -type f ! -name '*.java' ! -name '*.kt' -delete

# aars: unpack once; aapt 1 needs a few fix-ups of aapt2-era res.
res_args=()
pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aar/$name"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'; done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#(<attr) format="[a-z|]*" (name="android:translation[XYZ]")#\1 \2#g; s#(<attr name="android:translation[XYZ]") format="[a-z|]*"#\1#g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      rm -rf "$d/res/values-v31"
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# Packages whose R class the code reads the app's own resources through.
pkgs+=(com.doris.media.picker org.litepal com.moor.imkf com.m7.imkfsdk com.bytedance.sdk.openadsdk)
manifest="$root/src/main/AndroidManifest.xml"
# Debian's framework-res is API 29, whose foregroundServiceType lacks "microphone" (API 30):
# aapt gets the manifest without that attribute; Robolectric reads the manifest as written.
mkdir -p "$t/aapt"
sed 's/ android:foregroundServiceType="[^"]*"//' "$manifest" > "$t/aapt/AndroidManifest.xml"
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$t/aapt/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" $( [ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.multi.type.rcd
PROPS
