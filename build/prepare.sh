#!/usr/bin/env bash
# Run by Maven in generate-sources: what Maven cannot do by itself for an Android app.
# 1. Unpacks the AARs that target/aars holds and puts their classes on the class path
#    (androidx.test ones, which Robolectric brings, on the test class path).
# 2. Compiles src/main/res with the AARs' resources through Debian's aapt into
#    target/resources.ap_, generating the libraries' R classes; the committed app R stays.
# 3. Points Robolectric at those resources (com/android/tools/test_config.properties).
# 4. Compiles the ffmpeg-tools JNI library for this machine into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    case $name in
        monitor-*|espresso-*) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # The AARs' values files are written for aapt2; these two rewrites make aapt accept them.
        find "$dir/res" -path '*values*' -name '*.xml' -exec perl -pi -e '
            s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
            s{<attr\b([^>]*)>}{my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; "<attr$a>"}ge;
        ' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The committed R.java is the app's R (its constants are pinned by res/values/public.xml).
rm -f "$T/generated-sources/r/com/xiao/hardware/b10x/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.xiao.hardware.b10x
PROPS

if [ -f src/main/jni/ffmpeg_tools.c ]; then
    java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
        src/main/jni/ffmpeg_tools.c -o "$T/native/libffmpeg-tools.so" \
        $(pkg-config --cflags --libs libavformat libavcodec libswscale libavutil) -lpthread
fi
