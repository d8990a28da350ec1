#!/usr/bin/env bash
# Stand-in for the terminal server, not the real one: listens on localhost at the port given
# (default 4789), prints each connection's opening line, and echoes back everything else that it
# receives, as a remote system echoes typed commands. Debian's socat does the serving.
command -v socat >/dev/null || { apt-get update && apt-get install -y socat; }
exec socat TCP-LISTEN:"${1:-4789}",bind=localhost,reuseaddr,fork SYSTEM:'read -r line; echo "opening line: $line" >&2; cat'
