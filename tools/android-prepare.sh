#!/bin/bash
# android-prepare.sh main|test <basedir> <targetdir>
#  main: extract AAR classes.jar into target/classes, aapt-compile app+AAR res -> R.java + resources.ap_,
#        write test_config.properties for Robolectric.
#  test: extract test-scope AAR classes (androidx.test:monitor, ...) into target/test-classes.
set -euo pipefail
MODE=$1; B=$2; T=$3
FW=/usr/share/android-framework-res/framework-res.apk
extract() { # $1 = dir with copied *.aar files, $2 = destination class dir
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    d="${a%.aar}/"; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
if [ "$MODE" = test ]; then  # test-scope-only AARs (androidx.test:monitor, espresso-idling-resource)
  for a in "$T"/aar/test/*.aar; do if [ -e "$T/aar/main/${a##*/}" ]; then rm "$a"; fi; done
  extract "$T/aar/test" "$T/test-classes"; exit 0
fi

extract "$T/aar/main" "$T/classes"
RES=(-S "$B/src/main/res"); LIBS=(); ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS+=(-A "$B/src/main/assets")
for d in "$T"/aar/main/*/; do
  # legacy com.android.support AARs: classes only (their res/R are not compiled)
  case "$(basename "$d")" in com.android.support.*) continue;; esac
  LIBS+=("$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # make aapt2-era library resources digestible for aapt1 (API 29)
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
    ' {} +
    # aapt1 does not accept forward @id/ references that aapt2 tolerates
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    RES+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
done
GEN="$T/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --output-text-symbols "$T" \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_"
# R.java per library package: the library's own symbols (its R.txt), with the values aapt gave them (app R.txt)
RT="$T/aar/rtxt"; rm -rf "$RT"; mkdir -p "$RT"
for d in "${LIBS[@]}"; do
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$d/R.txt" ]; then cat "$d/R.txt" >> "$RT/$pkg"; fi
done
for f in "$RT"/*; do
  pkg=$(basename "$f"); out="$GEN/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[k]=v; ty[k]=$1; next }
    { k=$2" "$3; if ((k in val) && !(k in seen)) { seen[k]=1; body[$2]=body[$2] "    public static final " ty[k] " " $3 " = " val[k] ";\n" } }
    END { print "package " pkg ";\npublic final class R {"; for (c in body) printf "  public static final class %s {\n%s  }\n", c, body[c]; print "}" }
  ' "$T/R.txt" "$f" > "$out"
done
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.solvavan.musicplayer
P
