#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin at generate-sources).

Maven can't unpack AARs nor run aapt, so this script:
1. unpacks every AAR that maven-dependency-plugin listed (target/android/aars.txt, test-aars.txt),
   putting its classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes);
2. rewrites the few resource forms that Debian's aapt 10 rejects;
3. links the app's resources (first, so they win), then each library's, with aapt against
   framework-res.apk into target/android/resources.ap_, writing ava.ringtone.kpop.R;
4. writes each library's R class from its own R.txt with the app's final ids.
Usage: android.py FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = sys.argv[1]
TARGET = "target"
WORK = os.path.join(TARGET, "android")
GEN = os.path.join(TARGET, "generated-sources", "r")


def aar_paths(name):
    path = os.path.join(WORK, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith(".aar")]


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(WORK, "aar", name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    libs = os.path.join(out, "libs")
    jars = [os.path.join(out, "classes.jar")]
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return out


def patch_res(res):
    """The rewrites aapt 10 needs in library resources."""
    for root, _, files in os.walk(res):
        in_values = os.path.basename(root).startswith("values")
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding="utf-8").read()
            t = s
            if in_values:
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<attr\s+(?:format="[^"]*"\s+)?(name="android:[^"]+")(?:\s+format="[^"]*")?',
                           r'<attr \1', t)
            else:
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def read_symbols(path):
    """R.txt -> {(type, name): (java type, value)}"""
    table = {}
    for line in open(path):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(package, symbols, only=None, final=True):
    by_type = {}
    for (rtype, name), (jtype, value) in symbols.items():
        if only is None or (rtype, name) in only:
            by_type.setdefault(rtype, []).append((name, jtype, value))
    mod = "public static final" if final else "public static"
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for name, jtype, value in sorted(by_type[rtype]):
            value = value.replace("{", "new int[] {") if jtype == "int[]" else value
            lines.append("    %s %s %s = %s;" % (mod, jtype, name, value))
        lines.append("  }")
    lines.append("}")
    d = os.path.join(GEN, *package.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(lines) + "\n")


def main():
    os.makedirs(os.path.join(TARGET, "classes"), exist_ok=True)
    os.makedirs(os.path.join(TARGET, "test-classes"), exist_ok=True)
    libs = [unpack(a, os.path.join(TARGET, "classes")) for a in aar_paths("aars.txt")]
    main_aars = set(aar_paths("aars.txt"))
    for a in aar_paths("test-aars.txt"):
        if a not in main_aars:
            unpack(a, os.path.join(TARGET, "test-classes"))
    res_dirs = []
    for lib in libs:
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            patch_res(res)
            res_dirs.append(res)
    if os.path.exists(GEN):
        shutil.rmtree(GEN)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
           "-J", GEN, "-F", os.path.join(WORK, "resources.ap_"), "--output-text-symbols", WORK]
    if os.path.isdir("src/main/res"):
        cmd += ["-S", "src/main/res"]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    subprocess.run(cmd, check=True)
    symbols = read_symbols(os.path.join(WORK, "R.txt"))
    done = {"ava.ringtone.kpop"}
    for lib in libs:
        rtxt = os.path.join(lib, "R.txt")
        manifest = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.exists(rtxt) or not os.path.exists(manifest):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        if package in done:
            continue
        done.add(package)
        write_r(package, symbols, set(read_symbols(rtxt)), final=False)


if __name__ == "__main__":
    main()
