# Stand-in for the app's web service: a small working replacement written for this project
# (from what the app sends and reads), not the real server.
# Every request is a POST to /webservice whose form field "mode" picks the operation; replies are
# JSON objects. State lives in memory; uploaded and decoded files live in the data directory and
# are served back by GET. Start: python3 stubs/backend/server.py [--port 8084] [--data DIR]
import argparse
import base64
import binascii
import json
import math
import os
import re
import secrets
import tempfile
import threading
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlparse

LOCK = threading.RLock()
USERS = {}          # id -> dict of profile fields, password, location, token, flags
REQUESTS = {}       # (from id, to id) -> time asked
FRIENDS = {}        # frozenset({a, b}) -> time they became friends
BLOCKS = set()      # (blocker id, blocked id)
MESSAGES = []       # dicts: id (int), sender, receiver, message, type, datetime, isViewed
WISHES = []         # dicts: id (int), sender, receiver, time, file
STORED = set()      # (folder, file name) written by this run: only these count and are served
COUNT = {"user": 0, "msg": 0, "wish": 0}
CONF = {"base": "", "data": ""}
DIRS = ("images", "pro_images", "media", "party_videos", "videos")
PROFILE_FIELDS = ("profilestatus", "name", "emailid", "dateofbirth", "gender", "lookingfor", "aboutyourself")


def now():
	return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def next_id(kind):
	COUNT[kind] += 1
	return COUNT[kind]


def path_of(folder, name):
	return os.path.join(CONF["data"], folder, name)


def url_of(folder, name):
	return "%s/%s/%s" % (CONF["base"], folder, name)


def save(folder, name, data):
	with open(path_of(folder, name), "wb") as fh:
		fh.write(data)
	STORED.add((folder, name))


def file_url(folder, name):
	"""URL of a stored file, "" where there is none."""
	return url_of(folder, name) if (folder, name) in STORED else ""


def image_url(u):
	return file_url("images", u["id"] + ".png")


def pro_name(u, n):
	name = "%s_%d.png" % (u["id"], n)
	return name if ("pro_images", name) in STORED else ""


def video_url(u):
	return file_url("videos", u["id"] + ".mp4")


def parse_dob(s):
	try:
		d, m, y = [int(x) for x in s.strip().split("/")]
		return date(y, m, d)
	except (ValueError, AttributeError):
		return None


def age(u):
	b = parse_dob(u["dateofbirth"])
	if not b:
		return ""
	t = date.today()
	return str(t.year - b.year - ((t.month, t.day) < (b.month, b.day)))


def birthday_today(u):
	b, t = parse_dob(u["dateofbirth"]), date.today()
	return "1" if b and (b.month, b.day) == (t.month, t.day) else "0"


def parse_loc(lat, lon):
	"""(lat, lon) as floats, or None when missing, unparseable, out of range or 0/0 (the app's 'none saved')."""
	try:
		a, b = float(lat), float(lon)
	except (TypeError, ValueError):
		return None
	if not (math.isfinite(a) and math.isfinite(b)) or abs(a) > 90 or abs(b) > 180 or (a == 0 and b == 0):
		return None
	return (a, b)


def distance(f, other):
	"""Whole metres as text between the request's latitude/longitude and other's last location, else ""."""
	p, q = parse_loc(f.get("latitude"), f.get("longitude")), other and other.get("loc")
	if not p or not q:
		return ""
	la1, lo1, la2, lo2 = map(math.radians, (p[0], p[1], q[0], q[1]))
	h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
	return str(int(round(2 * 6371000 * math.asin(min(1.0, math.sqrt(h))))))


def blocked(a, b):
	return (a, b) in BLOCKS or (b, a) in BLOCKS


def friends(a, b):
	return frozenset((a, b)) in FRIENDS


def find_email(email, but=None):
	email = (email or "").strip().lower()
	for u in USERS.values():
		if u["emailid"].strip().lower() == email and u["id"] != but:
			return u
	return None


def err(msg, **extra):
	return dict(status="error", message=msg, **extra)


def details(u, f):
	return {"name": u["name"], "dateofbirth": u["dateofbirth"], "gender": u["gender"], "lookingfor": u["lookingfor"],
		"aboutyourself": u["aboutyourself"], "imageURL": image_url(u), "distance": distance(f, u), "onlineStatus": u["online"]}


