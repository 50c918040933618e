#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml, which pins resource ids so that the generated R agrees
with the numeric ids of the first commit's R$*.java files (com/renravo/clipcut/R$drawable,
R$mipmap, R$raw, R$plurals, R$xml and mobi/alriro/lib/sticker/R$string).

Each name of those files that the build ships keeps its id. The other resources of the same types
get ids that none of those files uses, so no id of theirs ever names another resource; ids that
public.xml already gives them stay.
Run after `mvn -o generate-sources` (it reads the generated R for the names the build ships), then
run generate-sources again."""
import glob, os, re

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
java = os.path.join(root, 'src/main/java')
files = glob.glob(java + '/com/renravo/clipcut/R$*.java') + [java + '/mobi/alriro/lib/sticker/R$string.java']
given = {}  # type -> {name: id}
for f in files:
    rtype = re.search(r'R\$(\w+)\.java$', f).group(1)
    for name, value in re.findall(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)', open(f).read()):
        given.setdefault(rtype, {})[name] = int(value, 16)

r_java = os.path.join(root, 'target/generated-sources/r/com/briveno/clipcut/videomaker/videopro/clipping/R.java')
shipped, rtype = {}, None
for line in open(r_java):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        rtype = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=', line)
    if m and rtype in given:
        shipped.setdefault(rtype, []).append(m.group(1))

public_xml = os.path.join(root, 'src/main/res/values/public.xml')
kept = {}  # ids given earlier to the other names stay as they are
if os.path.exists(public_xml):
    for t, name, ident in re.findall(r'type="(\w+)" name="(\w+)" id="(0x[0-9a-f]+)"', open(public_xml).read()):
        kept[(t, name)] = int(ident, 16)

out = ['<?xml version="1.0" encoding="utf-8"?>',
       '<!-- Written by build/public-ids.py: keeps the ids of the R$*.java files. -->', '<resources>']
for rtype in sorted(shipped):
    ids = given[rtype]
    type_bits = next(iter(ids.values())) & 0xffff0000
    taken = {v & 0xffff for v in ids.values()}
    taken |= {v & 0xffff for (t, n), v in kept.items() if t == rtype and n in shipped[rtype] and n not in ids}
    free = (i for i in range(0x10000) if i not in taken)
    for name in sorted(shipped[rtype]):
        ident = ids.get(name) or kept.get((rtype, name)) or type_bits | next(free)
        out.append('    <public type="%s" name="%s" id="0x%08x" />' % (rtype, name, ident))
out.append('</resources>')
open(public_xml, 'w').write('\n'.join(out) + '\n')
