#!/usr/bin/env bash
# Puts the AARs and jars of aars.txt on the class paths (run by the build at generate-sources):
# fetches them without their dependencies through a throwaway POM, unpacks their classes into
# target/classes (those marked test into target/test-classes) and compiles each AAR package's R
# class from its R.txt, each resource a unique id in the app range, since the AARs' code loads them.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aars
[ -f $out/done ] && [ $out/done -nt aars.txt ] && exit 0
rm -rf $out && mkdir -p $out/r target/classes target/test-classes
list=$(grep -v '^#' aars.txt)
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId>'
  echo '<version>1</version><dependencies>'
  while read -r coordinate scope; do
    IFS=: read -r g a v t <<< "$coordinate"
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version>"
    echo "<type>${t:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
    echo '</exclusion></exclusions></dependency>'
  done <<< "$list"
  echo '</dependencies></project>'
} > $out/pom.xml
mvn -q -B -f $out/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -DoutputDirectory=lib -Dmdep.prependGroupId=true
while read -r coordinate scope; do
  IFS=: read -r g a v t <<< "$coordinate"
  t=${t:-aar}
  file=$out/lib/$g.$a-$v.$t
  classes=target/classes
  [ "$scope" = test ] && classes=target/test-classes
  if [ "$t" = aar ]; then
    rm -rf $out/x && unzip -qo "$file" classes.jar R.txt AndroidManifest.xml -d $out/x
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $out/x/AndroidManifest.xml)
    mkdir -p "$out/r/$package"
    [ ! -f $out/x/R.txt ] || cat $out/x/R.txt >> "$out/r/$package/R.txt"
    file=$out/x/classes.jar
  fi
  unzip -qo "$file" -d $classes
done <<< "$list"
for r in $out/r/*/R.txt; do sort -u -o "$r" "$r"; done
# R.txt lines: "int TYPE NAME ID", "int[] styleable NAME { ATTR IDS }", "int styleable NAME INDEX".
awk 'function finish(  type) {
    print "package " package ";\npublic final class R {" > java
    for (type in body) print "public static final class " type " {\n" body[type] "}" > java
    print "}" > java
    close(java)
  }
  FNR == 1 { if (java) finish(); java = package = FILENAME; sub(/txt$/, "java", java); sub(/\/R.txt$/, "", package); sub(/.*\//, "", package); delete body }
  $1 == "int[]" { body[$2] = body[$2] "public static int[] " $3 " = " substr($0, index($0, "{")) ";\n"; next }
  $2 == "styleable" { body[$2] = body[$2] "public static int " $3 " = " $4 ";\n"; next }
  { if (!(($2, $3) in id)) id[$2, $3] = 2130706432 + ++count
    body[$2] = body[$2] "public static int " $3 " = " id[$2, $3] ";\n" }
  END { finish() }' $out/r/*/R.txt
javac -nowarn -d target/classes $out/r/*/R.java
touch $out/done
