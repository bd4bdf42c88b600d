#!/bin/bash
# Starts the stand-ins (cloud, MQTT broker, plugs) from the project root and waits until each answers.
#   stubs/start.sh [start] [LOGDIR]   logs in LOGDIR (default target/stubs), PIDs in target/stubs/stubs.pid (name pid log)
#   stubs/start.sh stop               stops the processes named in the PID file
#   stubs/start.sh restart [LOGDIR]   stops them, then starts them afresh (the stand-ins' state is new)
cd "$(dirname "$0")/.." || exit 1
PIDS=target/stubs/stubs.pid
HOSTS=-Djdk.net.hosts.file=stubs/hosts
PAHO=$HOME/.m2/repository/org/eclipse/paho/org.eclipse.paho.client.mqttv3/1.2.5/org.eclipse.paho.client.mqttv3-1.2.5.jar

alive() { [ -n "$1" ] && kill -0 "$1" 2>/dev/null; }
pid_of() { [ -f $PIDS ] && awk -v n="$1" '$1 == n { print $2 }' $PIDS; }
log_of() { [ -f $PIDS ] && awk -v n="$1" '$1 == n { print $3 }' $PIDS; }
open_port() { (exec 3<>"/dev/tcp/$1/$2") 2>/dev/null; }

stop() {
	[ -f $PIDS ] || { echo "stand-ins: nothing to stop"; return 0; }
	while read -r name pid _; do
		if alive "$pid"; then
			kill "$pid"
			for _ in $(seq 50); do alive "$pid" || break; sleep 0.1; done
			alive "$pid" && kill -9 "$pid"
			echo "stopped $name ($pid)"
		fi
	done < <(tac $PIDS)
	rm -f $PIDS
}

# run NAME LOG CMD...: starts CMD unless NAME's recorded process still runs
run() {
	local name=$1 log=$2
	shift 2
	if alive "$(pid_of "$name")"; then
		echo "$name already running ($(pid_of "$name"))"
		return
	fi
	setsid "$@" > "$log" 2>&1 < /dev/null &
	local pid=$!
	[ -f $PIDS ] && sed -i "/^$name /d" $PIDS
	echo "$name $pid $log" >> $PIDS
	echo "started $name ($pid), log $log"
}

# wait_for NAME CHECK...: waits up to 90 s until CHECK succeeds
wait_for() {
	local name=$1
	shift
	for _ in $(seq 900); do
		"$@" && return 0
		alive "$(pid_of "$name")" || { echo "$name exited, see its log" >&2; return 1; }
		sleep 0.1
	done
	echo "$name did not answer: $*" >&2
	return 1
}

mqtt_ready() {
	[ "$(grep -c 'mqtt connected' "$1" 2>/dev/null)" -ge "$(grep -c '"PROVISIONED": *true' stubs/devices.json)" ]
}

start() {
	local logs=${1:-target/stubs}
	mkdir -p "$logs" target/stubs
	if [ ! -f "$PAHO" ]; then
		mvn -q -B dependency:get -Dartifact=org.eclipse.paho:org.eclipse.paho.client.mqttv3:1.2.5 || exit 1
	fi
	run mosquitto "$logs/mosquitto.log" mosquitto -c stubs/mosquitto.conf
	run cloud "$logs/cloud.log" java $HOSTS stubs/cloud/Cloud.java
	run plugs "$logs/plugs.log" java $HOSTS -cp "$PAHO" stubs/plugs/Plugs.java stubs/devices.json
	wait_for mosquitto open_port 127.0.0.2 1883 &&
	wait_for cloud open_port 127.0.0.2 8080 &&
	wait_for cloud open_port 127.0.0.2 9000 &&
	wait_for plugs open_port 127.0.0.11 12416 &&
	wait_for plugs open_port 127.0.0.12 12416 &&
	wait_for plugs mqtt_ready "$(log_of plugs)" || exit 1
	echo "stand-ins ready: cloud 127.0.0.2:8080/9000, broker 127.0.0.2:1883, plugs 127.0.0.11-13"
}

case "$1" in
stop) stop ;;
restart) stop; start "$2" ;;
start) start "$2" ;;
*) start "$1" ;;
esac