def row(u, **extra):
	return dict(name=u["name"], profilestatus=u["profilestatus"], user_id=u["id"], imageURL=image_url(u), **extra)


def store_profile_files(u, files):
	if files.get("imageupload"):
		save("images", u["id"] + ".png", files["imageupload"])
	for n in (2, 3, 4):
		if files.get("imageupload%d" % n):
			save("pro_images", "%s_%d.png" % (u["id"], n), files["imageupload%d" % n])
	if files.get("videoupload"):
		save("videos", u["id"] + ".mp4", files["videoupload"])


# ---- modes: each takes (form fields, uploaded files) and returns the reply dict ----

def m_userAuthenticate(f, files):
	u = find_email(f.get("emailid"))
	if not u or u["password"] != f.get("Password", ""):
		return {"status": "Error", "message": "Invalid e-mail id or password."}
	u["deviceType"], u["deviceToken"], u["online"] = f.get("deviceType", ""), f.get("deviceToken", ""), "1"
	return {"status": "Ok", "message": "Login successful.", "user_id": u["id"]}


def m_forgetpassword(f, files):
	u = find_email(f.get("emailid"))
	if not u:
		return {"status": "Error", "message": "This e-mail id is not registered."}
	u["password"] = secrets.token_urlsafe(6)
	print("forgetpassword: new password for %s (user %s) mailed: %s" % (u["emailid"], u["id"], u["password"]), flush=True)
	return {"status": "OK", "message": "A new password has been sent to your e-mail id."}


def m_addUser(f, files):
	email, pw = f.get("emailid", "").strip(), f.get("password", "")
	if not email or not pw:
		return {"status": "error", "results": {"success": "E-mail id and password are required."}}
	if find_email(email):
		return {"status": "error", "results": {"success": "This e-mail id is already registered."}}
	uid = str(next_id("user"))
	u = {k: f.get(k, "").strip() for k in PROFILE_FIELDS}
	u.update(id=uid, emailid=email, password=pw, deviceType=f.get("deviceType", ""), deviceToken=f.get("deviceToken", ""),
		loc=parse_loc(f.get("latitude"), f.get("longitude")), videoSeenPrivacy="0", online="1", joined=datetime.now())
	USERS[uid] = u
	store_profile_files(u, files)
	return {"status": "ok", "results": {"success": "Registration successful.", "user_id": uid}}


def m_updateUser(f, files):
	u = USERS.get(f.get("userId", ""))
	if not u:
		return {"status": "error", "results": {"success": "User not found."}}
	email = f.get("emailid", "").strip()
	if email and find_email(email, but=u["id"]):
		return {"status": "error", "results": {"success": "This e-mail id is already registered."}}
	for k in PROFILE_FIELDS:
		if k in f and (k != "emailid" or email):
			u[k] = f[k].strip()
	for k in ("deviceType", "deviceToken"):
		if f.get(k):
			u[k] = f[k]
	store_profile_files(u, files)
	return {"status": "ok", "results": {"success": "Profile updated successfully."}}


def m_editUser(f, files):
	u = USERS.get(f.get("user_id", ""))
	if not u:
		return err("User not found.")
	res = {k: u[k] for k in PROFILE_FIELDS}
	res.update(imageupload=image_url(u), videoupload=video_url(u))
	for n in (2, 3, 4):
		res["imageupload%d" % n] = file_url("pro_images", pro_name(u, n))
	return {"status": "ok", "birthdateData": birthday_today(u), "results": res}


def m_changePassword(f, files):
	u = USERS.get(f.get("user_id", ""))
	if not u or u["password"] != f.get("oldpassword", ""):
		return {"status": "Error", "message": "Old password is wrong."}
	if not f.get("newPassword"):
		return {"status": "Error", "message": "New password is empty."}
	u["password"] = f["newPassword"]
	return {"status": "OK", "message": "Password changed successfully."}


def m_logout(f, files):
	u = USERS.get(f.get("userId", ""))
	if not u:
		return err("User not found.")
	u["deviceToken"], u["online"] = "", "0"
	return {"status": "ok", "message": "Logged out."}


