#!/usr/bin/env bash
# Starts the back-end server stand-in (stubs/server) on 127.0.0.1:80, runs the given command,
# then stops the server, whatever the command's outcome. The command's exit code is kept.
cd "$(dirname "$0")/.."
mkdir -p target/server
javac -nowarn -encoding UTF-8 -d target/server stubs/server/*.java || exit 1
java -cp target/server Server > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break
  kill -0 $SERVER 2>/dev/null || { cat target/server.log; exit 1; }
  sleep 0.2
done
"$@"
