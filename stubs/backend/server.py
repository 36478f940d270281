"""Stand-in for the app's backend server, which can't be had here.
Serves the OAuth, user, appointment (citas), call-token and broadcasting-auth routes
the app calls, plus a minimal Pusher-protocol WebSocket endpoint; all data lives in memory.
"""
import argparse
import base64
import hashlib
import hmac
import json
import os
import secrets
import struct
import sys
import threading
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

FMT = "%Y-%m-%d %H:%M:%S"
WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
USER_FIELDS = ("id", "user_id", "type", "email", "name", "telefono")

STATE = {"users": [], "citas": [], "tokens": {}, "key": "", "secret": secrets.token_hex(32)}
LOCK = threading.Lock()


def load(path):
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    start = datetime.now()
    for u in data.get("users", []):
        u["id"], u["user_id"] = str(u["id"]), str(u.get("user_id", u["id"]))
        u.setdefault("telefono", "")
    for c in data.get("citas", []):
        d = c.setdefault("datos_cita", {})
        if isinstance(d.get("inicio"), (int, float)):
            d["inicio"] = (start + timedelta(minutes=d["inicio"])).strftime(FMT)
        for k in ("id_cita", "id_usuario", "id_servidor"):
            c[k] = str(c[k])
    STATE["users"], STATE["citas"] = data.get("users", []), data.get("citas", [])


def user_json(u):
    return {k: u.get(k) for k in USER_FIELDS}


def find_user(uid):
    return next((u for u in STATE["users"] if u["id"] == uid), None)


def cita_json(c):
    pat, spec = find_user(c["id_usuario"]), find_user(c["id_servidor"])
    d = c["datos_cita"]
    return {"id_cita": c["id_cita"], "id_usuario": c["id_usuario"], "id_servidor": c["id_servidor"],
            "nombre_usuario": pat["name"] if pat else "", "nombre_servidor": spec["name"] if spec else "",
            "datos_cita": {"inicio": d.get("inicio"), "status": d.get("status"), "tipo": d.get("tipo")}}


def user_citas(u):
    return [c for c in STATE["citas"] if u["id"] in (c["id_usuario"], c["id_servidor"])
            and c["datos_cita"].get("status") != "finished"]


