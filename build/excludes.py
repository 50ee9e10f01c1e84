# Prints the <exclude> lines for the pom: every .java under src/main/java not in the list of compiling files (argv[1]).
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
for o in out:
    print('            <exclude>%s</exclude>' % o)
