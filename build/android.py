#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the classes of each AAR on the class paths, then packages
src/main/res and src/main/assets with Debian's aapt into target/resources.ap_, every resource pinned to the id
that the app's given R.java gives it (a public.xml made here from R.java, so that no id can drift)."""
import glob, io, os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

TARGET = "target"
R_JAVA = "src/main/java/com/torneza/ljabc/R.java"
FILE_TYPES = ("anim", "color", "drawable", "layout", "mipmap", "raw", "xml")


def unpack_aars():
    for scope, out in (("main", "classes"), ("test", "aar-test-classes")):
        for aar in sorted(glob.glob(os.path.join(TARGET, "aar", scope, "*.aar"))):
            name = os.path.basename(aar)[:-4]
            with zipfile.ZipFile(aar) as z:
                if "classes.jar" in z.namelist():
                    with zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))) as j:
                        j.extractall(os.path.join(TARGET, out), [n for n in j.namelist() if n.endswith(".class")])
                if name.endswith("recyclerview-v7"):
                    z.extractall(os.path.join(TARGET, "aar", "recyclerview-v7"), [n for n in z.namelist() if n.startswith("res/")])


def r_entries():
    """(type, name, id) for every resource of R.java but the styleables."""
    text = open(R_JAVA, encoding="utf-8").read()
    for cls, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        if cls == "styleable":
            continue
        for name, value in re.findall(r"public static final int (\w+) = (\d+);", body):
            yield cls, name, int(value)


def defined(res):
    """{type: {R name: resource name}} of what res/ holds."""
    found = {}
    for d in os.listdir(res):
        kind = d.split("-")[0]
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if kind in FILE_TYPES:
                name = f.split(".")[0]
                found.setdefault(kind, {})[name] = name
            if kind == "values":
                for e in ET.parse(path).getroot():
                    for item in ([e] if e.tag != "declare-styleable" else list(e)):
                        if ":" in item.get("name", ":"):
                            continue
                        tag = item.get("type") if item.tag == "item" else item.tag.replace("string-array", "array")
                        found.setdefault(tag, {})[item.get("name").replace(".", "_")] = item.get("name")
    return found


def public_xml(res):
    have = defined(res)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for kind, name, value in r_entries():
        if kind == "id":
            lines.append('    <item type="id" name="%s"/>' % name)
            real = name
        elif name in have.get(kind, {}):
            real = have[kind][name]
        else:
            continue
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, real, value))
    lines.append("</resources>")
    with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def main():
    unpack_aars()
    res = os.path.join(TARGET, "res")
    shutil.rmtree(res, ignore_errors=True)
    shutil.copytree("src/main/res", res)
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    public_xml(res)
    gen = os.path.join(TARGET, "generated-sources", "aapt")
    os.makedirs(gen, exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", "src/main/AndroidManifest.xml",
                    "-S", res, "-S", os.path.join(TARGET, "aar", "recyclerview-v7", "res"), "-A", "src/main/assets",
                    "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "-F", os.path.join(TARGET, "resources.ap_"), "-J", gen,
                    "--custom-package", "android.support.v7.recyclerview"], check=True)


if __name__ == "__main__":
    main()
