#!/usr/bin/env python3
"""Stand-in for Pgyer's app upload API (not reachable here): a small HTTP server on 127.0.0.1.

Usage: pgyer_server.py <port> [upload folder, default ./pgyer_uploads]
Takes the multipart POST that the build script's curl sends (file, uKey, _api_key,
updateDescription), stores the file and answers JSON {"code":0,"message":"","data":{...}}.
"""
import hashlib
import json
import os
import sys
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, HTTPServer

UPLOAD_DIR = sys.argv[2] if len(sys.argv) > 2 else "pgyer_uploads"


def parse_form(content_type, body):
	message = BytesParser(policy=HTTP).parsebytes(
		b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
	fields, files = {}, {}
	if message.is_multipart():
		for part in message.iter_parts():
			name = part.get_param("name", header="content-disposition")
			payload = part.get_payload(decode=True) or b""
			if part.get_filename() is not None:
				files[name] = (part.get_filename(), payload)
			else:
				fields[name] = payload.decode("utf-8")
	return fields, files


class Handler(BaseHTTPRequestHandler):
	def do_POST(self):
		body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
		fields, files = parse_form(self.headers.get("Content-Type", ""), body)
		missing = [n for n in ("_api_key", "uKey") if n not in fields] + [n for n in ("file",) if n not in files]
		if missing:
			answer = {"code": 1, "message": "missing: " + ", ".join(missing), "data": {}}
		else:
			file_name, content = files["file"]
			key = hashlib.md5(content).hexdigest()
			os.makedirs(UPLOAD_DIR, exist_ok=True)
			with open(os.path.join(UPLOAD_DIR, key + "_" + os.path.basename(file_name)), "wb") as out:
				out.write(content)
			answer = {"code": 0, "message": "", "data": {
				"appKey": key,
				"appFileName": file_name,
				"appFileSize": str(len(content)),
				"appUpdateDescription": fields.get("updateDescription", ""),
			}}
		data = json.dumps(answer, ensure_ascii=False).encode("utf-8")
		self.send_response(200)
		self.send_header("Content-Type", "application/json; charset=utf-8")
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)


if __name__ == "__main__":
	HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
