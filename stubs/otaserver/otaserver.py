#!/usr/bin/python3
"""Stands in for the OTA (update) server of the app (http://ota.example:12803), which can't be had.

A small working replacement for what com.obbetia.set.OTAServer asks. It is given one release on
its command line: the app's (version code, name, file, notes) and/or the Wi-Fi firmware's
(firmware id, version, file, notes). It answers a query by comparing the version asked about with
that release, and serves the release's files at the URLs it hands out.

    POST /ota  {"version": N, "id": ID}
      ID is the product: --software-id (2, the app) or --firmware-id (the device's firmware id).
      newer software -> {"code":0,"vc":CODE,"version":NAME,"url":URL,"content":"note;note"}
      newer firmware -> {"code":0,"vc":VERSION,"url":URL,"checksum":MD5HEX,"filesize":BYTES,
                         "content":"note#note"}
      otherwise      -> {"code":1,"msg":"no new version"}
    GET /files/NAME   the release's files

Start: /usr/bin/python3 stubs/otaserver/otaserver.py [--port 12803]
          [--software-code 2 --software-name 1.1 --software-file app.apk --software-note TEXT ...]
          [--firmware-id 1 --firmware-version 103 --firmware-file fw.bin --firmware-note TEXT ...]
"""
import argparse
import hashlib
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlparse

NONE = {"code": 1, "msg": "no new version"}


def answer(args, req):
    version, product = req.get("version"), req.get("id")
    if not isinstance(version, int):
        return {"code": 1, "msg": "no version"}
    if product == args.software_id and args.software_file and version < args.software_code:
        return {"code": 0, "vc": args.software_code, "version": args.software_name,
                "url": file_url(args, args.software_file), "content": ";".join(args.software_note)}
    if product == args.firmware_id and args.firmware_file and version < args.firmware_version:
        with open(args.firmware_file, "rb") as f:
            data = f.read()
        return {"code": 0, "vc": args.firmware_version, "url": file_url(args, args.firmware_file),
                "checksum": hashlib.md5(data).hexdigest(), "filesize": len(data),
                "content": "#".join(args.firmware_note)}
    return NONE


def file_url(args, path):
    return "%s/files/%s" % (args.base_url, os.path.basename(path))


def make_handler(args):
    files = {os.path.basename(p): p for p in (args.software_file, args.firmware_file) if p}

    class Handler(BaseHTTPRequestHandler):
        def send(self, status, body, ctype):
            self.send_response(status)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def do_GET(self):
            path = urlparse(self.path).path
            name = unquote(path[len("/files/"):]) if path.startswith("/files/") else None
            if name not in files:
                return self.send(404, b"not found", "text/plain")
            with open(files[name], "rb") as f:
                self.send(200, f.read(), "application/octet-stream")

        def do_POST(self):
            if urlparse(self.path).path != "/ota":
                return self.send(404, b"not found", "text/plain")
            try:
                req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            except ValueError:
                req = None
            reply = answer(args, req) if isinstance(req, dict) else {"code": 1, "msg": "not JSON"}
            self.send(200, json.dumps(reply).encode(), "application/json; charset=utf-8")

    return Handler


def main():
    p = argparse.ArgumentParser(description="Stand-in OTA server")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=12803)
    p.add_argument("--base-url", default="http://ota.example:12803", help="where clients reach this server")
    p.add_argument("--software-id", type=int, default=2)
    p.add_argument("--software-code", type=int, default=0, help="version code of the app release")
    p.add_argument("--software-name", default="", help="version name of the app release")
    p.add_argument("--software-file", help="the release's APK")
    p.add_argument("--software-note", action="append", default=[])
    p.add_argument("--firmware-id", type=int, default=1)
    p.add_argument("--firmware-version", type=int, default=0)
    p.add_argument("--firmware-file", help="the release's firmware image")
    p.add_argument("--firmware-note", action="append", default=[])
    args = p.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), make_handler(args))
    print("OTA server on %s:%d" % (args.host, args.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
