#!/usr/bin/python3
"""Stand-in for the air conditioner, a device this machine lacks.

It keeps its own state and name and speaks what the app speaks to it:
- discovery: answers 0xBE 0x01 (multicast 239.253.0.1:1993 or broadcast, port 1993) with 0xBE 0x02
  and the records SkyDiscover reads (MAC, TYPE, MODEL, PROTOCOL, NAME, FIRST);
- TCP 1998 (protocol bit 1): echoes the heartbeat AE 00 00 and answers the frames of
  com.obbetia.data.skyac.ObbetiaAirConditioner; a firmware upgrade (WIFI_INFO 2) fetches the file
  from the URL and reports started (0x10), then finished (0x01) or, when the file does not come
  whole with its checksum and size, failed (0xFF);
- MQTT (protocol bit 4): subscribes nodes/UID/cmd, answers on nodes/UID/status, "on" on nodes/UID/alive;
- Wi-Fi config: decodes the burst sent to 239.x.y.z:1988 and then announces itself with FIRST=1
  to 239.253.0.1:1990, where the app's discovery socket listens.
Needs Debian's python3-paho-mqtt.
"""
import argparse
import hashlib
import socket
import struct
import threading
import time
import urllib.request

import paho.mqtt.client as mqtt

GROUP = '239.253.0.1'
DISCOVER_PORT = 1993
APP_PORT = 1990
CONFIG_PORT = 1988
TCP_PORT = 1998
HEARTBEAT = b'\xae\x00\x00'

HEAD = 0x7A
CMD_KEY, CMD_STATUS, CMD_TEMPERATURE, CMD_GET_STATUS, CMD_WIFI_INFO = 0x20, 0x21, 0x22, 0x23, 0xA8
# status flags
F_FAHRENHEIT, F_SLEEP, F_HEALTH, F_HEAT, F_LIGHT, F_AUX = 0x01, 0x02, 0x04, 0x08, 0x10, 0x20
# key code -> (state field, value); power, sleep and health keys toggle
KEYS = {100: ('power', 1), 101: ('power', 0),
        103: ('swing', 0), 104: ('swing', 2), 105: ('swing', 1), 106: ('swing', 3),
        107: ('mode', 0), 108: ('mode', 1), 109: ('mode', 2), 110: ('mode', 3), 111: ('mode', 4),
        112: ('fan', 0), 113: ('fan', 1), 114: ('fan', 2), 115: ('fan', 3), 116: ('fan', 4),
        119: ('fan', 5), 1190: ('fan', 6)}
TOGGLES = {10: 'power', 117: 'sleep', 118: 'health'}

args = None
lock = threading.Lock()
state = {'power': 0, 'mode': 1, 'fan': 0, 'swing': 0, 'sleep': 0, 'health': 0}


def log(*a):
    print('[aircon]', *a, flush=True)


def frame(cmd, payload=b''):
    body = bytes([len(payload) + 5, cmd]) + payload
    return bytes([HEAD, HEAD]) + body + bytes([sum(body) & 0xFF])


def status_frame():
    s = state
    heat = s['power'] and s['mode'] == 2
    flags = ((F_FAHRENHEIT if args.unit == 'F' else 0) | (F_SLEEP if s['sleep'] else 0)
             | (F_HEALTH if s['health'] else 0) | (F_HEAT | F_AUX if heat else 0) | F_LIGHT)
    return frame(CMD_STATUS, bytes([s['power'], s['mode'], s['fan'], s['swing'],
                                    s['temperature'], s['indoor'] & 0xFF, flags]))


