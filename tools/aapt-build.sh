#!/bin/bash
# Resource pipeline (aapt v1, no Gradle/AGP). Run from the project dir (exec-maven-plugin does, at generate-sources).
# In:  target/aar.classpath  (ordered AAR paths, dependents first: written by dependency:build-classpath)
#      src/main/AndroidManifest.xml, src/main/res, APP_EXTRA_PACKAGES (app-side packages that also get an R)
# Out: target/aar/<name>/ (unpacked AARs), AAR classes unpacked into target/classes,
#      target/generated-sources/r/**/R.java and BuildConfig.java, target/app.ap_, target/R.txt,
#      target/generated-test-resources/com/android/tools/test_config.properties
set -euo pipefail
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
# the app's own package (the manifest's), for its BuildConfig, R and Robolectric's config
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
res_args=(); pkgs=(); lib_rtxt=()
IFS=: read -ra aars < $T/aar.classpath || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # library classes go where javac/kotlinc/surefire already look (Maven puts no AAR on a class path)
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # keep META-INF/*.kotlin_module (kotlinc needs them for library top-level functions); exit 11 = nothing excluded
      [ -f "$j" ] && { unzip -qq -o "$j" -d $T/classes -x 'module-info.class' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; }
    done
    # aapt v1 does not take two aapt2-only forms found in AAR values: <id name=../> and a format= on an android: attr
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr (format="[^"]*" )?name="android:([^"]*)"( format="[^"]*")?#<attr name="android:\2"#g' {} +
      # aapt2 accepts a forward reference @id/x to an id declared later (@+id/x); aapt v1 does not
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p") && [ -s "$d/R.txt" ] && lib_rtxt+=("$p=$d/R.txt")
done
# test-only AARs (e.g. androidx.test:monitor that Robolectric brings): classes only, into target/test-classes
if [ -f $T/aar-test.classpath ]; then
  IFS=: read -ra taars < $T/aar-test.classpath || true
  mkdir -p $T/test-classes
  for aar in "${taars[@]}"; do
    [ -n "$aar" ] || continue
    case ":$(cat $T/aar.classpath):" in *":$aar:"*) continue;; esac
    d=$T/aar-test/$(basename "$aar" .aar)
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qq -o "$j" -d $T/test-classes -x 'module-info.class' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; }
      done
      touch "$d/.done"
    fi
  done
fi
# R for the app-side packages: full, from aapt (--extra-packages). R for each library package: only the symbols
# its AAR's R.txt lists, with the app's final ids (what AGP does); FULL_LIB_R=1 makes aapt write full Rs for all.
if [ -n "${FULL_LIB_R:-}" ]; then
  extra=$(printf '%s\n' ${APP_EXTRA_PACKAGES:-} "${pkgs[@]}" | awk 'NF && !s[$0]++' | paste -sd: -)
else
  extra=$(printf '%s\n' ${APP_EXTRA_PACKAGES:-} | awk 'NF && !s[$0]++' | paste -sd: -)
fi
# aapt v1 (Android 10) has no 'navigation' resource type: stage the app res, compile res/navigation/*.xml as
# res/xml/*.xml (@navigation/x -> @xml/x), and add an R.navigation class aliasing those ids afterwards
rm -rf $T/res-app; cp -r src/main/res $T/res-app
nav_names=()
if [ -d $T/res-app/navigation ]; then
  mkdir -p $T/res-app/xml
  for f in $T/res-app/navigation/*.xml; do
    n=$(basename "$f"); [ -e "$T/res-app/xml/$n" ] && { echo "res/navigation/$n clashes with res/xml/$n" >&2; exit 1; }
    mv "$f" "$T/res-app/xml/$n"; nav_names+=("${n%.xml}")
  done
  rmdir $T/res-app/navigation
  { grep -rl '@navigation/' $T/res-app || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
find $T/res-app -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
rm -rf $T/generated-sources/r/*
# first -S wins: app res, then libraries dependents-first; --auto-add-overlay: later -S dirs are overlays
r_args=(-m -J $T/generated-sources/r ${extra:+--extra-packages "$extra"})
[ -n "${PROBE_ONLY:-}" ] && r_args=(-J $T/generated-sources/r)   # check only: one R (styleable errors show only with -J)
"$AAPT" package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S $T/res-app "${res_args[@]}" \
  "${r_args[@]}" --output-text-symbols $T \
  -F $T/app.ap_
if [ -z "${FULL_LIB_R:-}" ] && [ -z "${PROBE_ONLY:-}" ]; then
  app_pkgs=" $app_pkg ${APP_EXTRA_PACKAGES:-} "
  missing=0
  for e in "${lib_rtxt[@]}"; do
    p=${e%%=*}; rt=${e#*=}
    case "$app_pkgs" in *" $p "*) continue;; esac
    out=$T/generated-sources/r/$(echo "$p" | tr . /)/R.java
    [ -f "$out" ] && continue   # two AARs with one package: first wins (the union would be better)
    mkdir -p "$(dirname "$out")"
    awk -v pkg="$p" -v out="$out" '
      FNR==NR { k=$2 SUBSEP $3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); V[k]=v; T[k]=$1; next }
      { k=$2 SUBSEP $3
        if (!(k in V)) { miss++; next }
        if (!($2 in C)) order[++n]=$2
        C[$2]=C[$2] "    public static final " T[k] " " $3 " = " V[k] ";\n" }
      END { printf "package %s;\n\npublic final class R {\n", pkg > out
            for (i=1;i<=n;i++) printf "  public static final class %s {\n%s  }\n", order[i], C[order[i]] > out
            print "}" > out
            if (miss) print "warning: " miss " symbols of " pkg " R.txt not in the app table" > "/dev/stderr" }
    ' $T/R.txt "$rt"
  done
fi
if [ ${#nav_names[@]} -gt 0 ]; then
  cls="  public static final class navigation {"
  for n in "${nav_names[@]}"; do
    v=$(awk -v n="$n" '$2=="xml" && $3==n {print $4}' $T/R.txt)
    cls="$cls public static final int $n=$v;"
  done
  cls="$cls }"
  find $T/generated-sources/r -name R.java | while read -r r; do
    sed -i '$ d' "$r"; printf '%s\n}\n' "$cls" >> "$r"   # last line of aapt's R.java is the closing brace
  done
fi
# BuildConfig of the manifest package, with what the code reads
bc=$T/generated-sources/r/$(echo "$app_pkg" | tr . /)/BuildConfig.java
mkdir -p "$(dirname "$bc")"
printf 'package %s;\n\npublic final class BuildConfig {\n  public static final String APPLICATION_ID = "%s";\n}\n' "$app_pkg" "$app_pkg" > "$bc"
abs=$(cd $T && pwd)
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$abs/app.ap_
android_merged_manifest=$(cd src/main && pwd)/AndroidManifest.xml
android_custom_package=${APP_R_PACKAGE:-$app_pkg}
PROPS
echo "aapt: $(( ${#res_args[@]} / 2 )) library res dirs; R for $(echo "$extra" | tr : ' ')"
