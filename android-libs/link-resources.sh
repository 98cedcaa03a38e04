#!/usr/bin/env bash
# Merges the unpacked AARs' classes into this module's classes and links all resources with Debian's aapt.
# $1: this module's target directory (holding aar-files/<artifact>.aar), $2: the project's root.
set -euo pipefail
target=$1; root=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes/com/android/tools" "$target/test-aar-classes" "$target/generated-sources/r" "$target/aar-res"
res_args=(); packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/$name/"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  out="$target/classes"
  [ "$name" = monitor ] && out="$target/test-aar-classes"
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$name" = monitor ] && continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rm -rf "$target/aar-res/$name"; cp -r "$dir/res" "$target/aar-res/$name"
    # aapt 1 rejects <id name="x"/> in values files: the same declaration as an item.
    find "$target/aar-res/$name" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$target/aar-res/$name")
  fi
done
packages+=(ru.zaltevio.mydss.sdk.v2 ru.alrotia.JCSP)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk" \
  --extra-packages "$extra"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$root/src/main/AndroidManifest.xml")
android_resource_apk=$target/resources.apk
android_custom_package=ru.altatro.mydss.v2
PROPS