def candidate(me, f, skip):
	for u in sorted(USERS.values(), key=lambda x: int(x["id"])):
		o = u["id"]
		if o == me["id"] or o in skip or friends(me["id"], o) or blocked(me["id"], o) or (me["id"], o) in REQUESTS:
			continue
		return {"user_id": o, "name": u["name"], "dateofbirth": u["dateofbirth"], "gender": u["gender"],
			"lookingfor": u["lookingfor"], "aboutyourself": u["aboutyourself"], "imageupload": image_url(u),
			"imagename2": pro_name(u, 2), "imagename3": pro_name(u, 3), "imagename4": pro_name(u, 4),
			"videoupload": video_url(u), "distance": distance(f, u),
			"isNewUser": "1" if datetime.now() - u["joined"] < timedelta(days=7) else "0"}
	return None


def m_findZalleVo(f, files, skip=()):
	me = USERS.get(f.get("user_id", ""))
	if not me:
		return err("User not found.", videoSeenPrivacy="0")
	c = candidate(me, f, set(skip))
	if not c:
		return err("No more users found.", videoSeenPrivacy=me["videoSeenPrivacy"])
	return {"status": "ok", "videoSeenPrivacy": me["videoSeenPrivacy"], "results": c}


def shown(f):
	return [x.strip() for x in f.get("zallevo_id", "").split(",") if x.strip()]


def m_ZalleVo(f, files):
	me, other = f.get("user_id", ""), f.get("sendrequest_id", "").strip()
	if me in USERS and other in USERS and other != me and not friends(me, other) and not blocked(me, other):
		if (other, me) in REQUESTS:
			del REQUESTS[(other, me)]
			REQUESTS.pop((me, other), None)
			FRIENDS[frozenset((me, other))] = now()
		else:
			REQUESTS.setdefault((me, other), now())
	return m_findZalleVo(f, files, shown(f))


def m_NoThanks(f, files):
	return m_findZalleVo(f, files, shown(f))


def m_setUserVideoSeenPrivacy(f, files):
	u = USERS.get(f.get("userId", ""))
	if not u:
		return err("User not found.")
	u["videoSeenPrivacy"] = "1"
	return {"status": "ok", "message": "Video privacy updated."}


def m_getDistance(f, files):
	return {"status": "ok", "distance": distance(f, USERS.get(f.get("friend_id", "")))}


def m_NotificationList(f, files):
	me = f.get("user_id", "")
	asks = sorted(((t, a) for (a, b), t in REQUESTS.items() if b == me and a in USERS and not blocked(a, me)), reverse=True)
	if not asks:
		return err("No Notification Available.")
	return {"status": "ok", "results": [{"name": USERS[a]["name"], "age": age(USERS[a]), "user_id": a,
		"imageURL": image_url(USERS[a])} for t, a in asks]}


def m_NotificationUserDetails(f, files):
	u = USERS.get(f.get("notification_id", ""))
	return {"status": "ok", "results": details(u, f)} if u else err("User not found.")


def m_FriendDetail(f, files):
	u = USERS.get(f.get("friend_id", ""))
	return {"status": "ok", "results": details(u, f)} if u else err("User not found.")


def m_ZalleVoAccept(f, files):
	me, other = f.get("user_id", ""), f.get("friend_id", "")
	if (other, me) not in REQUESTS:
		return err("No such request.")
	del REQUESTS[(other, me)]
	REQUESTS.pop((me, other), None)
	FRIENDS[frozenset((me, other))] = now()
	return {"status": "ok", "message": "You are now friends."}


def m_ZalleVoNoThanks(f, files):
	REQUESTS.pop((f.get("friend_id", ""), f.get("user_id", "")), None)
	return {"status": "ok", "message": "Request declined."}


def m_FriendList(f, files):
	me = f.get("user_id", "")
	ids = [o for k in FRIENDS if me in k for o in k if o != me and o in USERS and (me, o) not in BLOCKS]
	if not ids:
		return err("No any friends.")
	return {"status": "ok", "results": [row(USERS[o], birthdateData=birthday_today(USERS[o])) for o in ids]}


