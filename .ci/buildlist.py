#!/usr/bin/env python3
"""Rewrites the build list (the <excludes> of maven-compiler-plugin in pom.xml): compiles app/util2/Clock2.kt with kotlinc,
then src/main/java, stubs/ and the generated R with javac, takes out every file with an error until the rest compiles,
and lists those files.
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
other = [f for f in find("stubs") if not f.startswith("stubs/host/")] + find(T + "/generated-sources/r")
pom = open("pom.xml").read()
kotlin_waits = "<exclude>app/util2/Clock2.kt</exclude>" in pom
out = tempfile.mkdtemp()
excl = set()
if not kotlin_waits:  # Clock2.kt first, with the Kotlin compiler the plugin uses; Java sees its classes
    kv, J = re.search(r"<kotlin.version>(.*?)<", pom).group(1), os.path.expanduser("~/.m2/repository/org/jetbrains/")
    kc = ["kotlin/kotlin-compiler/%s/*.jar" % kv, "kotlin/kotlin-stdlib/%s/*%s.jar" % (kv, kv), "kotlin/kotlin-script-runtime/%s/*.jar" % kv,
          "kotlin/kotlin-reflect/1.6.10/*.jar", "intellij/deps/trove4j/*/*.jar", "kotlinx/kotlinx-coroutines-core-jvm/1.5.0/*0.jar", "annotations/13.0/*.jar"]
    if not glob.glob(J + kc[0]):
        subprocess.run(["mvn", "-B", "-q", "dependency:resolve-plugins"], check=True, stdout=subprocess.DEVNULL)
    r = subprocess.run(["java", "-cp", ":".join(glob.glob(J + k)[0] for k in kc), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib",
                        "-no-reflect", "-nowarn", "-Xskip-metadata-version-check", "-jvm-target", "17", "-d", out + "/kt", "-cp", cp,
                        "src/main/java/app/util2/Clock2.kt", "src/main/java", "stubs", T + "/generated-sources/r"], capture_output=True, text=True)
    if r.returncode:
        sys.exit("Clock2.kt does not compile:\n" + r.stderr[-5000:])
    cp += ":" + out + "/kt"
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
if not kotlin_waits:  # the Java types Clock2 uses must be built too
    refs = set(re.findall(r"= Class\s+#\d+\s+// ([\w/]+)", subprocess.run(["javap", "-v"] + glob.glob(out + "/kt/app/util2/*.class"), capture_output=True, text=True).stdout))
    for n in sorted(e for e in excl if e[len("src/main/java/"):-5] in refs):
        print("warning: Clock2.kt uses " + n + ", which is not built")
names = sorted([e[len("src/main/java/"):] for e in excl] + (["app/util2/Clock2.kt"] if kotlin_waits else []))
body = "".join("            <exclude>%s</exclude>\n" % n for n in names)
pom = re.sub(r"(<excludes>\n).*?(          </excludes>)", lambda m: m.group(1) + body + m.group(2), open("pom.xml").read(), flags=re.S)  # read again: others may have edited it meanwhile
open("pom.xml", "w").write(pom)
subprocess.run(["rm", "-rf", out])
print("%d of %d files of src/main/java build; %d wait in the list" % (len(main) - len(excl), len(main), len(excl)))
