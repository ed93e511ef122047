# Sourced by test.sh and example.sh: installs Debian's etcd-server when missing and starts etcd
# with the v2 API on 127.0.0.1:2379 unless one already answers there. ETCD_PID is set when this
# script started it.
ETCD_URL=http://127.0.0.1:2379
ETCD_PID=
if ! curl -fsS -o /dev/null "$ETCD_URL/v2/keys/" 2>/dev/null; then
    if [ ! -x /usr/bin/etcd ]; then
        apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q etcd-server >/dev/null
        command -v systemctl >/dev/null && systemctl disable --now etcd >/dev/null 2>&1
    fi
    [ "$(dpkg --print-architecture)" = arm64 ] && export ETCD_UNSUPPORTED_ARCH=arm64
    ETCD_DIR=$(mktemp -d)
    /usr/bin/etcd --name wsfr --data-dir "$ETCD_DIR/data" --enable-v2=true --logger=zap \
      --listen-client-urls http://127.0.0.1:2379 --advertise-client-urls http://127.0.0.1:2379 \
      --listen-peer-urls http://127.0.0.1:2380 --initial-advertise-peer-urls http://127.0.0.1:2380 \
      --initial-cluster wsfr=http://127.0.0.1:2380 >"$ETCD_DIR/etcd.log" 2>&1 </dev/null &
    ETCD_PID=$!
    for i in $(seq 1 100); do curl -fsS -o /dev/null "$ETCD_URL/v2/keys/" 2>/dev/null && break; sleep 0.1; done
fi
