#!/bin/bash
# Starts the stand-ins on the sample page: StubServer (stand-in for the application server) on
# 127.0.0.1:$PORT serving stubs/site and answering data requests from stubs/replies.txt, then
# StubBrowser (stand-in for the browser) on http://127.0.0.1:$PORT/sample.html. Standard input
# goes to the browser as page-script lines. The server stops when the browser exits.
# Settings: PORT (default 8765); NETSCAPE=1 or the flag --netscape for the Netscape Navigator
# browser value; PAGE (default sample.html); REPLIES (default stubs/replies.txt).
set -e
cd "$(dirname "$0")/.."
PORT=${PORT:-8765}
PAGE=${PAGE:-sample.html}
REPLIES=${REPLIES:-stubs/replies.txt}
NS=
if [ "$1" = "--netscape" ] || [ -n "$NETSCAPE" ]; then NS=--netscape; fi

# build if needed: no classes yet, or a source newer than them
if [ ! -f target/classes/StubBrowser.class ] ||
   [ -n "$(find src/main/java stubs -name '*.java' -newer target/classes/StubBrowser.class | head -1)" ]; then
	mvn -q -B compile
fi

java -cp target/classes StubServer "$PORT" stubs/site "$REPLIES" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 50); do
	(echo >/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
	sleep 0.1
done

RUN=
if [ -z "$DISPLAY" ]; then RUN="xvfb-run -a"; fi
$RUN java --limit-modules java.se -cp target/classes StubBrowser $NS "http://127.0.0.1:$PORT/$PAGE"
