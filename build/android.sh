#!/usr/bin/env bash
# Android part of the Maven build (called by pom.xml in generate-sources).
# 1. Puts the classes of every AAR on the class path
#    (copied by maven-dependency-plugin; main AARs into target/classes, test AARs into target/test-classes).
# 2. Compiles the app's resources with those of the AARs through Debian's aapt: R classes for the app
#    and every library package into target/generated-sources/r, the resource table into target/resources.ap_.
# 3. Tells Robolectric where the manifest and resources are (com/android/tools/test_config.properties).
set -euo pipefail
target=$(readlink -f "$1"); framework_res=$2
base=$(readlink -f "$(dirname "$0")/..")
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework_res" ] || { echo "$framework_res is missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for scope in main test; do
  for file in "$target/aar/$scope"/*.aar; do
    [ -f "$file" ] || continue
    dir=${file%.aar}; [ -d "$dir" ] && [ "$dir" -nt "$file" ] || { rm -rf "$dir"; unzip -qo "$file" -d "$dir"; }
  done
done
for jar in "$target"/aar/main/*/classes.jar; do unzip -qo "$jar" -d "$target/classes"; done
for jar in "$target"/aar/test/*/classes.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/test-classes"; done

res_args=(); packages=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
for aar in "$target"/aar/main/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  # Debian's aapt refuses <id name="x"/> in values files; <item type="id"> says the same.
  { grep -rlZ '<id name=' "$aar/res" --include='*.xml' || true; } | xargs -0r sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g'
  res_args+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
asset_args=(); [ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# Robolectric lists an asset folder's subfolders (assets/fonts/<pack>) only from their own zip entries,
# which aapt doesn't write; it also lists the files below them, which the font list skips.
python3 - "$target/resources.ap_" <<'PY'
import sys, zipfile
with zipfile.ZipFile(sys.argv[1], 'a') as apk:
    names = set(apk.namelist())
    folders = {name[:i + 1] for name in names if name.startswith('assets/') for i, c in enumerate(name) if c == '/'}
    for folder in sorted(folders - names):
        apk.writestr(zipfile.ZipInfo(folder), '')
PY

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.velnorel.videoelements
PROPS
