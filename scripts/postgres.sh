#!/usr/bin/env bash
# Starts Debian's PostgreSQL on 127.0.0.1:12355 (postgres/postgres, password auth) unless one listens there.
# The data folder is .pgdata in the checkout; the program creates its role, database and tables itself.
set -e
cd "$(dirname "$0")/.."
PORTA=12355
if pg_isready -q -h 127.0.0.1 -p $PORTA; then exit 0; fi
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
DADOS="$PWD/.pgdata"
COMO=""
[ "$(id -u)" = 0 ] && COMO="runuser -u postgres --"
if [ ! -f "$DADOS/PG_VERSION" ]; then
    mkdir -p "$DADOS"
    [ -n "$COMO" ] && chown postgres "$DADOS"
    echo postgres > /tmp/pgsenha.$$
    chmod 644 /tmp/pgsenha.$$
    $COMO "$BIN/initdb" -D "$DADOS" -U postgres --pwfile=/tmp/pgsenha.$$ -A scram-sha-256 -E UTF8 > /dev/null
    rm -f /tmp/pgsenha.$$
fi
$COMO "$BIN/pg_ctl" -D "$DADOS" -l "$DADOS/log" -o "-p $PORTA -h 127.0.0.1 -k /tmp" -w start > /dev/null