def handle(cmd, payload, reply):
    """Acts on one frame; reply(bytes) sends back on the channel it came from."""
    with lock:
        if cmd == CMD_KEY and len(payload) >= 2:
            key = (payload[0] << 8) | payload[1]
            if key in TOGGLES:
                state[TOGGLES[key]] ^= 1
            elif key in KEYS:
                state[KEYS[key][0]] = KEYS[key][1]
            log('key', key, state)
            reply(status_frame())
        elif cmd == CMD_TEMPERATURE and payload:
            state['temperature'] = payload[0]
            log('temperature', payload[0])
            reply(status_frame())
        elif cmd == CMD_GET_STATUS:
            reply(status_frame())
        elif cmd == CMD_WIFI_INFO and payload:
            wifi_cmd = payload[0]
            if wifi_cmd == 1:
                reply(frame(CMD_WIFI_INFO, bytes([1]) + struct.pack('>HH', args.firmware_version,
                                                                   args.firmware_id)))
            elif wifi_cmd == 6:
                if len(payload) > 1:
                    args.name = payload[1:].decode('utf-8', 'replace')
                    log('name', args.name)
                reply(frame(CMD_WIFI_INFO, bytes([6]) + args.name.encode('utf-8')))
            elif wifi_cmd == 2:
                n = payload[1]
                url = payload[2:2 + n].decode('utf-8', 'replace')
                m = payload[2 + n]
                checksum = payload[3 + n:3 + n + m].decode('utf-8', 'replace')
                size = int.from_bytes(payload[3 + n + m:7 + n + m], 'big')
                log('firmware upgrade from', url, 'checksum', checksum, 'size', size)
                reply(frame(CMD_WIFI_INFO, bytes([2, 0x10])))
                threading.Thread(target=upgrade, args=(url, checksum, size, reply), daemon=True).start()


def upgrade(url, checksum, size, reply):
    """Fetches the firmware as the Wi-Fi module does: 0x01 when it arrives whole, 0xFF otherwise."""
    try:
        data = urllib.request.build_opener(urllib.request.ProxyHandler({})).open(url, timeout=5).read()
        ok = len(data) == size and hashlib.md5(data).hexdigest() == checksum
    except OSError:
        ok = False
    log('firmware upgrade', 'finished' if ok else 'failed')
    time.sleep(0.5)
    reply(frame(CMD_WIFI_INFO, bytes([2, 0x01 if ok else 0xFF])))


def parse(buf, reply, heartbeat=None):
    """Takes the whole frames and heartbeats off the front of buf, skipping stray bytes."""
    while buf:
        if buf[0] == 0xAE and heartbeat:
            if len(buf) < 3 and HEARTBEAT.startswith(bytes(buf)):
                return
            if buf[:3] == HEARTBEAT:
                heartbeat()
                del buf[:3]
                continue
        if buf[0] == HEAD:
            if len(buf) < 3:
                return
            n = buf[2]
            if buf[1] == HEAD and n >= 5:
                if len(buf) < n:
                    return
                if sum(buf[2:n - 1]) & 0xFF == buf[n - 1]:
                    handle(buf[3], bytes(buf[4:n - 1]), reply)
                    del buf[:n]
                    continue
        del buf[0]


def serve_client(conn, addr):
    log('tcp client', addr)
    conn.setsockopt(socket.IPPROTO_TCP, socket.TCP_NODELAY, 1)
    conn.setsockopt(socket.SOL_SOCKET, socket.SO_OOBINLINE, 1)  # the app's urgent heartbeat bytes
    send_lock = threading.Lock()

    def send(data):
        # one frame per read on the app's side: frames go out apart
        with send_lock:
            try:
                conn.sendall(data)
            except OSError:
                pass
            time.sleep(0.05)

    buf = bytearray()
    while True:
        try:
            data = conn.recv(1024)
        except OSError:
            break
        if not data:
            break
        buf += data
        parse(buf, send, lambda: send(HEARTBEAT))
    conn.close()
    log('tcp client gone', addr)


def serve_tcp():
    srv = socket.socket()
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind((args.bind, TCP_PORT))
    srv.listen(5)
    while True:
        conn, addr = srv.accept()
        threading.Thread(target=serve_client, args=(conn, addr), daemon=True).start()


def tlv(t, value):
    return bytes([t, len(value)]) + value


def discover_reply(first):
    return (b'\xbe\x02' + tlv(1, bytes.fromhex(args.uid)) + tlv(2, struct.pack('>H', 0x0002))
            + tlv(3, struct.pack('>H', 0x0201)) + tlv(4, bytes([args.protocol]))
            + tlv(5, args.name.encode('utf-8')) + tlv(6, bytes([first])))


def serve_discovery(sock):
    while True:
        data, addr = sock.recvfrom(1024)
        if data[:2] == b'\xbe\x01':
            sock.sendto(discover_reply(0), addr)