def m_Blockuser(f, files):
	me, other, st = f.get("user_id", ""), f.get("friend_id", ""), f.get("block_status", "")
	if me not in USERS or other not in USERS or me == other or st not in ("0", "1"):
		return err("Invalid request.")
	if st == "1":
		BLOCKS.add((me, other))
		return {"status": "ok", "message": "User blocked."}
	BLOCKS.discard((me, other))
	return {"status": "ok", "message": "User unblocked."}


def m_BlockList(f, files):
	me = f.get("user_id", "")
	ids = sorted((b for a, b in BLOCKS if a == me and b in USERS), key=int)
	if not ids:
		return err("No blocked user available.")
	return {"status": "ok", "results": [row(USERS[o]) for o in ids]}


def msg_out(m):
	return {"messageId": str(m["id"]), "senderId": m["sender"], "receiverId": m["receiver"], "message": m["message"],
		"messageType": m["type"], "datetime": m["datetime"], "isViewed": m["isViewed"]}


def m_getChatListNew(f, files):
	me, last = f.get("userId", ""), {}
	for m in MESSAGES:
		if me in (m["sender"], m["receiver"]):
			last[m["receiver"] if m["sender"] == me else m["sender"]] = m
	if not last:
		return err("No chat history.")
	res = []
	for other, m in sorted(last.items(), key=lambda kv: -kv[1]["id"]):
		u = USERS.get(other, {})
		r = msg_out(m)
		r.update(name=u.get("name", ""), gender=u.get("gender", ""), isBlock="1" if blocked(me, other) else "0")
		res.append(r)
	return {"status": "ok", "results": res}


def m_getChatMessageNew(f, files):
	me, other = f.get("userId", ""), f.get("friendId", "")
	try:
		after = int(f.get("lastMessageId") or 0)
	except ValueError:
		after = 0
	res = []
	for m in MESSAGES:
		if m["id"] > after and {m["sender"], m["receiver"]} == {me, other}:
			if m["receiver"] == me and m["isViewed"] == "0":
				m["isViewed"] = "1"
			res.append(msg_out(m))
	return {"status": "ok", "results": res}


def m_sendChatMessage(f, files):
	me, other, kind, text = f.get("userId", ""), f.get("receiverId", ""), f.get("type", "0"), f.get("message", "")
	if me not in USERS or other not in USERS or kind not in ("0", "1", "2"):
		return err("Invalid request.")
	if blocked(me, other):
		return err("You can not send a message to this user.")
	data = None
	if kind == "0" and not text.strip():
		return err("Message is empty.")
	if kind != "0":
		try:
			data = base64.b64decode(re.sub(r"[^A-Za-z0-9+/=]", "", text))
		except (binascii.Error, ValueError):
			data = None
		if not data:
			return err("Invalid media.")
	mid = next_id("msg")
	if data:
		name = "%d.%s" % (mid, "png" if kind == "1" else "mp4")
		save("media", name, data)
		text = url_of("media", name)
	m = {"id": mid, "sender": me, "receiver": other, "message": text, "type": kind, "datetime": now(), "isViewed": "0"}
	MESSAGES.append(m)
	return {"status": "ok", "message": "Message sent.", "messageId": str(mid), "datetime": m["datetime"]}


def m_changeMessageStatus(f, files):
	st = f.get("status", "")
	m = next((m for m in MESSAGES if str(m["id"]) == f.get("messageId", "").strip()), None)
	if not m or st not in ("0", "1", "2"):
		return err("Invalid request.")
	m["isViewed"] = max(m["isViewed"], st)  # a late "1" never undoes a "2"
	return {"status": "ok", "message": "Status changed."}


def m_changeOnlineStatus(f, files):
	u, st = USERS.get(f.get("userId", "")), f.get("onlineStatus", "")
	if not u or st not in ("0", "1"):
		return err("Invalid request.")
	u["online"] = st
	return {"status": "ok", "message": "You are now %s." % ("online" if st == "1" else "offline")}


def m_PartyVideoList(f, files):
	me = f.get("user_id", "")
	res = [{"friendId": w["sender"], "friendName": USERS[w["sender"]]["name"], "imageURL": image_url(USERS[w["sender"]]),
		"wishTime": w["time"], "videoURL": url_of("party_videos", w["file"])}
		for w in sorted(WISHES, key=lambda w: -w["id"]) if w["receiver"] == me and w["sender"] in USERS]
	return {"status": "ok", "results": res} if res else err("No video found.")


