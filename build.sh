#!/usr/bin/env bash
# Builds the app with Maven: `bash build.sh [mvn arguments]` (default: test).
# androidx ships AARs, which Maven never puts on a class path. Before mvn runs, this makes each AAR
# that the build uses a plain jar (its classes.jar) beside it in the local repository. pom.xml calls
# it again as `build.sh aapt <class path>` at generate-sources to link the resources with aapt.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ "${1:-}" = aapt ]; then
    out=target/android
    rm -rf "$out" && mkdir -p "$out/aars" "$out/gen"
    res=() pkgs=()
    IFS=: read -ra jars <<< "$2"
    for jar in "${jars[@]}"; do
        aar="${jar%.jar}.aar"
        [ -f "$aar" ] || continue
        d="$out/aars/$(basename "${jar%.jar}")"
        unzip -qo "$aar" 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true
        [ -d "$d/res" ] && res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    done
    # aapt 1 reads no <id name=...>, and knows no framework attribute newer than API 29 (android:lStar).
    find "$out/aars" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' -e 's/<attr name="android:lStar"/<attr name="lStar"/g' \
        -e '/<item name="android:lStar"/d' {} +
    extra=$(IFS=:; echo "${pkgs[*]}")
    aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I "$FRAMEWORK" -F "$out/resources.ap_" -m -J "$out/gen" --extra-packages "$extra"
    # R.java is committed: its ids must be the ones aapt gave; the generated copy is dropped.
    gen="$out/gen/us/solvanor/members/R.java"
    ids() { sed -n 's/.*static \(final \)\?int \([A-Za-z_0-9]*\) *= *\(0x[0-9a-f]*\);/\2=\3/p' "$1" | sort; }
    missing=$(comm -23 <(ids src/main/java/us/solvanor/members/R.java) <(ids "$gen"))
    [ -z "$missing" ] || { echo "R.java differs from aapt's ids: $missing" >&2; exit 1; }
    rm "$gen"
    exit 0
fi

mvn() { command mvn -B -q -Dstyle.color=never "$@"; }
repo=$(mvn help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed "s/\x1b\[[0-9;]*m//g")
mkdir -p target/aars
# Until the tree resolves: androidx POMs lose <type>aar</type> and exact ranges; each AAR gets its jar.
for round in 1 2 3 4 5 6 7 8; do
    [ -d "$repo/androidx" ] && grep -rlE --include='*.pom' '<type>aar</type>|\[[0-9][^],]*(,[^])]*)?\]' "$repo/androidx" |
        xargs -r sed -i -e 's#<type>aar</type>##' -e 's#\[\([0-9][^],]*\)\(,\1\)\?\]#\1#g' || true
    ok=1 && mvn org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree -DoutputFile=target/aars/tree.txt >/dev/null 2>&1 || ok=0
    aars=() empty=()
    for gav in $(grep -ohE '[^ :+|\\-]+:[^ :]+:jar:[^ :]+' target/aars/tree.txt 2>/dev/null | sort -u); do
        IFS=: read -r g a _ v <<< "$gav"
        dir="$repo/${g//.//}/$a/$v"
        [ -f "$dir/$a-$v.jar" ] || [ ! -f "$dir/$a-$v.pom" ] && continue
        case $(sed -n 's#.*<packaging>\(.*\)</packaging>.*#\1#p' "$dir/$a-$v.pom") in
            aar) aars+=("$g:$a:$v") ;;
            pom) empty+=("$dir/$a-$v.jar") ;;
        esac
    done
    [ "$ok" = 1 ] && [ ${#aars[@]} = 0 ] && [ ${#empty[@]} = 0 ] && break
    { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
      for gav in "${aars[@]}"; do IFS=: read -r g a v <<< "$gav"
          echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
      done; echo '</dependencies></project>'; } > target/aars/pom.xml
    [ ${#aars[@]} = 0 ] || mvn -f target/aars/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve >/dev/null
    for gav in "${aars[@]}"; do
        IFS=: read -r g a v <<< "$gav"
        f="$repo/${g//.//}/$a/$v/$a-$v"
        unzip -p "$f.aar" classes.jar > "$f.jar" 2>/dev/null || empty+=("$f.jar")
    done
    for f in "${empty[@]}"; do (cd "$(mktemp -d)" && jar cf "$f" .); done
done
command mvn -B -Dstyle.color=never "${@:-test}"
