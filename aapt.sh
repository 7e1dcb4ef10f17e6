#!/bin/bash
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
#  1. Unpacks every AAR listed, in Maven's dependency order, in target/aar-classpath.txt
#     (written by dependency:build-classpath) into target/aar/<name>/, merges its
#     classes.jar (+ libs/*.jar) into target/classes, and rewrites the few aapt2-only
#     constructs in its res/ that Debian's aapt (v1) rejects. Test-scope AARs
#     (target/aar-test-classpath.txt, e.g. androidx.test:monitor for Robolectric) only
#     have their classes merged into target/test-classes.
#  2. Packs the Ace scripts that the pom unpacked into target/editor-scripts/CodeEditor/scripts
#     into the asset CodeEditor/scripts.zip (target/generated-assets), which MainActivity unzips.
#  3. Compiles app + library resources against the API 29 framework-res.apk into
#     target/resources.ap_ and writes R.java for the app and for every library package
#     (same ids) into target/generated-sources/r.
# usage: aapt.sh <basedir> <builddir>
set -euo pipefail; shopt -s inherit_errexit
base=$1; build=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$build/generated-sources/r
apk=$build/resources.ap_
jar=${JAVA_HOME:+$JAVA_HOME/bin/}jar

extract() {  # $1 = zip file, $2 = destination dir (unzip is much faster than one JVM per jar)
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$jar" xf "$1"); fi
}
list_zip() {  # $1 = zip file
  if command -v unzip >/dev/null; then unzip -Z1 "$1"; else "$jar" tf "$1"; fi
}

normalize_res() {  # $1 = an AAR's res dir, edited in place
  local r=$1 f
  # - <id name="x"/> (aapt2 shorthand in AGP 7+ AARs) -> <item type="id" name="x"/>
  # - format="..." on framework attrs inside <declare-styleable> (aapt1: "already defined")
  # - android:lStar (API 31, unknown to the API 29 framework-res): becomes a local attr
  #   named android_lStar, so R.styleable.ColorStateListItem_android_lStar still exists
  # - <dimen>30%</dimen> (aapt1: "Fraction types not allowed")
  find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  # - aapt2 <macro>s (material >= 1.7): inline every @macro/name, drop the definitions
  f=$(grep -rl '<macro ' "$r" --include='*.xml' || true)
  if [ -n "$f" ]; then
    perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' $f > "$r/../macros.tsv"
    grep -rlZ '@macro/' "$r" --include='*.xml' | xargs -0r perl -i -pe '
      BEGIN { open(M, "<", shift) or die; while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
      s{<macro name="[^"]+">[^<]*</macro>}{}g;
      1 while s{\@macro/(\w+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1"}ge;' "$r/../macros.tsv"
  fi
  # - "@id/x" used before its "@+id/x" in library layouts (aapt1 is single-pass)
  find "$r" -path '*/layout*' -name '*.xml' -print0 | xargs -0r sed -i 's#"@id/#"@+id/#g'
}

unpack() {  # $1 = .aar file, $2 = where its classes go; prints the unpacked dir
  local aar=$1 out=$2 d j w=
  d=$build/aar/$(basename "$aar" .aar)
  # up to date: unpacked after the .aar changed, and one of its classes is still in $out
  if [ -f "$d/.unpacked" ] && [ ! "$aar" -nt "$d/.unpacked" ]; then
    w=$(cat "$d/.unpacked")
    if [ -z "$w" ] || [ -f "$out/$w" ]; then echo "$d"; return; fi
  fi
  rm -rf "$d"; mkdir -p "$d" "$out"
  extract "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && extract "$j" "$out"
  done
  rm -rf "$out/META-INF"
  [ -d "$d/res" ] && normalize_res "$d/res"
  [ -f "$d/classes.jar" ] && w=$(list_zip "$d/classes.jar" | grep -m1 '\.class$' || true)
  echo "$w" > "$d/.unpacked"
  echo "$d"
}

mkdir -p "$build/aar"
IFS=: read -r -a aars < "$build/aar-classpath.txt" || true   # no final newline
IFS=: read -r -a test_aars < "$build/aar-test-classpath.txt" || true
for aar in "${test_aars[@]}"; do unpack "$aar" "$build/test-classes" >/dev/null; done
res_args=(-S "$base/src/main/res")   # first -S wins on duplicates: app, then Maven's order
pkgs=()
for aar in "${aars[@]}"; do
  d=$(unpack "$aar" "$build/classes")
  [ -d "$d/res" ] || continue
  res_args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

# the editor's scripts as one asset zip, its entries under CodeEditor/scripts/
assets=$build/generated-assets
if [ ! -f "$assets/CodeEditor/scripts.zip" ]; then
  mkdir -p "$assets/CodeEditor"
  (cd "$build/editor-scripts" && "$jar" cfM "$assets/CodeEditor/scripts.zip" CodeEditor)
fi

# skip aapt when nothing is newer than the last resources.ap_
if [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "$0" "$base/src/main/AndroidManifest.xml" \
     "$base/src/main/res" "$base/src/main/assets" "$assets" "$build/aar-classpath.txt" -newer "$apk" -print -quit)" ]; then
  exit 0
fi
rm -rf "$gen" "$apk"; mkdir -p "$gen"
# --max-res-version 30: drop -v31+ dirs (they use @android:color/system_*, android:lStar, ...)
# aapt prints "max res 30, skipping values-v31" for each of them: filtered out
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 30 \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$base/src/main/assets" -A "$assets" \
  -I "$fw" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$apk" 2>&1 | { grep -v '^max res ' || true; } >&2