def m_sendPartyVideo(f, files):
	me, other = f.get("user_id", ""), f.get("friend_id", "")
	if me not in USERS or other not in USERS:
		return err("User not found.")
	if not files.get("videoupload"):
		return err("No video sent.")
	wid = next_id("wish")
	name = "%d.mp4" % wid
	save("party_videos", name, files["videoupload"])
	WISHES.append({"id": wid, "sender": me, "receiver": other, "time": now(), "file": name})
	return {"status": "ok", "message": "Video sent."}


MODES = {k[2:]: v for k, v in globals().items() if k.startswith("m_")}


def parse_multipart(body, ctype):
	"""Form fields and files (name -> bytes) of a multipart/form-data body."""
	fields, files = {}, {}
	b = re.search(r'boundary="?([^";]+)"?', ctype)
	if not b:
		return fields, files
	for part in (b"\r\n" + body).split(b"\r\n--" + b.group(1).encode("latin-1"))[1:]:
		if part.startswith(b"--"):
			break
		head, _, data = part.partition(b"\r\n\r\n")
		name = re.search(rb'[;\s]name="([^"]*)"', head)
		if not name:
			continue
		name = name.group(1).decode("utf-8", "replace")
		if re.search(rb'filename="', head):
			if data:
				files[name] = data
		else:
			fields[name] = data.decode("utf-8", "replace")
	return fields, files


class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"

	def reply(self, code, body, ctype):
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		if self.command != "HEAD":
			self.wfile.write(body)

	def do_GET(self):
		parts = urlparse(self.path).path.strip("/").split("/")
		if len(parts) == 2 and parts[0] in DIRS:
			name = parts[1]
			with LOCK:
				known = (parts[0], name) in STORED
			if known and os.path.isfile(path_of(parts[0], name)):
				with open(path_of(parts[0], name), "rb") as fh:
					data = fh.read()
				ext = name.rsplit(".", 1)[-1].lower()
				return self.reply(200, data, {"png": "image/png", "mp4": "video/mp4"}.get(ext, "application/octet-stream"))
			return self.reply(404, b"not found", "text/plain")
		if len(parts) > 1 and parts[0] in DIRS:
			return self.reply(404, b"not found", "text/plain")
		self.reply(200, b"ok", "text/plain")

	do_HEAD = do_GET

	def do_POST(self):
		body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
		if urlparse(self.path).path.rstrip("/") != "/webservice":
			return self.reply(404, b"not found", "text/plain")
		ctype = self.headers.get("Content-Type", "")
		fields, files = dict(parse_qsl(urlparse(self.path).query, keep_blank_values=True)), {}
		if ctype.lower().startswith("multipart/"):
			more, files = parse_multipart(body, ctype)
		else:
			more = dict(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
		fields.update(more)
		mode = fields.get("mode", "")
		with LOCK:
			uid = fields.get("user_id") or fields.get("userId")
			loc = parse_loc(fields.get("latitude"), fields.get("longitude"))
			if uid in USERS and loc:
				USERS[uid]["loc"] = loc
			try:
				out = MODES[mode](fields, files) if mode in MODES else err("Unknown mode: %s" % mode)
			except Exception as e:  # report, never drop the connection
				self.log_error("mode %s failed: %r", mode, e)
				out = err("Server error.")
		self.reply(200, json.dumps(out).encode("utf-8"), "application/json")


def main():
	ap = argparse.ArgumentParser(description="Stand-in for the app's web service")
	ap.add_argument("--port", type=int, default=8084)
	ap.add_argument("--data", default=None, help="folder for stored files (default: a fresh temp folder)")
	a = ap.parse_args()
	CONF["data"] = os.path.abspath(a.data or tempfile.mkdtemp(prefix="zallevo-backend-"))
	for d in DIRS:
		os.makedirs(os.path.join(CONF["data"], d), exist_ok=True)
	srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
	CONF["base"] = "http://127.0.0.1:%d" % srv.server_address[1]
	print("backend stand-in on %s/webservice, files in %s" % (CONF["base"], CONF["data"]), flush=True)
	try:
		srv.serve_forever()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
