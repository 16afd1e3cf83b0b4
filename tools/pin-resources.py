#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml from R.java: every resource that res/ (and the
library res folders named as arguments) defines is pinned to its id in R.java, so that aapt's table
matches the first commit's R class. Run from the project root after adding resources:
    python3 tools/pin-resources.py target/aar/circleimageview/res
"""
import os
import re
import sys

ROOT = 'src/main'
R_JAVA = ROOT + '/java/com/jalmevik/teamie/R.java'
RES = ROOT + '/res'
GENERATED = ('public.xml', 'ids.xml')

ids = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

defined = set()
used_ids = set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'integer': 'integer',
              'bool': 'bool', 'plurals': 'plurals', 'drawable': 'drawable'}
for res in [RES] + sys.argv[1:]:
    for folder in sorted(os.listdir(res)):
        base = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            text = open(path, encoding='utf-8', errors='ignore').read() if name.endswith('.xml') else ''
            used_ids.update(re.findall(r'@\+?id/(\w+)', text))
            if base != 'values':
                defined.add((base, name.split('.')[0]))
            elif name not in GENERATED:
                for tag, attrs in re.findall(r'<([\w-]+)\s+([^>]*)>', text):
                    m = re.search(r'name="([^"]+)"', attrs)
                    t = re.search(r'type="(\w+)"', attrs)
                    if tag == 'item' and t and m:
                        defined.add((t.group(1), m.group(1)))
                    elif tag in VALUE_TAGS and m and ':' not in m.group(1):
                        defined.add((VALUE_TAGS[tag], m.group(1).replace('.', '_')))

declared_ids = sorted(i for i in used_ids if i in ids.get('id', {}))
defined.update(('id', i) for i in declared_ids)
missing = sorted(k + '/' + n for k, n in defined if n not in ids.get(k, {}))
if missing:
    sys.exit('not in R.java: ' + ', '.join(missing))

values = os.path.join(RES, 'values')
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in declared_ids:
        out.write('    <item name="%s" type="id" />\n' % i)
    out.write('</resources>\n')
with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/pin-resources.py from R.java. -->\n<resources>\n')
    for k, n in sorted(defined, key=lambda e: ids[e[0]][e[1]]):
        out.write('    <public type="%s" name="%s" id="%s" />\n' % (k, n, ids[k][n]))
    out.write('</resources>\n')
