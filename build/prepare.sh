#!/usr/bin/env bash
# Runs in generate-sources: puts the AARs' classes on the class path and makes R with Debian's aapt.
# $1 project dir, $2 target dir, $3 framework-res.apk
set -euo pipefail
base=$1; target=$2; fw=$3
aars=$target/aars; work=$target/aar-unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$work/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
    # Debian's aapt reads <item type="id"> but not the newer <id> tag
    # and its framework-res lacks attributes newer than its API level (android:lStar)
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' {} +
  fi
  case "$name" in monitor-*|espresso-*) dest=$target/test-classes;; *) dest=$target/classes;; esac
  [ -f "$dir/classes.jar" ] && (cd "$dest" && unzip -qo "$dir/classes.jar" '*.class')
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$dest" = "$target/classes" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${extra[@]}" "${assets[@]}" -I "$fw" -F "$target/resources.ap_"
# the resource-alias classes of the code extend R's inner classes
find "$target/generated-sources/r" -name R.java -exec sed -i 's/public static final class /public static class /' {} +
