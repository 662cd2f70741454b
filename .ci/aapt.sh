#!/usr/bin/env bash
# Compiles src/main/res and src/main/assets with Debian's aapt into target/resources.ap_,
# each resource pinned to the id that the given R.java holds, and tells Robolectric where it is.
set -euo pipefail
cd "$(dirname "$0")/.."
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target/res-build
rm -rf "$out" && mkdir -p "$out" target/test-classes/com/android/tools
manifest=src/main/AndroidManifest.xml
# pass 1: what res/ defines
aapt package -f -M "$manifest" -S src/main/res -I "$fw" -P "$out/defined.xml" -F "$out/pass1.ap_" >/dev/null
cp -r src/main/res "$out/res"
python3 - "$out/defined.xml" src/main/java/com/lorvavo/footylivescores/R.java "$out/res/values/public.xml" <<'PY'
import re, sys
defined, rjava, public = sys.argv[1:4]
ids, cls = {}, None
for line in open(rjava):
    m = re.search(r'static final class (\w+)', line)
    if m: cls = m.group(1)
    m = re.search(r'static final int (\w+)=(0x7f[0-9a-f]{6});', line)
    if m and cls: ids[(cls, m.group(1))] = m.group(2)
out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for t, n in re.findall(r'<public type="([^"]+)" name="([^"]+)"', open(defined).read()):
    i = ids.get((t, re.sub(r'[.:-]', '_', n)))
    if i:
        if t == 'id': out.append(f'  <item type="id" name="{n}"/>')
        out.append(f'  <public type="{t}" name="{n}" id="{i}"/>')
out.append('</resources>')
open(public, 'w').write('\n'.join(out) + '\n')
PY
aapt package -f -M "$manifest" -S "$out/res" -A src/main/assets -I "$fw" -F target/resources.ap_ >/dev/null
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$manifest
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.lorvavo.footylivescores
P
