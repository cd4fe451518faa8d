#!/usr/bin/env bash
# Starts what the program needs and the program: PostgreSQL on 127.0.0.1:12355 (scripts/postgres.sh),
# the MIP stand-in (stubs/mip/SimuladorMIP) on 127.0.0.1:12356 with login admin / password 123456,
# reading tag or remote codes from this terminal, and MIPEthernetApp. Closing the program ends the stand-in.
set -e
cd "$(dirname "$0")/.."
ls target/mipethernet-*.jar > /dev/null 2>&1 || mvn -q -B package -DskipTests
bash scripts/postgres.sh
JAR=$(ls target/mipethernet-*.jar)
CP="$JAR:$(ls target/lib/*.jar | grep -v '/javafx-' | tr '\n' ':')"
FX=$(ls target/lib/javafx-*-linux*.jar | tr '\n' ':')
exec 3<&0
java -cp "$JAR" mip.SimuladorMIP 12356 admin 123456 <&3 &
SIMULADOR=$!
trap 'kill $SIMULADOR 2> /dev/null' EXIT
java --module-path "$FX" --add-modules javafx.controls,javafx.swing,javafx.web \
    --add-opens javafx.controls/javafx.scene.control=ALL-UNNAMED -cp "$CP" br.com.pelretra.mipethernet.MIPEthernetApp "$@"
