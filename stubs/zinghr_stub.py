#!/usr/bin/env python3
"""Local stand-in for the ZingHR leave API (Python 3 standard library only).

POST /api/leave/transactions with the JSON body the application sends
({"SubscriptionName", "Token", "EmployeeCode", "Actionfromdate", "Actiontodate"}, dates
"dd-MM-yyyy", any key may be missing) answers
{"message": "Success", "employeeLeaveTransactions": [...]}: the transactions of the data file
for that employee code whose fromDate..toDate overlaps the requested range. A wrong
subscription name or token gets 401. The data file ({"employeeLeaveTransactions": [...]}) is
read again on every request, so tests may rewrite it while the stand-in runs.

Usage: python3 zinghr_stub.py --port 8091 --data zinghr-data.json
"""
import argparse
import json
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LEAVE_PATH = "/api/leave/transactions"
SUBSCRIPTION_NAME = "fsdemo"
TOKEN = "local-token"


def day(text):
    return datetime.strptime(text, "%d-%m-%Y").date() if text else None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                if size == 0:
                    self.rfile.readline()
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length", 0)))

    def do_POST(self):
        raw = self.read_body()
        if self.path.split("?")[0] != LEAVE_PATH:
            return self.reply(404, {"message": "Not found"})
        try:
            req = json.loads(raw or b"{}")
            start, end = day(req.get("Actionfromdate")), day(req.get("Actiontodate"))
        except ValueError:
            return self.reply(400, {"message": "Bad request"})
        if req.get("SubscriptionName") != SUBSCRIPTION_NAME or req.get("Token") != TOKEN:
            return self.reply(401, {"message": "Invalid subscription name or token"})
        with open(self.server.data_file) as f:
            transactions = json.load(f).get("employeeLeaveTransactions", [])
        code = req.get("EmployeeCode")
        found = [t for t in transactions
                 if (not code or t.get("employeeCode") == code)
                 and (start is None or day(t["toDate"]) >= start)
                 and (end is None or day(t["fromDate"]) <= end)]
        self.reply(200, {"message": "Success", "employeeLeaveTransactions": found})

    def do_GET(self):
        self.reply(404, {"message": "Not found"})


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8091)
    parser.add_argument("--data", required=True)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.data_file = args.data
    server.serve_forever()