def serve_config(sock, announce):
    """Decodes the config burst: 239.96.13.(n-1) gives the length n, 239.(16+i%16).b1.b2 with a
    packet of i//16*16+8 bytes gives pair i. Announces once the bytes are all in."""
    total, pairs, last, done = None, {}, 0, False
    while True:
        data, anc, _, _ = sock.recvmsg(256, 256)
        dest = None
        for level, kind, value in anc:
            if level == socket.IPPROTO_IP and kind == 8:  # IP_PKTINFO: ifindex, spec_dst, addr
                dest = value[8:12]
        if dest is None or dest[0] != 239:
            continue
        now = time.time()
        if now - last > 3:  # a new burst
            total, pairs, done = None, {}, False
        last = now
        if dest[1] == 96 and dest[2] == 13:
            total = dest[3] + 1
        elif 16 <= dest[1] < 32:
            pairs[len(data) - 8 + dest[1] - 16] = dest[2:4]
        if not done and total and all(i in pairs for i in range((total + 1) // 2)):
            done = True
            log('config received,', total, 'bytes:',
                b''.join(pairs[i] for i in range((total + 1) // 2))[:total].hex())
            announce()


def start_mqtt():
    alive = 'nodes/%s/alive' % args.uid
    status = 'nodes/%s/status' % args.uid
    cmd = 'nodes/%s/cmd' % args.uid
    client = mqtt.Client(client_id='aircon-' + args.uid)
    client.will_set(alive, 'off', qos=1, retain=True)

    def on_connect(c, userdata, flags, rc):
        log('mqtt connected', rc)
        c.subscribe(cmd, qos=1)
        c.publish(alive, 'on', qos=1, retain=True)

    def on_message(c, userdata, msg):
        parse(bytearray(msg.payload), lambda data: c.publish(status, data, qos=1))

    client.on_connect = on_connect
    client.on_message = on_message
    client.connect_async(args.broker, args.broker_port)
    client.loop_start()


def main():
    global args
    p = argparse.ArgumentParser(description='Air conditioner stand-in')
    p.add_argument('--uid', default='ACCF23000001', help='MAC as hex digits; also the MQTT id')
    p.add_argument('--name', default='Air Conditioner')
    p.add_argument('--protocol', type=int, choices=(1, 4, 5), default=5,
                   help='1 TCP, 4 MQTT, 5 both')
    p.add_argument('--unit', choices=('C', 'F'), default='C', help='temperature unit')
    p.add_argument('--bind', default='0.0.0.0', help='address for the TCP and UDP sockets')
    p.add_argument('--iface', default='0.0.0.0', help='interface address for multicast')
    p.add_argument('--broker', default='mqtt.example')
    p.add_argument('--broker-port', type=int, default=12801)
    p.add_argument('--firmware-version', type=int, default=100)
    p.add_argument('--firmware-id', type=int, default=1)
    args = p.parse_args()
    state['temperature'] = 79 if args.unit == 'F' else 26
    state['indoor'] = 81 if args.unit == 'F' else 27

    disc = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    disc.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    disc.setsockopt(socket.SOL_SOCKET, socket.SO_BROADCAST, 1)
    disc.bind((args.bind, DISCOVER_PORT))
    disc.setsockopt(socket.IPPROTO_IP, socket.IP_ADD_MEMBERSHIP,
                    socket.inet_aton(GROUP) + socket.inet_aton(args.iface))
    disc.setsockopt(socket.IPPROTO_IP, socket.IP_MULTICAST_IF, socket.inet_aton(args.iface))

    conf = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    conf.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    conf.setsockopt(socket.IPPROTO_IP, 8, 1)  # IP_PKTINFO
    conf.bind(('0.0.0.0', CONFIG_PORT))

    threading.Thread(target=serve_discovery, args=(disc,), daemon=True).start()
    threading.Thread(target=serve_config, daemon=True,
                     args=(conf, lambda: disc.sendto(discover_reply(1), (GROUP, APP_PORT)))).start()
    if args.protocol & 1:
        threading.Thread(target=serve_tcp, daemon=True).start()
    if args.protocol & 4:
        start_mqtt()
    log('uid', args.uid, 'name', args.name, 'protocol', args.protocol, 'unit', args.unit)
    while True:
        time.sleep(3600)


if __name__ == '__main__':
    main()
