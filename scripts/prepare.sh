#!/usr/bin/env bash
# Build step (generate-sources): copies the sources that are built, unpacks the AARs that Maven
# resolved into target/aar, links the resources with aapt into R and writes Robolectric's config.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"

# 1. src/main/java less what scripts/excluded.txt names (a path or a folder a line, '#' comments)
rm -rf "$target/java-src"
mkdir -p "$target/java-src"
(cd "$root/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$target/all-sources.txt"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$root/scripts/excluded.txt" > "$target/excluded-paths.txt"
python3 - "$target/all-sources.txt" "$target/excluded-paths.txt" > "$target/built-sources.txt" <<'PY'
import sys
ex = [l.strip() for l in open(sys.argv[2]) if l.strip()]
for f in open(sys.argv[1]):
    f = f.strip()
    if not any(f == e or f.startswith(e.rstrip('/') + '/') for e in ex):
        print(f)
PY
(cd "$root/src/main/java" && tar cf - -T "$target/built-sources.txt") | (cd "$target/java-src" && tar xf -)

# 2. the AARs: classes into target/classes, resources and packages collected for aapt
mkdir -p "$target/classes" "$target/aar-x"
res_args=()
pkgs="com.welsavik.amazon:com.welsavik.auth:com.welsavik.common:com.welsavik.notification"
for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar-x/$name"
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true)
    if [ -d "$dir/res" ]; then
      # Debian's aapt reads no <id name=.../> tag: write it as <item type="id" .../>
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  out="$target/classes"
  [ "$name" = androidx.test.monitor ] && out="$target/test-classes"   # androidx.test:monitor is for the tests alone
  mkdir -p "$out"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null || true)
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done

# 3. R for com.welsavik and every package whose R the code or an AAR reads, one id table
mkdir -p "$target/generated-sources/r" "$root/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$pkgs" -F "$target/resources.ap_"

# 4. Robolectric reads the manifest and the linked resources from here
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.welsavik
PROPS

# 5. the certificate of the server stand-in (stubs/server): self-signed, for every name in stubs/hosts
ks="$target/stub-keystore.p12"
if [ ! -e "$ks" ] || [ "$root/stubs/hosts" -nt "$ks" ]; then
  names="$(sed -e 's/#.*//' "$root/stubs/hosts" | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')"
  rm -f "$ks"
  "${JAVA_HOME:+$JAVA_HOME/bin/}keytool" -genkeypair -alias shop-stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=shop.example -ext "SAN=$names" -storetype PKCS12 -keystore "$ks" -storepass changeit >/dev/null 2>&1
fi
