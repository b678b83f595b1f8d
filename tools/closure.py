#!/usr/bin/env python3
"""Resolve the transitive closure of Android deps Gradle-style (highest version wins, pins override),
reading POMs from ~/.m2 (fetching missing ones with `mvn dependency:get`).
Usage: closure.py roots.txt [pins.txt]  (lines g:a:v; a pinned version 'none' leaves g:a out)  -> prints g:a:v:packaging, one per line."""
import os, re, subprocess, sys, xml.etree.ElementTree as ET
M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"
def vkey(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        out.append((1, int(p), "") if p.isdigit() else (0, 0, p))
    # release > prerelease: append marker
    return (out, 0 if re.search(r"alpha|beta|rc", v) else 1)
def pom_path(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
def get_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(["mvn", "-q", "-B", "-U", "org.apache.maven.plugins:maven-dependency-plugin:3.6.1:get",
                        "-Dtransitive=false", f"-Dartifact={g}:{a}:{v}:pom"], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL, cwd="/")
    if not os.path.exists(p):
        sys.exit(f"cannot fetch POM {g}:{a}:{v}")
    root = ET.parse(p).getroot()
    def t(e, n):
        x = e.find(NS + n); return x.text.strip() if x is not None and x.text else None
    props = {}
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe: props[c.tag.replace(NS, "")] = (c.text or "").strip()
    props["project.version"] = v
    def interp(s):
        return re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    pkg = t(root, "packaging") or "jar"
    deps = []
    de = root.find(NS + "dependencies")
    if de is not None:
        for d in de.findall(NS + "dependency"):
            scope = t(d, "scope") or "compile"
            if scope not in ("compile", "runtime") or (t(d, "optional") == "true"):
                continue
            dv = interp(t(d, "version")) or ""
            dv = dv.strip("[]()").split(",")[0]
            if not dv or "$" in dv:
                print(f"warning: {g}:{a}:{v} names {t(d,'groupId')}:{t(d,'artifactId')} without a usable version: skipped", file=sys.stderr)
                continue
            deps.append((interp(t(d, "groupId")), interp(t(d, "artifactId")), dv))
    return pkg, deps
def main():
    roots = [l.strip() for l in open(sys.argv[1]) if l.strip() and not l.startswith("#")]
    pins = {}
    if len(sys.argv) > 2:
        for l in open(sys.argv[2]):
            l = l.strip()
            if l and not l.startswith("#"):
                g, a, v = l.split(":"); pins[(g, a)] = v
    chosen = {}
    changed = True
    while changed:  # iterate until the highest-version choice is stable
        changed = False
        want = {}
        queue = [tuple(r.split(":")) for r in roots]
        seen = set()
        while queue:
            g, a, v = queue.pop(0)
            if (g, a) in pins: v = pins[(g, a)]
            if v == "none": continue  # pinned out: not served, or replaced by its AndroidX successor
            if (g, a) not in want or vkey(v) > vkey(want[(g, a)]):
                want[(g, a)] = v
            v = chosen.get((g, a), want[(g, a)])
            if (g, a, v) in seen: continue
            seen.add((g, a, v))
            _, deps = get_pom(g, a, v)
            queue.extend(deps)
        if want != chosen:
            chosen = want; changed = True
    # topological order, dependents first (so the -S / class path order lets a library override its deps)
    order, state = [], {}
    def visit(ga):
        if state.get(ga): return
        state[ga] = 1
        if chosen[ga] == "none": return
        for dg, da, _ in get_pom(ga[0], ga[1], chosen[ga])[1]:
            if (dg, da) in chosen: visit((dg, da))
        order.append(ga)
    for r in roots:
        g, a, _ = r.split(":"); visit((g, a))
    for ga in sorted(chosen): visit(ga)
    for (g, a) in reversed(order):
        v = chosen[(g, a)]
        if v == "none": continue
        pkg, _ = get_pom(g, a, v)
        print(f"{g}:{a}:{v}:{pkg}")
main()
