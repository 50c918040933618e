#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml, which pins resource ids so that the generated R agrees
with the numeric ids of the first commit's R$*.java files (com/renravo/clipcut/R$drawable,
R$mipmap, R$raw, R$plurals, R$xml and mobi/alriro/lib/sticker/R$string).

Each name of those files that the build ships keeps its id. The other resources of the same types
get ids that none of those files uses, and a type that aapt would number with the type byte of one
of those files (say bool on plurals' 0x0d) moves to a free byte, so no id of the files ever names
another resource. Ids that public.xml already gives stay.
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
reserved = {next(iter(ids.values())) >> 16 & 0xff for ids in given.values()}

r_java = os.path.join(root, 'target/generated-sources/r/com/briveno/clipcut/videomaker/videopro/clipping/R.java')
shipped, rtype = {}, None  # type -> {name: id} as the last aapt run numbered them
for line in open(r_java):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        rtype = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m and rtype != 'styleable':
        shipped.setdefault(rtype, {})[m.group(1)] = int(m.group(2), 16)

public_xml = os.path.join(root, 'src/main/res/values/public.xml')
kept = {}
if os.path.exists(public_xml):
    for t, name, ident in re.findall(r'type="(\w+)" name="(\w+)" id="(0x[0-9a-f]+)"', open(public_xml).read()):
        kept[(t, name)] = int(ident, 16)

# Drawables that aapt makes itself from inline <aapt:attr> parts have no file and can't be pinned.
drawable_files = {os.path.splitext(os.path.basename(f))[0] for f in glob.glob(root + '/src/main/res/drawable*/*')
                  + glob.glob(root + '/target/aar/x/*/res/drawable*/*')}

def pin(rtype, type_bits, taken, fixed):
    free = (i for i in range(0x10000) if i not in taken)
    return [(rtype, name, fixed.get(name) or kept.get((rtype, name)) or type_bits | next(free))
            for name in sorted(shipped[rtype])
            if rtype != 'drawable' or name in fixed or name in drawable_files]

used_bytes = {i >> 16 & 0xff for ids in shipped.values() for i in ids.values()} | reserved
pins = []
for rtype in sorted(shipped):
    names = shipped[rtype]
    kept_ids = {kept[(rtype, n)] for n in names if (rtype, n) in kept}
    if rtype in given:
        ids = given[rtype]
        taken = {v & 0xffff for v in ids.values()} | {v & 0xffff for v in kept_ids}
        pins += pin(rtype, next(iter(ids.values())) & 0xffff0000, taken, ids)
    elif kept_ids:
        pins += pin(rtype, next(iter(kept_ids)) & 0xffff0000, {v & 0xffff for v in kept_ids}, {})
    elif next(iter(names.values())) >> 16 & 0xff in reserved:
        byte = next(b for b in range(1, 0x100) if b not in used_bytes)
        used_bytes.add(byte)
        pins += [(rtype, n, 0x7f000000 | byte << 16 | v & 0xffff) for n, v in sorted(names.items())]

out = ['<?xml version="1.0" encoding="utf-8"?>',
       '<!-- Written by build/public-ids.py: keeps the ids of the R$*.java files. -->', '<resources>']
out += ['    <public type="%s" name="%s" id="0x%08x" />' % p for p in pins]
out.append('</resources>')
open(public_xml, 'w').write('\n'.join(out) + '\n')
