#!/usr/bin/env bash
# Android build steps that Maven alone can't do: unpack the AARs, make R and the binary
# resources with aapt, compile Kotlin (with the Android Extensions plugin) and Java.
# Called by maven-antrun-plugin: android.sh main|test <build directory> <class path> <kotlin compiler class path>
set -euo pipefail
mode=$1; T=$2; cp=$3; kotlinc=$4
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# android-all marks findViewById and the like @android.annotation.Nullable, which the app's code (written
# against the SDK's platform types) does not expect
KOPTS=(-jvm-target 17 -no-stdlib -no-reflect -Xskip-metadata-version-check -nowarn -Xnullability-annotations=@android.annotation:ignore)

compile_kotlin() { # out classpath sources...
  local out=$1 classpath=$2; shift 2
  mkdir -p "$out"
  printf '%s\n' "$@" > "$T/sources-$mode.txt"
  java -Xmx3g -XX:+UseSerialGC -cp "$kotlinc" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "${KOPTS[@]}" \
    -cp "$classpath" -d "$out" "${EXTRA[@]}" @"$T/sources-$mode.txt"
}

if [ "$mode" = main ]; then
  # 1. AARs: classes to target/aar-classes, res and manifests kept for aapt
  mkdir -p "$T/aar-x" "$T/aar-classes"
  for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar); dir=$T/aar-x/$name
    if [ ! -f "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      # aapt (v1) reads neither <id/> tags, formats given again for android: attributes
      # nor ids used before they are declared
      [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:([^"]*)"|<attr name="android:\1"|g' \
        -e 's|<attr name="android:([^"]*)" format="[^"]*"|<attr name="android:\1"|g' {} +
      [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/aar-classes" -x 'META-INF/*' && \
          { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$T/aar-classes" 2>/dev/null || true; }
      done
      touch "$dir/.unpacked"
    fi
  done
  # 2. resources: the app's own first, then each library's; each library package gets its R
  res=(-S src/main/res); pkgs=()
  rm -rf "$T/assets"; mkdir -p "$T/assets" "$T/gen"
  [ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
  for dir in "$T"/aar-x/*; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
  rm -rf "$T/gen"; mkdir -p "$T/gen"
  aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/gen" -M src/main/AndroidManifest.xml \
    "${res[@]}" -I "$FRAMEWORK" -A "$T/assets" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
  # 3. Kotlin, then Java, minus the sources still left out of the build (EXCLUDE)
  excluded=$(printf '%s\n' $EXCLUDE | sed 's|^|src/main/java/|')
  mapfile -t sources < <(find src/main/java stubs "$T/gen" -name '*.kt' -o -name '*.java' 2>/dev/null | sort | grep -vxF -e "${excluded:-/none/}")
  classpath="$cp:$T/aar-classes"
  ext=$(echo "$kotlinc" | tr ':' '\n' | grep kotlin-android-extensions-)
  EXTRA=(-Xplugin="$ext" -P plugin:org.jetbrains.kotlin.android:package=uz.untec.homiladorlikdavri
         -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res")
  rm -rf "$T/classes"
  compile_kotlin "$T/classes" "$classpath" "${sources[@]}"
  mapfile -t java < <(printf '%s\n' "${sources[@]}" | grep '\.java$')
  javac -nowarn -encoding UTF-8 -source 17 -target 17 -proc:none -cp "$T/classes:$classpath" -d "$T/classes" "${java[@]}"
else
  mapfile -t sources < <(find src/test/java -name '*.kt' 2>/dev/null | sort)
  mkdir -p "$T/test-classes/com/android/tools"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=uz.untec.homiladorlikdavri
PROPS
  [ ${#sources[@]} -gt 0 ] || exit 0
  rm -rf "$T/test-classes/uz"   # no classes left over from removed tests
  EXTRA=()
  # test-parameter-injector carries module metadata that this Kotlin compiler can't read
  cp=$(echo "$cp" | tr ':' '\n' | grep -v test-parameter-injector | paste -sd:)
  compile_kotlin "$T/test-classes" "$T/classes:$cp:$T/aar-classes" "${sources[@]}"
fi
