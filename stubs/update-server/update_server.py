#!/usr/bin/env python3
"""Stands in for the app's update server (not available): answers GET /update?versionCode=N on
loopback. When N is below the latest version code it answers {"data": {"vname", "vlog"}} for the
latest version, otherwise {"data": null}. Usage: update_server.py PORT [LATEST_CODE] [LATEST_NAME]"""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlparse, parse_qs

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
LATEST = int(sys.argv[2]) if len(sys.argv) > 2 else 2
NAME = sys.argv[3] if len(sys.argv) > 3 else "2.0"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/update":
            self.send_error(404)
            return
        code = int(parse_qs(url.query).get("versionCode", ["0"])[0])
        data = {"vname": NAME, "vlog": "Version %s: faster scans and fixes." % NAME} if code < LATEST else None
        body = json.dumps({"data": data}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


HTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