def sign(socket_id, channel):
    msg = f"{socket_id}:{channel}".encode()
    return STATE["key"] + ":" + hmac.new(STATE["secret"].encode(), msg, hashlib.sha256).hexdigest()


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def send_json(self, status, obj):
        body = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def form(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n).decode("utf-8", "replace") if n else ""
        return {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}

    def auth_user(self):
        h = self.headers.get("Authorization", "")
        uid = STATE["tokens"].get(h[7:].strip()) if h.startswith("Bearer ") else None
        u = find_user(uid) if uid else None
        if not u:
            self.send_json(401, {"message": "Unauthenticated."})
        return u

    def do_GET(self):
        url = urlsplit(self.path)
        path, query = url.path.rstrip("/") or "/", parse_qs(url.query)
        if path.startswith("/app/") and self.headers.get("Upgrade", "").lower() == "websocket":
            return self.websocket(path[len("/app/"):])
        if path == "/token/new/app":
            identity = query.get("identity", [""])[0]
            if not identity:
                return self.send_json(400, {"message": "identity is required"})
            return self.send_json(200, {"token": f"{identity}.{secrets.token_hex(16)}", "identity": identity})
        if path not in ("/api/user", "/api/app/citas", "/api/app/all/citas"):
            return self.send_json(404, {"message": "Not Found"})
        u = self.auth_user()
        if not u:
            return
        if path == "/api/user":
            return self.send_json(200, user_json(u))
        now = datetime.now()
        citas = sorted(user_citas(u), key=lambda c: c["datos_cita"].get("inicio", ""))
        if path == "/api/app/citas":
            citas = [c for c in citas if self.running(c, now)]
        self.send_json(200, {"citas": [cita_json(c) for c in citas], "hora": now.strftime(FMT)})

    @staticmethod
    def running(c, now):
        try:
            start = datetime.strptime(c["datos_cita"]["inicio"], FMT)
        except (KeyError, TypeError, ValueError):
            return False
        return start < now < start + timedelta(minutes=60)

    def do_POST(self):
        path = urlsplit(self.path).path.rstrip("/")
        f = self.form()
        if path == "/oauth/token":
            u = next((u for u in STATE["users"]
                      if u["email"] == f.get("username") and u["password"] == f.get("password")), None)
            if not u:
                return self.send_json(401, {"error": "invalid_credentials",
                                            "message": "The user credentials were incorrect."})
            token = secrets.token_hex(32)
            STATE["tokens"][token] = u["id"]
            return self.send_json(200, {"token_type": "Bearer", "access_token": token, "expires_in": 31536000})
        if path == "/api/register":
            missing = [k for k in ("name", "email", "password") if not f.get(k)]
            if missing:
                return self.send_json(422, {"message": "The given data was invalid.",
                                            "errors": {k: [f"The {k} field is required."] for k in missing}})
            with LOCK:
                if any(u["email"] == f["email"] for u in STATE["users"]):
                    return self.send_json(422, {"message": "The email has already been taken.",
                                                "errors": {"email": ["The email has already been taken."]}})
                nid = max([int(u["id"]) for u in STATE["users"] if u["id"].isdigit()] + [0]) + 1
                nuid = max([int(u["user_id"]) for u in STATE["users"] if u["user_id"].isdigit()] + [100]) + 1
                u = {"id": str(nid), "user_id": str(nuid), "type": 2, "email": f["email"],
                     "password": f["password"], "name": f["name"], "telefono": f.get("telefono", "")}
                STATE["users"].append(u)
            return self.send_json(201, user_json(u))
        routes = ("/api/logout", "/api/broadcasting/auth")
        if path not in routes and not path.startswith("/api/app/citas/update/"):
            return self.send_json(404, {"message": "Not Found"})
        u = self.auth_user()
        if not u:
            return
        if path == "/api/logout":
            STATE["tokens"].pop(self.headers["Authorization"][7:].strip(), None)
            return self.send_json(200, {"message": "Logged out"})
        if path == "/api/broadcasting/auth":
            sid, channel = f.get("socket_id", ""), f.get("channel_name", "")
            if not channel.startswith("private-"):
                return self.send_json(403, {"message": "Forbidden"})
            if not sid:
                return self.send_json(422, {"message": "socket_id is required"})
            return self.send_json(200, {"auth": sign(sid, channel)})
        cid = path.rsplit("/", 1)[1]
        c = next((c for c in STATE["citas"] if c["id_cita"] == cid
                  and u["id"] in (c["id_usuario"], c["id_servidor"])), None)
        if not c:
            return self.send_json(404, {"message": "Cita not found"})
        c["datos_cita"]["status"] = f.get("status") or "finished"
        self.send_json(200, {"message": "updated", "cita": cita_json(c)})

    # --- WebSocket (RFC 6455) speaking the Pusher protocol ---

    def ws_send(self, opcode, payload):
        n = len(payload)
        if n < 126:
            head = struct.pack("!BB", 0x80 | opcode, n)
        elif n < 65536:
            head = struct.pack("!BBH", 0x80 | opcode, 126, n)
        else:
            head = struct.pack("!BBQ", 0x80 | opcode, 127, n)
        self.wfile.write(head + payload)

    def ws_event(self, event, data, channel=None):
        msg = {"event": event, "data": data}
        if channel:
            msg["channel"] = channel
        self.ws_send(0x1, json.dumps(msg).encode())

    def ws_recv(self):
        head = self.rfile.read(2)
        if len(head) < 2:
            return None, b""
        fin, opcode, masked, n = head[0] & 0x80, head[0] & 0x0F, head[1] & 0x80, head[1] & 0x7F
        if n == 126:
            n = struct.unpack("!H", self.rfile.read(2))[0]
        elif n == 127:
            n = struct.unpack("!Q", self.rfile.read(8))[0]
        mask = self.rfile.read(4) if masked else b""
        data = self.rfile.read(n)
        if len(data) < n:
            return None, b""
        if masked:
            data = bytes(b ^ mask[i % 4] for i, b in enumerate(data))
        return (opcode, bool(fin)), data

    def websocket(self, key):
        accept = base64.b64encode(hashlib.sha1(
            (self.headers.get("Sec-WebSocket-Key", "").strip() + WS_GUID).encode()).digest()).decode()
        self.wfile.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\n"
                          f"Connection: Upgrade\r\nSec-WebSocket-Accept: {accept}\r\n\r\n").encode())
        self.close_connection = True
        if key != STATE["key"]:
            self.ws_event("pusher:error", {"code": 4001, "message": f"App key {key} not in this cluster"})
            self.ws_send(0x8, struct.pack("!H", 4001) + b"App key not in this cluster")
            return
        socket_id = f"{secrets.randbelow(10**9)}.{secrets.randbelow(10**9)}"
        self.ws_event("pusher:connection_established",
                      json.dumps({"socket_id": socket_id, "activity_timeout": 120}))
        buf = b""
        while True:
            try:
                frame, data = self.ws_recv()
            except OSError:
                return
            if frame is None:
                return
            opcode, fin = frame
            if opcode == 0x8:
                self.ws_send(0x8, data[:2])
                return
            if opcode == 0x9:
                self.ws_send(0xA, data)
                continue
            if opcode not in (0x0, 0x1, 0x2):
                continue
            buf += data
            if not fin:
                continue
            text, buf = buf.decode("utf-8", "replace"), b""
            self.pusher_message(text, socket_id)

    def pusher_message(self, text, socket_id):
        try:
            msg = json.loads(text)
            event, data = msg.get("event"), msg.get("data") or {}
            if isinstance(data, str):
                data = json.loads(data) if data.strip() else {}
        except (ValueError, AttributeError):
            return
        if event == "pusher:ping":
            self.ws_event("pusher:pong", "{}")
        elif event == "pusher:subscribe":
            channel = data.get("channel", "")
            if channel.startswith("private-") and not hmac.compare_digest(
                    str(data.get("auth", "")), sign(socket_id, channel)):
                self.ws_event("pusher:error", {"code": 4009, "message": f"Invalid signature for channel {channel}"},
                              channel)
                return
            self.ws_event("pusher_internal:subscription_succeeded", "{}", channel)


def main():
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=8090)
    here = os.path.dirname(os.path.abspath(__file__))
    p.add_argument("--data", default=os.path.join(here, "data.json"))
    p.add_argument("--key", default="YOUR_PUSHER_APP_KEY")
    args = p.parse_args()
    STATE["key"] = args.key
    load(args.data)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    host, port = server.server_address[:2]
    print(f"listening on http://{host}:{port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
