#!/usr/bin/env bash
# The Android steps that Maven has no plugin for here (called by pom.xml in generate-sources):
# unpacks the AARs onto the class path, remaps material-calendarview's support-v4 classes onto
# AndroidX, runs Debian's aapt v1 for the R classes and the resources .ap_, and writes
# Robolectric's test_config.properties.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res unzip
fi
gen=$target/generated-sources/r
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$gen"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt v1 fix-ups: <id name=".."/>, format= on re-declared android: attrs, "@id/ in layouts
            find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
                's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        fi
        if [[ $name == material-calendarview-* ]]; then
            cat > "$dir/rules.txt" <<'RULES'
rule android.support.v4.view.BetterViewPager** androidx.viewpager.widget.BetterViewPager@1
rule android.support.v4.view.ViewPager** androidx.viewpager.widget.ViewPager@1
rule android.support.v4.view.PagerAdapter** androidx.viewpager.widget.PagerAdapter@1
rule android.support.v4.util.SparseArrayCompat** androidx.collection.SparseArrayCompat@1
rule android.support.annotation.** androidx.annotation.@1
RULES
            java -cp "$target/jarjar/*" org.pantsbuild.jarjar.Main process "$dir/rules.txt" \
                "$dir/classes.jar" "$dir/classes-androidx.jar"
            mv "$dir/classes-androidx.jar" "$dir/classes.jar"
        fi
    fi
    case $name in
        monitor-*|espresso-idling-resource-*) classes=$target/test-classes ;;
        *) classes=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qq -o "$jar" -d "$classes"
        fi
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then
    assets=(-A "$base/src/main/assets")
fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    "${assets[@]}" -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=lt.ixmelia.theold
PROPS
