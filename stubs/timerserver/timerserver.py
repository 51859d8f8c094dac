#!/usr/bin/python3
"""Stands in for the timer server of the app (http://timer.example:12802), which can't be had.

A small working replacement for what com.obbetia.timing.TimeServer asks: it stores timers per
device topic (nodes/UID/cmd) in memory, lists, adds or changes, deletes, enables and disables
them. It does not fire them.

    GET  /timer/list?topic=T   -> {"code":0,"msg":"sucess","timers":[timer, ...]}
    POST /timer/add            {"topic","group","func","time","repeat","status"[,"timer_id"]}
                               -> {"code":0,"msg":"sucess","timer_id":ID}  (with timer_id: changes it)
    POST /timer/delete         {"timer_id"} -> {"code":0,"msg":"sucess"}
    POST /timer/enable         {"timer_id"} -> {"code":0,"msg":"sucess"}   (status 1)
    POST /timer/disable        {"timer_id"} -> {"code":0,"msg":"sucess"}   (status 0)

Failures answer {"code":1,"msg":REASON}; "sucess" is spelt as the app expects it.
Start: /usr/bin/python3 stubs/timerserver/timerserver.py [--host 127.0.0.1] [--port 12802]
"""
import argparse
import itertools
import json
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

FIELDS = ("topic", "group", "func", "time", "repeat", "status")

timers = {}  # timer_id -> timer
ids = itertools.count(1)
lock = threading.Lock()


def ok(**extra):
    return dict(code=0, msg="sucess", **extra)


def fail(reason):
    return {"code": 1, "msg": reason}


def list_timers(query):
    topic = parse_qs(query).get("topic", [None])[0]
    if topic is None:
        return fail("no topic")
    with lock:
        return ok(timers=[t for t in timers.values() if t["topic"] == topic])


def add(req):
    if any(req.get(f) is None for f in ("topic", "func", "time")):
        return fail("topic, func and time are needed")
    with lock:
        timer_id = req.get("timer_id")
        if timer_id is None:
            timer_id = str(next(ids))
        elif timer_id not in timers:
            return fail("no such timer")
        timer = {f: req.get(f) for f in FIELDS}
        timer["group"] = timer["group"] or timer_id
        timer["repeat"] = 1 if timer["repeat"] is None else timer["repeat"]
        timer["status"] = 1 if timer["status"] is None else timer["status"]
        timer["timer_id"] = timer_id
        timers[timer_id] = timer
    return ok(timer_id=timer_id)


def delete(req):
    with lock:
        if timers.pop(req.get("timer_id"), None) is None:
            return fail("no such timer")
    return ok()


def set_status(req, status):
    with lock:
        timer = timers.get(req.get("timer_id"))
        if timer is None:
            return fail("no such timer")
        timer["status"] = status
    return ok()


POSTS = {
    "/timer/add": add,
    "/timer/delete": delete,
    "/timer/enable": lambda req: set_status(req, 1),
    "/timer/disable": lambda req: set_status(req, 0),
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, obj):
        body = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/timer/list":
            return self.reply(404, fail("not found"))
        self.reply(200, list_timers(url.query))

    def do_POST(self):
        action = POSTS.get(urlparse(self.path).path)
        if action is None:
            return self.reply(404, fail("not found"))
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.reply(400, fail("not JSON"))
        if not isinstance(req, dict):
            return self.reply(400, fail("not a JSON object"))
        self.reply(200, action(req))


def main():
    parser = argparse.ArgumentParser(description="Stand-in timer server")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=12802)
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("timer server on %s:%d" % (args.host, args.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
