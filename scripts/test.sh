#!/usr/bin/env bash
# Builds wsfr and runs every test against a local etcd (started here when none answers).
cd "$(dirname "$0")/.."
. scripts/etcd.sh
mvn -B test
status=$?
[ -n "$ETCD_PID" ] && kill "$ETCD_PID"
exit $status
