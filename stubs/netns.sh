#!/usr/bin/env bash
# The project's own test network (stand-in for the LAN, the MQTT broker's, timer server's and OTA
# server's hosts): a network namespace with a veth pair, both ends inside (192.168.0.100 and
# 192.168.0.101, the default route on the first), where mqtt.example, timer.example and ota.example
# are this machine. Starts the broker (Debian's mosquitto on 12801) and the timer server stand-in
# inside, with --device the air-conditioner stand-in and with --ota the OTA server stand-in (each
# given its options); runs the command inside; then takes it all down. Needs root. NS names the
# namespace (skyac).
# Usage: bash stubs/netns.sh [--device "DEVICE OPTIONS"] [--ota "OTA OPTIONS"] COMMAND [ARGS...]
set -u
NS=${NS:-skyac}
here=$(cd "$(dirname "$0")" && pwd)
device= ota=
while true; do
	case "${1:-}" in
		--device) device=$2; shift 2;;
		--ota) ota=$2; shift 2;;
		*) break;;
	esac
done
tmp=$(mktemp -d)
pids=()

down() {
	for p in "${pids[@]}"; do kill "$p" 2>/dev/null; done
	wait 2>/dev/null
	ip netns del $NS 2>/dev/null
	rm -rf /etc/netns/$NS "$tmp"
}
trap down EXIT

ip netns del $NS 2>/dev/null
ip netns add $NS || exit 1
ip -n $NS link set lo up
ip -n $NS link add veth0 type veth peer name veth1
ip -n $NS addr add 192.168.0.100/24 dev veth0
ip -n $NS addr add 192.168.0.101/24 dev veth1
ip -n $NS link set veth0 up
ip -n $NS link set veth1 up
ip -n $NS route add default via 192.168.0.101 dev veth0
mkdir -p /etc/netns/$NS
printf '127.0.0.1 localhost mqtt.example timer.example ota.example\n' > /etc/netns/$NS/hosts

inside() { ip netns exec $NS "$@" & pids+=($!); }
printf 'listener 12801\nallow_anonymous true\n' > "$tmp/mosquitto.conf"
inside mosquitto -c "$tmp/mosquitto.conf"
inside /usr/bin/python3 "$here/timerserver/timerserver.py"
# shellcheck disable=SC2086
[ -n "$ota" ] && inside /usr/bin/python3 "$here/otaserver/otaserver.py" $ota
# shellcheck disable=SC2086
[ -n "$device" ] && inside /usr/bin/python3 "$here/device/aircon.py" $device
sleep 1
ip netns exec $NS "$@"
