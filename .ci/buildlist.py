#!/usr/bin/env python3
"""Rewrites the build list (the <excludes> of maven-compiler-plugin in pom.xml): compiles src/main/java, stubs/ and
the generated R with javac, takes out every file with an error until the rest compiles, and lists those files.
Run from the checkout after `mvn -q generate-sources` (which writes R and unpacks the AARs); BUILD_DIR names the
build directory when it is not target (mvn -DbuildDir=...). Extra class path entries may follow as arguments."""
import fcntl, os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
lock = open("/tmp/buildlist.lock", "w")
fcntl.flock(lock, fcntl.LOCK_EX)
T = os.environ.get("BUILD_DIR", "target")
cpfile = T + "/cp.txt"
if not os.path.exists(cpfile):
    subprocess.run(["mvn", "-B", "-q", "-DbuildDir=" + os.path.abspath(T), "dependency:build-classpath", "-Dmdep.includeScope=compile",
                    "-Dmdep.outputFile=" + cpfile], check=True, stdout=subprocess.DEVNULL)
jars = [p for p in open(cpfile).read().strip().split(":") if p.endswith(".jar")]
extra = [p for p in sys.argv[1:]]  # e.g. the Kotlin classes' directory
import glob
cp = ":".join(glob.glob(T + "/aar/*/classes.jar") + glob.glob(T + "/aar/*/libs/*.jar") + extra + jars)
find = lambda d: subprocess.check_output(["find", d, "-name", "*.java"], text=True).split() if os.path.isdir(d) else []
main = sorted(find("src/main/java"))
other = find("stubs") + find(T + "/generated-sources/r")
pom = open("pom.xml").read()
kotlin_waits = "<exclude>app/util2/Clock2.kt</exclude>" in pom
out = tempfile.mkdtemp()
excl = set()
while True:
    with open(out + "/srcs", "w") as f:
        f.write("\n".join([s for s in main if s not in excl] + other))
    r = subprocess.run(["javac", "-nowarn", "-proc:none", "-Xmaxerrs", "100000", "-d", out, "-cp", cp, "@" + out + "/srcs"],
                       capture_output=True, text=True)
    if r.returncode == 0:
        break
    bad = set(re.findall(r"^(src/main/java/\S+?\.java):\d+: error", r.stderr, re.M)) - excl
    if not bad:
        sys.exit("errors outside src/main/java:\n" + r.stderr[-5000:])
    excl |= bad
names = sorted([e[len("src/main/java/"):] for e in excl] + (["app/util2/Clock2.kt"] if kotlin_waits else []))
body = "".join("            <exclude>%s</exclude>\n" % n for n in names)
pom = re.sub(r"(<excludes>\n).*?(          </excludes>)", lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
subprocess.run(["rm", "-rf", out])
print("%d of %d files of src/main/java build; %d wait in the list" % (len(main) - len(excl), len(main), len(excl)))
