#!/usr/bin/env python3
"""Builds the resource table (target/resources.ap_) with aapt, keeping the ids of the
committed R.java, and points Robolectric at it (test_config.properties)."""
import os, re, shutil, subprocess, sys

framework = sys.argv[1]
root = os.path.abspath(os.path.dirname(__file__) + "/..")
manifest = root + "/src/main/AndroidManifest.xml"
target = root + "/target"
gen, work = target + "/aapt-r", target + "/aapt-res"

def committed_ids():
    ids, kind = {}, None
    for line in open(root + "/src/main/java/xlk/hotel/helper/beijing/R.java", encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+)=(0x[0-9a-f]+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = m.group(2)
    return ids

def existing():
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    subprocess.run(["aapt", "package", "-m", "-J", gen, "-M", manifest, "-S", root + "/src/main/res",
                    "-I", framework], check=True)
    found, kind = [], None
    for path, _, files in os.walk(gen):
        for name in files:
            for line in open(os.path.join(path, name), encoding="utf-8"):
                m = re.search(r"class (\w+) \{", line)
                if m:
                    kind = m.group(1)
                m = re.search(r"int (\w+)=0x", line)
                if m and kind != "styleable":
                    found.append((kind, m.group(1)))
    return found

ids = committed_ids()
shutil.rmtree(work, ignore_errors=True)
shutil.copytree(root + "/src/main/res", work)
rows = []
for kind, name in existing():
    if kind == "id":
        rows.append('  <item type="id" name="%s"/>' % name)
    if (kind, name) in ids:
        rows.append('  <public type="%s" name="%s" id="%s"/>' % (kind, name, ids[(kind, name)]))
with open(work + "/values/public.xml", "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(rows))
subprocess.run(["aapt", "package", "-f", "-M", manifest, "-S", work, "-I", framework,
                "-F", target + "/resources.ap_"], check=True)

config = target + "/test-classes/com/android/tools"
os.makedirs(config, exist_ok=True)
with open(config + "/test_config.properties", "w") as out:
    out.write("android_resource_apk=%s/resources.ap_\nandroid_merged_manifest=%s\n"
              "android_custom_package=xlk.hotel.helper.beijing\n" % (target, manifest))
jar = target + "/aar/monitor-classes.jar"
if not os.path.exists(jar):
    import zipfile
    with zipfile.ZipFile(target + "/aar/monitor.aar") as aar, open(jar, "wb") as out:
        out.write(aar.read("classes.jar"))
