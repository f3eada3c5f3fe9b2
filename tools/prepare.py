#!/usr/bin/env python3
"""Maven's generate-sources step (see pom.xml and README.md).

1. Unpacks every AAR that Maven resolved: classes.jar and libs/*.jar into <build>/classes (test-only AARs into
   <build>/test-classes), so that kotlinc, javac and surefire see them.
2. Runs one aapt v1 pass over src/main/res and every AAR's res/ (copies rewritten for aapt v1), making
   com.pridavo.oneplay.R, each library's own R class and <build>/resources.apk, and points Robolectric at them.
3. Links the source files chosen by the source lists (paths relative to src/main/java; a folder means everything under
   it, `!path` removes what an earlier line chose, `#` starts a comment) into <build>/linked-sources.

The tests compiled are chosen the same way by the test lists (paths relative to src/test/kotlin), linked into
<build>/linked-tests.

usage: prepare.py BUILD_DIR LIST[,LIST...] TEST_LIST[,TEST_LIST...]
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.getcwd()
BUILD = os.path.abspath(sys.argv[1])
LISTS = [l for l in sys.argv[2].split(',') if l]
TEST_LISTS = [l for l in sys.argv[3].split(',') if l] if len(sys.argv) > 3 else []
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src/main/res')
APP_PACKAGE = 'com.pridavo.oneplay'


def read_classpath(name):
    path = os.path.join(BUILD, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def unpack_aars(aars):
    unpacked = {}
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(BUILD, 'aars', name)
        if not os.path.exists(out + '.done'):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            open(out + '.done', 'w').close()
        unpacked[name] = out
    return unpacked


def extract_classes(aar_dirs, target):
    stamp = os.path.join(target, '.aar-classes')
    key = '\n'.join(sorted(aar_dirs))
    if os.path.exists(stamp) and open(stamp).read() == key:
        return
    os.makedirs(target, exist_ok=True)
    for d in aar_dirs:
        jars = [os.path.join(d, 'classes.jar')]
        libs = os.path.join(d, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('/') or entry.endswith('module-info.class') or entry.startswith('META-INF/MANIFEST'):
                        continue
                    dest = os.path.join(target, entry)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    with open(dest, 'wb') as f:
                        f.write(z.read(entry))
    open(stamp, 'w').write(key)


# ---- aapt v1 rewrites of the libraries' res trees ----

SYSTEM_COLOR = re.compile(r'@android:color/system_[a-z_0-9]+')
LSTAR_ATTR = re.compile(r'\s+android:lStar="[^"]*"')


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">\s*(-?[0-9.]+%)\s*</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)

    def styleable(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*?\bname="([^"]+)"', line)
            if a and line.strip().endswith('/>'):
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
                if a.group(1).startswith('android:'):
                    line = re.sub(r'\s+format="[^"]*"', '', line)
            out.append(line)
        return '\n'.join(out)

    return re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)


def copy_library_res(name, src, dest):
    macros = {}
    for root, _, files in os.walk(src):
        for f in files:
            if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(os.path.join(root, f)).read(), re.S):
                    macros[m.group(1)] = m.group(2).strip()
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        folder = os.path.basename(root)
        os.makedirs(os.path.join(dest, rel), exist_ok=True)
        for f in files:
            path, out = os.path.join(root, f), os.path.join(dest, rel, f)
            if not f.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
            text = SYSTEM_COLOR.sub('#FF808080', text)
            text = LSTAR_ATTR.sub('', text)
            if folder.startswith('values'):
                text = rewrite_values(text)
            elif folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(text)


def tree_digest(paths):
    h = hashlib.sha1()
    for base in paths:
        if os.path.isfile(base):
            h.update(base.encode() + open(base, 'rb').read())
            continue
        for root, dirs, files in os.walk(base):
            dirs.sort()
            for f in sorted(files):
                p = os.path.join(root, f)
                h.update(p.encode() + str(os.path.getmtime(p)).encode() + str(os.path.getsize(p)).encode())
    return h.hexdigest()


def parse_symbols(path):
    """R.txt -> {(type, name): (javatype, value)} in file order."""
    symbols = {}
    for line in open(path):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def library_package(aar_dir):
    m = re.search(r'package="([^"]+)"', open(os.path.join(aar_dir, 'AndroidManifest.xml')).read())
    return m.group(1) if m else None


def styleable_fix(app, lib, name):
    """The app's styleable `name`, with any android: attribute that only the library's copy holds put back (sorted)."""
    kind, value = app[('styleable', name)]
    ids = [int(v.strip(), 16) for v in value.strip('{} ').split(',') if v.strip()]
    by_index = {}
    for (t, n), (k, v) in app.items():
        if t == 'styleable' and k == 'int' and n.startswith(name + '_'):
            by_index[int(v)] = n
    attrs = [(ids[i], by_index.get(i)) for i in range(len(ids))]
    lib_ids = [int(v.strip(), 16) for v in lib[('styleable', name)][1].strip('{} ').split(',') if v.strip()]
    lib_names = {int(v): n for (t, n), (k, v) in lib.items()
                 if t == 'styleable' and k == 'int' and n.startswith(name + '_')}
    for i, attr_id in enumerate(lib_ids):
        if attr_id >> 24 == 1 and attr_id not in ids:
            attrs.append((attr_id, lib_names.get(i)))
    attrs.sort()
    fields = {name: ('int[]', '{ ' + ', '.join('0x%08x' % a for a, _ in attrs) + ' }')}
    for i, (_, n) in enumerate(attrs):
        if n:
            fields[n] = ('int', str(i))
    return fields


def write_library_r(packages, app, out_dir):
    for package, lib in sorted(packages.items()):
        classes = {}
        fixed = {}
        for (t, n) in lib:
            if t == 'styleable' and lib[(t, n)][0] == 'int[]' and (t, n) in app:
                fixed.update(styleable_fix(app, lib, n))
        for (t, n) in lib:
            if t == 'styleable' and n in fixed:
                classes.setdefault(t, {})[n] = fixed[n]
            elif (t, n) in app:
                classes.setdefault(t, {})[n] = app[(t, n)]
        lines = ['package %s;' % package, '', 'public final class R {']
        for t in sorted(classes):
            lines.append('  public static final class %s {' % t)
            for n, (k, v) in classes[t].items():
                v = v if k == 'int' else 'new int[] ' + v
                lines.append('    public static %s %s = %s;' % (k, n, v))
            lines.append('  }')
        lines.append('}')
        path = os.path.join(out_dir, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'w').write('\n'.join(lines) + '\n')


def run_aapt(aar_dirs):
    os.makedirs(APP_RES, exist_ok=True)
    res_dirs, asset_dirs, symbol_files = [], [], []
    for name, d in sorted(aar_dirs.items()):
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            dest = os.path.join(BUILD, 'res', name)
            if not os.path.exists(dest + '.done'):
                shutil.rmtree(dest, ignore_errors=True)
                copy_library_res(name, os.path.join(d, 'res'), dest)
                open(dest + '.done', 'w').close()
            res_dirs.append(dest)
        if os.path.isdir(os.path.join(d, 'assets')):
            asset_dirs.append(os.path.join(d, 'assets'))
        if os.path.exists(os.path.join(d, 'R.txt')) and os.path.getsize(os.path.join(d, 'R.txt')):
            symbol_files.append(d)
    gen = os.path.join(BUILD, 'generated-sources', 'r')
    apk = os.path.join(BUILD, 'resources.apk')
    stamp = os.path.join(BUILD, 'aapt.stamp')
    digest = tree_digest([APP_RES, MANIFEST, os.path.join(ROOT, 'src/main/assets')] + res_dirs)
    if os.path.exists(stamp) and open(stamp).read() == digest and os.path.exists(apk):
        return
    assets = os.path.join(BUILD, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for a in asset_dirs + [os.path.join(ROOT, 'src/main/assets')]:
        if os.path.isdir(a):
            shutil.copytree(a, assets, dirs_exist_ok=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    symbols = os.path.join(BUILD, 'r-txt')
    os.makedirs(symbols, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-A', assets, '-J', gen, '--output-text-symbols', symbols, '-F', apk, '-S', APP_RES]
    for d in res_dirs:
        cmd += ['-S', d]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')
    packages = {}
    for d in symbol_files:
        package = library_package(d)
        if package and package != APP_PACKAGE:
            packages.setdefault(package, {}).update(parse_symbols(os.path.join(d, 'R.txt')))
    write_library_r(packages, parse_symbols(os.path.join(symbols, 'R.txt')), gen)
    open(stamp, 'w').write(digest)


def link_sources(lists, src, out):
    chosen = []
    for lst in lists:
        for line in open(os.path.join(ROOT, lst)):
            line = line.split('#', 1)[0].strip()
            if not line:
                continue
            remove = line.startswith('!')
            path = os.path.join(src, line.lstrip('!').strip())
            files = [path] if os.path.isfile(path) else [
                os.path.join(r, f) for r, _, fs in os.walk(path) for f in fs if f.endswith(('.kt', '.java'))]
            if not files:
                sys.exit('source list %s: nothing at %s' % (lst, line))
            if remove:
                chosen = [f for f in chosen if f not in set(files)]
            else:
                chosen += [f for f in files if f not in chosen]
    shutil.rmtree(out, ignore_errors=True)
    for f in chosen:
        dest = os.path.join(out, os.path.relpath(f, src))
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        os.symlink(f, dest)
    os.makedirs(out, exist_ok=True)


def robolectric_config():
    path = os.path.join(BUILD, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                          'android_custom_package=%s\n' % (MANIFEST, os.path.join(BUILD, 'resources.apk'),
                                                         os.path.join(BUILD, 'assets'), APP_PACKAGE))


def main():
    main_aars = read_classpath('aar-main.txt')
    test_aars = [a for a in read_classpath('aar-test.txt') if a not in main_aars]
    unpacked = unpack_aars(main_aars + test_aars)
    names = lambda aars: [unpacked[os.path.basename(a)[:-4]] for a in aars]
    extract_classes(names(main_aars), os.path.join(BUILD, 'classes'))
    extract_classes(names(test_aars), os.path.join(BUILD, 'test-classes'))
    run_aapt({os.path.basename(a)[:-4]: unpacked[os.path.basename(a)[:-4]] for a in main_aars})
    link_sources(LISTS, os.path.join(ROOT, 'src/main/java'), os.path.join(BUILD, 'linked-sources'))
    link_sources(TEST_LISTS, os.path.join(ROOT, 'src/test/kotlin'), os.path.join(BUILD, 'linked-tests'))
    robolectric_config()


if __name__ == '__main__':
    main()
