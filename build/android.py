#!/usr/bin/env python3
"""Build step run by Maven before compiling (see pom.xml):
- unpacks each AAR that Maven copied into target/aar-files and copies its res/ with the four rewrites Debian's aapt1 needs,
- runs aapt once for the app's resources and every library's: R for each package and target/resources.ap_,
- unzips every AAR's classes into target/aar-classes (the compilers and the tests read them there),
- builds the native "keys" library (src/main/cpp) for this machine into target/native,
- writes the test_config.properties through which Robolectric finds the manifest and resources.
Usage: android.py TARGET_DIR FRAMEWORK_RES_APK JAVA_HOME
"""
import os, re, shutil, subprocess, sys, zipfile

target, framework, java_home = sys.argv[1:4]
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
aars = os.path.join(target, 'aars')
res_out = os.path.join(target, 'aar-res')
classes = os.path.join(target, 'aar-classes')
# Libraries whose classes are needed but whose resources duplicate AndroidX's.
CLASSES_ONLY = ('support-compat',)
EXTRA_PACKAGES = ['com.prineria.chato.sdk', 'com.prineria.worxspace']


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return a.group(0)
        return re.sub(r'<attr\b[^>]*/>', attr, m.group(0))
    text = re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)

    def framework_attr(m):
        tag = m.group(0)
        if re.search(r'name="android:', tag):
            tag = re.sub(r'\s*format="[^"]*"', '', tag)
        return tag
    return re.sub(r'<attr\b[^>]*>', framework_attr, text)


def copy_res(src, dst):
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            s, d = os.path.join(root, f), os.path.join(dst, rel, f)
            folder = os.path.basename(root)
            if f.endswith('.xml') and (folder.startswith('values') or folder.startswith('layout')):
                text = open(s, encoding='utf-8').read()
                text = rewrite_values(text) if folder.startswith('values') else text.replace('"@id/', '"@+id/')
                open(d, 'w', encoding='utf-8').write(text)
            else:
                shutil.copyfile(s, d)


def main():
    packages, res_dirs = [], []
    for aar in sorted(os.listdir(os.path.join(target, 'aar-files'))):
        lib = os.path.join(aars, aar[:-4])
        if not os.path.isdir(lib):
            with zipfile.ZipFile(os.path.join(target, 'aar-files', aar)) as z:
                z.extractall(lib)
    for name in sorted(os.listdir(aars)):
        lib = os.path.join(aars, name)
        manifest = os.path.join(lib, 'AndroidManifest.xml')
        if os.path.exists(manifest):
            pkg = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
            if not name.startswith(CLASSES_ONLY):
                packages.append(pkg)
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res) and not name.startswith(CLASSES_ONLY):
            dst = os.path.join(res_out, name)
            if not os.path.isdir(dst):
                copy_res(res, dst)
            res_dirs.append(dst)
        stamp = os.path.join(classes, '.' + name)
        if not os.path.exists(stamp):
            jars = [os.path.join(lib, 'classes.jar')]
            libs = os.path.join(lib, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist()
                                              if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
            open(stamp, 'w').close()

    r_dir = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(r_dir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(base, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-I', framework, '-J', r_dir, '-F', os.path.join(target, 'resources.ap_'),
            '--extra-packages', ':'.join(sorted(set(packages)) + EXTRA_PACKAGES)]
    subprocess.run(cmd, check=True)

    native = os.path.join(target, 'native')
    os.makedirs(native, exist_ok=True)
    subprocess.run(['gcc', '-shared', '-fPIC', '-O2',
                    '-I', os.path.join(java_home, 'include'), '-I', os.path.join(java_home, 'include', 'linux'),
                    '-o', os.path.join(native, 'libkeys.so'), os.path.join(base, 'src/main/cpp/keys.c')], check=True)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=com.valrito.lite\n')


main()
