#!/bin/sh
# Usage: ./start.sh [FOLDER]   Builds the plug-in when needed and starts the e4 workbench on FOLDER.
# The program's data folder (database, settings, file-server folder) is $BRAMETIX_DATA, default ~/.brametix.
cd "$(dirname "$0")" || exit 1
FOLDER=""
[ -n "$1" ] && FOLDER=$(realpath "$1")
DATA=${BRAMETIX_DATA:-$HOME/.brametix}
mkdir -p "$DATA"
[ -f target/plugins/com.brametix.image-1.0.0.jar ] || mvn -B -q package -DskipTests || exit 1
cd target || exit 1
mkdir -p configuration
# the launcher finds the framework only by the p2 name org.eclipse.osgi_<version>.jar
for f in plugins/org.eclipse.osgi-*.jar; do cp -f "$f" "$(echo "$f" | sed 's/osgi-/osgi_/')"; done
{
  printf 'osgi.bundles='
  for j in plugins/*.jar; do
    case "$j" in */org.eclipse.osgi[-_]*|*/org.eclipse.equinox.launcher-*) continue;; esac
    unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || continue
    case "$j" in
      */org.apache.felix.scr-*|*/org.eclipse.equinox.common-*|*/org.eclipse.equinox.event-*) s='@2:start';;
      */org.eclipse.core.runtime-*) s='@start';;
      *) s='';;
    esac
    printf 'reference:file:%s%s,' "$(basename "$j")" "$s"
  done | sed 's/,$//'
  printf '\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.e4.ui.workbench.swt.E4Application\n'
} > configuration/config.ini
exec java $JAVA_OPTS -Dbrametix.data="$DATA" -Dbrametix.folder="$FOLDER" -jar plugins/org.eclipse.equinox.launcher-*.jar \
  -nosplash -configuration configuration -data "$DATA/workspace" -consoleLog \
  -applicationXMI com.brametix.image/Application.e4xmi -clearPersistedState
