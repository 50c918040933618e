#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their classes
# on the class path (target/classes, and target/test-aar-classes for the test-only ones, which surefire adds), and runs Debian's
# aapt over the app's resources and theirs: R classes in target/generated-sources/r, and
# target/resources.ap_ (resources and assets) for Robolectric.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r $t/aar/x
res_args=() packages=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # This aapt takes no <id name="..."/> tag in values: write it as <item type="id" .../>.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec \
      sed -i 's/<id name=\("[^"]*"\)[^/>]*\/>/<item type="id" name=\1\/>/g' {} +
    if [ -f "$t/aar/main/$name.aar" ]; then out=$t/classes; else out=$t/test-aar-classes; fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out"
    touch "$dir"
  fi
  [ -f "$t/aar/main/$name.aar" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Packages whose R the code imports, beside the manifest's own.
packages+=(com.mivimex.giphy com.mivimex.onlinemusic com.mivimex.filebrowser mobi.alriro.animtext
  mobi.alriro.lib.instatextview mobi.alriro.videotracks mobi.alriro.cutoutlayout mobi.alriro.lib.rate
  mobi.alriro.lib.sysutillib mobi.alriro.ffplayerlib mobi.alriro.instafilter)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
