#!/usr/bin/env python3
"""Local stand-in for the SalesForce accounts API (Python 3 standard library only).

GET /accounts?since=yyyy-MM-ddTHH:mm:ss answers {"accounts": [...]}: the accounts of the data
file whose lastModifiedDate is at or after since (all accounts without since). Each account
carries id, name, deleted, type, parentId and lastModifiedDate. The data file
({"accounts": [...]}) is read again on every request, so tests may rewrite it while the
stand-in runs.

Usage: python3 salesforce_stub.py --port 8092 --data salesforce-data.json
"""
import argparse
import json
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ACCOUNTS_PATH = "/accounts"


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != ACCOUNTS_PATH:
            return self.reply(404, {"message": "Not found"})
        since = parse_qs(url.query).get("since", [None])[0]
        try:
            since = datetime.fromisoformat(since) if since else None
        except ValueError:
            return self.reply(400, {"message": "Bad since"})
        with open(self.server.data_file) as f:
            accounts = json.load(f).get("accounts", [])
        found = [a for a in accounts
                 if since is None or datetime.fromisoformat(a["lastModifiedDate"]) >= since]
        self.reply(200, {"accounts": found})


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8092)
    parser.add_argument("--data", required=True)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.data_file = args.data
    server.serve_forever()
