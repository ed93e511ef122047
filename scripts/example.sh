#!/usr/bin/env bash
# Installs wsfr and runs the example service against a local etcd (started here when none answers).
cd "$(dirname "$0")/.."
. scripts/etcd.sh
trap '[ -n "$ETCD_PID" ] && kill "$ETCD_PID"' EXIT
mvn -q -B -DskipTests install && mvn -B -f example/pom.xml spring-boot:run
