#!/usr/bin/env python3
"""The Android resource step of the Maven build (run in generate-sources).

Maven puts no AAR on a class path and merges no resources, so this script:
  1. unpacks each AAR's classes (classes.jar and libs/*.jar) into target/classes,
     or target/test-classes for test-only AARs;
  2. copies each AAR's res/ and rewrites what Debian's aapt (v1, API 29) refuses;
  3. runs aapt once over the app's res and every library's res, which makes R for the
     app and for every library package, and target/resources.ap_;
  4. writes Robolectric's com/android/tools/test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
base = os.path.abspath(sys.argv[1])
target = os.path.join(base, 'target')
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
gen = os.path.join(target, 'generated-sources/r')
work = os.path.join(target, 'aar-res')


def api29_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r'android:attr/(\w+)', out))


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                jar = os.path.join(work, os.path.basename(aar) + '.' + os.path.basename(name))
                with open(jar, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if (entry.endswith('.class') and not entry.startswith('META-INF/')) or entry.endswith('.kotlin_module'):
                            j.extract(entry, dest)


def rewrite_values(text, attrs, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[m.group(1)] = m.group(2)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)

    def styleable(m):
        seen, lines = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*?\bname="([^"]+)"', line)
            if a:
                name = a.group(1)
                if name in seen and line.strip().endswith('/>'):
                    continue
                seen.add(name)
                if name.startswith('android:'):
                    if name[8:] not in attrs:
                        continue
                    line = re.sub(r'\s+format="[^"]*"', '', line)
            lines.append(line)
        return '\n'.join(lines)
    text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in attrs else '', text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>',
                  lambda m: m.group(0) if m.group(1) in attrs else '', text)
    return text


def rewrite_xml(text, attrs, layout):
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in attrs else '', text)
    if layout:
        text = text.replace('"@id/', '"@+id/')
    return text


def copy_res(src, dest, attrs, macros):
    for folder in sorted(os.listdir(src)):
        v = re.search(r'-v(\d+)(-|$)', folder)
        if v and int(v.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dest, folder, name)
            if not name.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if folder.startswith('values'):
                text = rewrite_values(text, attrs, macros)
            else:
                text = rewrite_xml(text, attrs, folder.startswith('layout'))
            with open(out, 'w', encoding='utf-8') as f:
                f.write(text)


def expand_macros(dirs, macros):
    for d in dirs:
        for root, _, files in os.walk(d):
            for name in files:
                if not name.endswith('.xml'):
                    continue
                path = os.path.join(root, name)
                with open(path, encoding='utf-8') as f:
                    text = f.read()
                new = text
                for _ in range(10):
                    new2 = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], new)
                    if new2 == new:
                        break
                    new = new2
                if new != text:
                    with open(path, 'w', encoding='utf-8') as f:
                        f.write(new)


def main():
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(work)
    os.makedirs(gen)
    attrs = api29_attrs()
    macros, res_dirs, packages = {}, [], []
    main_aars = sorted(os.listdir(os.path.join(target, 'aars')))
    test_aars = [a for a in sorted(os.listdir(os.path.join(target, 'test-aars'))) if a not in main_aars]
    for aars, folder, dest in ((main_aars, 'aars', 'classes'), (test_aars, 'test-aars', 'test-classes')):
        for aar in aars:
            path = os.path.join(target, folder, aar)
            unpack_classes(path, os.path.join(target, dest))
            if dest != 'classes':
                continue
            lib = os.path.join(work, aar[:-4])
            with zipfile.ZipFile(path) as z:
                z.extractall(lib)
            with open(os.path.join(lib, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
            if os.path.isdir(os.path.join(lib, 'res')) and os.listdir(os.path.join(lib, 'res')):
                copy_res(os.path.join(lib, 'res'), os.path.join(lib, 'res-aapt'), attrs, macros)
                res_dirs.append(os.path.join(lib, 'res-aapt'))
    expand_macros(res_dirs, macros)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
           '-S', os.path.join(base, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-J', gen, '-F', os.path.join(target, 'resources.ap_'), '--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    for root, _, files in os.walk(gen):
        if 'R.java' in files:
            path = os.path.join(root, 'R.java')
            with open(path, encoding='utf-8') as f:
                text = f.read()
            m = re.search(r'public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);', text)
            if m and 'ColorStateListItem_android_lStar' not in text:
                text = text.replace(m.group(0), m.group(0) + '\n    public static %sint ColorStateListItem_android_lStar = %s;' % (m.group(1) or '', m.group(2)))
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(text)
    props = os.path.join(target, 'test-classes/com/android/tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.garsarex.forwarder\n'
                % (manifest, os.path.join(target, 'resources.ap_')))


main()
