#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin in generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied, puts their classes on the class path, and runs Debian's aapt
# over the app's and the AARs' resources. It writes the R classes for the app, for each AAR's
# package and for each project package whose R class is missing from the tree, the resource
# package, and the test config through which Robolectric finds them.
#   usage: tools/aapt.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
aar=$target/aar gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

# AARs: main ones onto the main class path, test ones (Robolectric's) onto the test class path.
res_args=() packages=()
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  for a in "$aar/$scope"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
    if [ $scope = main ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
      [ -d "$d/res" ] && res_args+=(-S "$d/res")
    fi
  done
done

# Project packages that use an R class that the tree lacks (imports and qualified uses, and
# files that use R of their own package).
src=$base/src/main/java
types='anim|array|attr|bool|color|dimen|drawable|id|integer|layout|mipmap|raw|string|style|styleable|xml'
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n 1)
while read -r p; do
  [ -z "$p" ] || [ "$p" = android ] || [ "$p" = "$app" ] || [ -f "$src/${p//.//}/R.java" ] || packages+=("$p")
done < <(cd "$src" && {
  grep -rhoE '^import ([a-z][a-z0-9_]*\.)+R(;|\s*$)' . | sed -E 's/^import //;s/\.R;?\s*$//'
  grep -rhoE "\b([a-z][a-z0-9_]*\.)+R\.($types)\." . | sed -E 's/\.R\.[a-z]+\.$//'
  grep -rlE "(^|[^.A-Za-z0-9_])R\.($types)\." . | xargs -r grep -LE '^import ([a-z0-9_]+\.)+R(;|\s*$)' |
    xargs -r grep -hm1 -oE '^package [a-z0-9_.]+' | cut -d' ' -f2
} | sort -u)

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$gen" && mkdir -p "$gen"
link=(aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -I "$framework")
"${link[@]}" -m -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
# A Manifest class that the tree holds (the permission names) is built from the tree alone.
while read -r m; do
  [ -f "$src/${m#"$gen"/}" ] && rm "$m"
done < <(find "$gen" -name Manifest.java)
# Robolectric reads assets from the resource package only: the tests' one adds src/test/assets.
apk=$target/resources.ap_
if [ -d "$base/src/test/assets" ]; then
  apk=$target/test-resources.ap_
  "${link[@]}" -A "$base/src/test/assets" -F "$apk"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$app
PROPS
