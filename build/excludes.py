# Rewrites the pom's list of left-out files: every .java under src/main/java not in the list of compiling files (argv[1]).
# A folder none of whose files compile is left out whole.
import os, sys
ok = set(l.strip() for l in open(sys.argv[1]) if l.strip())
root = 'src/main/java'
out = []
for d, subdirs, files in sorted(os.walk(root)):
    subdirs.sort()
    java = sorted(f for f in files if f.endswith('.java'))
    if not java: continue
    paths = [os.path.join(d, f) for f in java]
    bad = [p for p in paths if p not in ok]
    rel = os.path.relpath(d, root)
    if bad and len(bad) == len(paths):
        out.append(rel + '/*.java')
    else:
        out += [os.path.relpath(p, root) for p in bad]
import re
lines = ''.join('            <exclude>%s</exclude>\n' % o for o in out)
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- left out: begin -->\n).*?(\s*<!-- left out: end -->)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(len(out), 'entries left out')
