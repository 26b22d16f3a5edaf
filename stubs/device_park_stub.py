#!/usr/bin/env python3
# Stand-in for the device-park management API and its OAuth2 token server, for trying the library
# here: issues client-credentials tokens and serves the devices of a JSON file to those tokens.
# Usage: python3 stubs/device_park_stub.py PORT CLIENT_ID CLIENT_SECRET DEVICES_JSON
import base64, json, secrets, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, unquote_plus

PORT, CLIENT_ID, CLIENT_SECRET, DEVICES_JSON = int(sys.argv[1]), sys.argv[2], sys.argv[3], sys.argv[4]
EXPIRES_IN = 300
with open(DEVICES_JSON, encoding="utf-8") as f:
    DEVICES = json.load(f)
tokens = {}  # access token -> expiry time


class Handler(BaseHTTPRequestHandler):
    def send_json(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def client_credentials_valid(self):
        # Spring Security form-URL-encodes id and secret before Base64, so undo both steps.
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Basic "):
            return False
        try:
            client_id, _, client_secret = base64.b64decode(auth[6:]).decode().partition(":")
        except ValueError:
            return False
        return unquote_plus(client_id) == CLIENT_ID and unquote_plus(client_secret) == CLIENT_SECRET

    def do_POST(self):
        if self.path != "/oauth2/token":
            return self.send_json(404, {"error": "not_found"})
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        if not self.client_credentials_valid():
            return self.send_json(401, {"error": "invalid_client"})
        if form.get("grant_type") != ["client_credentials"]:
            return self.send_json(400, {"error": "unsupported_grant_type"})
        token = secrets.token_urlsafe(32)
        tokens[token] = time.time() + EXPIRES_IN
        self.send_json(200, {"access_token": token, "token_type": "Bearer", "expires_in": EXPIRES_IN,
                             "scope": form.get("scope", [""])[0]})

    def do_GET(self):
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer ") or tokens.get(auth[7:], 0) < time.time():
            return self.send_json(401, {"error": "unauthorized"})
        if self.path == "/api/devices":
            return self.send_json(200, DEVICES)
        if self.path.startswith("/api/devices/serial/"):
            serial = unquote(self.path[len("/api/devices/serial/"):])
            found = [d for d in DEVICES if d["serial"] == serial]
            return self.send_json(200, found[0]) if found else self.send_json(404, {"error": "not_found"})
        self.send_json(404, {"error": "not_found"})


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
