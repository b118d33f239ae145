#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied into target/aar: the classes
# of main AARs go to target/classes, those of test-only ones to target/test-classes. Then Debian's
# aapt compiles the app's and the AARs' res/ into R (target/gen) and target/resources.ap_.
set -e
t=target
rm -rf $t/aar/x
mkdir -p $t/aar/x $t/classes $t/test-classes $t/gen
res=()
pkgs=()
for a in $t/aar/all/*.aar; do
    n=$(basename "$a" .aar)
    d=$t/aar/x/$n
    unzip -qo "$a" -d "$d"
    out=$t/test-classes
    [ -e "$t/aar/main/$n.aar" ] && out=$t/classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qo "$j" -d "$out"
    done
    if [ -d "$d/res" ]; then
        # aapt v1 does not know <id name="x"/>
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/gen --extra-packages "${pkgs[*]}" \
    -F $t/resources.ap_
