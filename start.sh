#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric: runs the stand-in HR server (stubs/server) on
# PORT (default 18100), launches the manifest's launcher activity pointed at it, follows the
# activity it starts, and writes the screen reached to target/start.png (or -Dstart.png=FILE).
# Further arguments go to Maven.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-18100}
LOG=$(mktemp)
mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args="$PORT" > "$LOG" 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 1 240); do
    (echo > /dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
    kill -0 $SERVER 2>/dev/null || { cat "$LOG"; exit 1; }
    sleep 0.5
done
mvn -q test -Dtest=StartApp -Dtest.includes=com/valrito/lite/StartApp.kt -Dtest.port=$PORT \
    -Dsurefire.failIfNoSpecifiedTests=false "$@"
