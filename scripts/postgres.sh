#!/usr/bin/env bash
# Starts Debian's PostgreSQL on 127.0.0.1:12355 (postgres/postgres, password auth) unless one listens there.
# The data folder is .pgdata in the checkout; the program creates its role, database and tables itself: it creates
# the role when the login fails with "role does not exist", which PostgreSQL reports only without a password check,
# so the other roles are trusted on loopback.
set -e
cd "$(dirname "$0")/.."
PORTA=12355
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
# Backup and restore run psql/bin/pg_dump and pg_restore from the working folder (the .exe files beside the program on Windows).
mkdir -p psql/bin && ln -sf "$BIN/pg_dump" "$BIN/pg_restore" psql/bin/
if pg_isready -q -h 127.0.0.1 -p $PORTA; then exit 0; fi
DADOS="$PWD/.pgdata"
COMO=""
if [ "$(id -u)" = 0 ]; then
    COMO="runuser -u postgres --"
    # The server may not run as root: when user postgres can't reach the checkout, the data goes to /tmp.
    $COMO test -x "$PWD" || DADOS=/tmp/sgaip-pgdata
fi
if [ ! -f "$DADOS/PG_VERSION" ]; then
    mkdir -p "$DADOS"
    [ -n "$COMO" ] && chown postgres "$DADOS"
    echo postgres > /tmp/pgsenha.$$
    chmod 644 /tmp/pgsenha.$$
    $COMO "$BIN/initdb" -D "$DADOS" -U postgres --pwfile=/tmp/pgsenha.$$ -A scram-sha-256 -E UTF8 > /dev/null
    rm -f /tmp/pgsenha.$$
    printf 'local all all trust\nhost all postgres 127.0.0.1/32 scram-sha-256\nhost all postgres ::1/128 scram-sha-256\nhost all all 127.0.0.1/32 trust\nhost all all ::1/128 trust\n' > "$DADOS/pg_hba.conf"
fi
$COMO "$BIN/pg_ctl" -D "$DADOS" -l "$DADOS/log" -o "-p $PORTA -h localhost -k /tmp" -w start > /dev/null
