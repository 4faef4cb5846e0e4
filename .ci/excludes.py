#!/usr/bin/env python3
"""Computes the build's exclusion list: the first-commit files that don't compile yet.

Run from the project's root after `mvn -q install -DskipTests -pl third`:
    python3 .ci/excludes.py [--write]
It compiles src/main/java and stubs/ with javac and no source path, drops each first-commit file that has
an error, and repeats until the rest compiles, so the included set is closed under references.
A file added since the first commit that has an error is dropped too, but printed (and listed in target/broken.txt),
and the script exits 1: such a file must be mended before it is committed; it is never written into the list.
With --write, the list goes into server/pom.xml between the excludes markers.
"""
import os, re, subprocess, sys, tempfile

ROOTS = ('src/main/java', 'stubs')
tmp = tempfile.mkdtemp(prefix='excludes')


def git(*args):
    return subprocess.run(['git'] + list(args), check=True, capture_output=True, text=True).stdout


def classpath():
    out = os.path.abspath(os.path.join(tmp, 'cp.txt'))
    subprocess.run(['mvn', '-q', '-B', '-pl', 'server', 'dependency:build-classpath',
                    '-Dmdep.outputFile=' + out], check=True)
    return open(out).read().strip()


def main():
    first = git('rev-list', '--max-parents=0', 'HEAD').split()[-1]
    original = set(n.replace('src/main/java/src/', 'src/main/java/')
                   for n in git('ls-tree', '-r', '--name-only', first).split('\n') if n.endswith('.java'))
    sources = [os.path.join(d, f) for top in ROOTS for d, _, fs in os.walk(top) for f in fs if f.endswith('.java')]
    cp = classpath()
    excluded, broken, why = set(), set(), {}
    while True:
        todo = [s for s in sources if s not in excluded and s not in broken]
        open(tmp + '/srcs.txt', 'w').write('\n'.join(todo) + '\n')
        res = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-Xmaxerrs', '1000000',
                              '-XDshould-stop.ifError=FLOW', '-sourcepath', '', '-cp', cp, '-d', tmp + '/classes',
                              '@' + tmp + '/srcs.txt'], capture_output=True, text=True, errors='replace')
        bad = set(re.findall(r'^(\S+\.java):\d+: error', res.stdout + res.stderr, re.M))
        for m in re.finditer(r'^(\S+\.java):\d+: error: (.*)\n(?:.*\n.*\n\s*symbol:\s*(.*)\n)?', res.stderr, re.M):
            why.setdefault(m.group(1), set()).add((m.group(3) or m.group(2)).strip())
        if not bad:
            break
        for f in bad:
            if f in original:
                excluded.add(f)
            else:
                broken.add(f)
                print('added file does not compile:', f)
                print('\n'.join(l for l in res.stderr.split('\n') if l.startswith(f))[:3000])
    out = excluded | broken
    os.makedirs('target', exist_ok=True)
    open('target/broken.txt', 'w').write(''.join(f + '\n' for f in sorted(broken)))
    # each left-out file with what its compile named: a missing class or member, or a left-out file's type
    open('target/excluded.txt', 'w').write(''.join('%s\t%s\n' % (f, '; '.join(sorted(why.get(f, ()))[:4]))
                                                  for f in sorted(excluded)))
    rel = sorted(f.split('/', 3)[3] for f in excluded)
    kept = set(f[len('src/main/java/'):] for f in sources if f.startswith('src/main/java/') and f not in out)
    stubs = set(f[len('stubs/'):] for f in sources if f.startswith('stubs/') and f not in out)
    # a folder whose files are all excluded, and which holds nothing else, is named once as dir/**
    dirs = {}
    for f in rel:
        parts = f.split('/')
        for i in range(1, len(parts)):
            d = '/'.join(parts[:i])
            dirs[d] = not any(k.startswith(d + '/') for k in kept | stubs)
    lines, covered = [], set()
    for f in rel:
        parts = f.split('/')
        top = next(('/'.join(parts[:i]) for i in range(1, len(parts)) if dirs['/'.join(parts[:i])]), None)
        entry = top + '/**' if top else f
        if entry not in covered:
            covered.add(entry)
            lines.append(entry)
    print('%d of %d first-commit files compile; %d excluded; %d added files broken'
          % (len(original) - len(excluded), len(original), len(excluded), len(broken)))
    if '--write' in sys.argv:
        pom = open('server/pom.xml').read()
        body = ''.join('                        <exclude>%s</exclude>\n' % l for l in lines)
        pom = re.sub(r'(<!-- excludes:start -->\n).*?(\s*<!-- excludes:end -->)',
                     lambda m: m.group(1) + body.rstrip('\n') + m.group(2), pom, flags=re.S)
        open('server/pom.xml', 'w').write(pom)
    return 1 if broken else 0


if __name__ == '__main__':
    sys.exit(main())
