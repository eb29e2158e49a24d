#!/bin/bash
# Prints config.ini's osgi.bundles line: every jar with a Bundle-SymbolicName in host/target/bundles (the Eclipse IDE
# host, built by host/pom.xml) and in the other reactor modules' target/ (the project's own bundles), with the start
# levels the IDE needs. Used by run.sh; the test harness can use it too.
root=$(cd "$(dirname "$0")/.." && pwd)
list=
for jar in "$root"/host/target/bundles/*.jar "$root"/*/target/*.jar; do
  bsn=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed ':a;N;$!ba;s/\n //g' |
        sed -n 's/^Bundle-SymbolicName: *\([^; ]*\).*/\1/p')
  case $bsn in
    ''|org.eclipse.osgi) continue ;;
    org.eclipse.core.runtime) jar+=@start ;;
    org.apache.felix.scr|org.eclipse.equinox.event|org.eclipse.equinox.common) jar+=@2:start ;;
  esac
  list+=${list:+,}reference\\:file\\:$jar
done
echo "osgi.bundles=$list"
