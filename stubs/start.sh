#!/bin/bash
# Starts the update and feedback service stand-in on loopback, then the program with the OS X
# stand-ins. Host events are typed on this console: about, preferences, quit, open <path>, reopen.
# SERVICE_PORT (8765) and LATEST_VERSION (1.5), the version the service announces, may be set.
set -e
cd "$(dirname "$0")/.."
port=${SERVICE_PORT:-8765}
[ -f 002_lum/target/classpath.txt ] || mvn -B -q package -DskipTests
java -cp stubs/target/classes stubs.service.UpdateService "$port" "${LATEST_VERSION:-1.5}" \
	"http://127.0.0.1:$port/download" 002_lum/target/feedback.txt &
trap "kill $!" EXIT
display=""
[ -n "$DISPLAY" ] || display="xvfb-run -a"
# Web pages open in the browser stand-in.
export XDG_DATA_DIRS="$PWD/stubs/xdg:${XDG_DATA_DIRS:-/usr/local/share:/usr/share}"
PATH="$PWD/stubs/bin:$PATH" $display stubs/desktop.sh java -Dcom.dalvara.base.util.net.NetworkHandler.serverUrl=http://127.0.0.1:$port \
	-cp "002_lum/target/Lock-UnMatic.app/Contents/Java/classes:$(cat 002_lum/target/classpath.txt)" "$@" \
	com.dalvara.lum.MacStarter
