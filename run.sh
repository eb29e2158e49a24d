#!/bin/bash
# Builds the project and runs its bundles in the Eclipse IDE (host/).
# Usage: ./run.sh [--no-build] [more Eclipse arguments, e.g. -console]
set -e
root=$(cd "$(dirname "$0")" && pwd)
cd "$root"
if [ "$1" = --no-build ]; then shift; else mvn -q -DskipTests install; fi
mkdir -p host/target/conf
{ host/bundles.sh
  echo osgi.bundles.defaultStartLevel=4
  echo eclipse.application=org.eclipse.ui.ide.workbench
} > host/target/conf/config.ini
exec java -Dosgi.configuration.area="$root/host/target/conf" -Dosgi.install.area="$root/host/install" \
  -jar "$(ls host/target/bundles/org.eclipse.osgi-*.jar)" -clean -consoleLog -data "$root/host/target/workspace" "$@"
