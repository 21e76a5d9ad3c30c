#!/usr/bin/env bash
# Called by exec-maven-plugin in the generate-sources phase (see pom.xml).
#
# Inputs (positional):
#   $1  app package (e.g. com.xs.wfm)
#   $2  app manifest (src/main/AndroidManifest.xml)
#   $3  app res dir  (src/main/res)
#   $4  output dir   (target/android)
#   $5  file listing the main-scope AARs (':'-separated, Maven resolution order,
#       written by dependency:build-classpath)
#   $6  file listing all AARs incl. test scope (same format); those not in $5
#       (androidx.test:monitor etc., brought by Robolectric) are test-only
#   $7  dir that receives the classes of main AARs  (target/classes)
#   $8  dir that receives the classes of test AARs  (target/test-classes)
#   $9  app assets dir (src/main/assets; optional, packaged into resources.ap_ if present)
#
# Outputs:
#   $4/gen/**/R.java       R for the app package and for every AAR package
#   $4/resources.ap_       binary resources (resources.arsc + compiled xml) that
#                          Robolectric loads (android_resource_apk)
#   classes.jar (+ libs/*.jar) of every AAR unpacked into $7 / $8
#
# Environment overrides: AAPT (default: aapt), ANDROID_FRAMEWORK_RES
# (default: /usr/share/android-framework-res/framework-res.apk, Debian package
# android-framework-res).
set -euo pipefail

PKG=$1 MANIFEST=$2 APP_RES=$3 OUT=$4 MAIN_LIST=$5 TEST_LIST=$6 MAIN_CLASSES=$7 TEST_CLASSES=$8 APP_ASSETS=${9:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "error: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "error: $FRAMEWORK not found (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$OUT/aar" "$OUT/gen" "$OUT/resources.ap_"
mkdir -p "$OUT/aar" "$OUT/gen" "$MAIN_CLASSES" "$TEST_CLASSES"

RES_ARGS=(-S "$APP_RES")
PKGS=()

# unpack <aar> <classes-dest> <add-res: yes|no>
unpack() {
  local aar=$1 dest=$2 addres=$3
  local name; name=$(basename "$aar" .aar)
  local dir="$OUT/aar/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  # classes.jar plus any bundled libs/*.jar go onto the class path by being
  # unpacked into target/classes (or target/test-classes).
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && jar xf "$j" && rm -f META-INF/MANIFEST.MF)
  done
  if [ "$addres" = yes ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS+=(-S "$dir/res")
    fi
    local p
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
  fi
  return 0
}

# one path per line; the file has no trailing newline, so add one or 'read' drops the last entry
read_list() { if [ -s "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }

declare -A IS_MAIN=()
while IFS= read -r aar; do IS_MAIN[$aar]=1; unpack "$aar" "$MAIN_CLASSES" yes; done < <(read_list "$MAIN_LIST")
# the test list holds every AAR; only the test-only ones (androidx.test:monitor, ...) are unpacked here
while IFS= read -r aar; do [ -n "${IS_MAIN[$aar]:-}" ] || unpack "$aar" "$TEST_CLASSES" no; done < <(read_list "$TEST_LIST")

# com.xs.blf: a library namespace whose R the app's own resources serve
PKGS+=(com.xs.blf)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

ASSET_ARGS=()
[ -n "$APP_ASSETS" ] && [ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")

# The first -S wins (app res, then AARs in Maven resolution order: direct
# dependencies before their transitive ones); later -S dirs are overlays, and
# --auto-add-overlay lets them add new resources.
set -x
"$AAPT" package -f -m \
  --auto-add-overlay \
  -M "$MANIFEST" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$OUT/gen" \
  -F "$OUT/resources.ap_"
