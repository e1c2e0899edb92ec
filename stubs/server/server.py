#!/usr/bin/env python3
"""Stand-in for the organiser's content server (cache-server.example, data.example,
backend.example and service.example), for running the app here.

It serves the stored content of data/<lang>.json under /sams/ and /api/ alike:
  getModifiedDate.php?id=N&lang=L       {"response":{"data":["<date>"]}}
  getDataForBlock.php?id=N&lang=L[&content_id=C]
                                        the block's items, or for an HTML block its page
  getCategories.php?type=10|11&lang=L   rooms or sponsor categories
  register.php                          POST answers (+ photo): checks and stores a registration
  files/...                             the images and media files that the data names
Events and news are stored with days relative to today, so the programme always lies ahead.
Usage: server.py [--port 80] [--store DIR]; it exits quietly when the port is taken.
"""
import argparse
import datetime
import email.parser
import email.policy
import json
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_DIR = os.path.join(HERE, 'data')
FILES_DIR = os.path.join(HERE, 'files')
HTML_BLOCKS = {4, 5, 10, 11, 12}
TREE_BLOCKS = {8, 9}
# RegistrationFormFragment's answers: 3 names, birth month/day/year, 11 contacts and company
# fields, visa, passport, expiry month/day/year, authority, sections
ANSWERS_COUNT = 24
REQUIRED_ANSWERS = {0: 'surname', 1: 'name', 6: 'nationality', 7: 'city', 8: 'telephone',
                    9: 'mobile telephone', 10: 'e-mail', 12: 'company', 14: 'scope of activity',
                    15: 'position'}
DATE_ANSWERS = (3, 19)
CONTENT_TYPES = {'.png': 'image/png', '.jpg': 'image/jpeg', '.pdf': 'application/pdf',
                 '.rtf': 'application/rtf'}


def load_data(lang):
    path = os.path.join(DATA_DIR, (lang if lang in ('en', 'ru') else 'en') + '.json')
    with open(path, encoding='utf-8') as f:
        return json.load(f), os.path.getmtime(path)


def with_dates(item, today):
    """Turns the stored day offsets into the server's date strings."""
    item = dict(item)
    if 'day' in item:
        day = today + datetime.timedelta(days=item.pop('day'))
        item['start_date'] = '%s %s:00' % (day.isoformat(), item.pop('start'))
        item['end_date'] = '%s %s:00' % (day.isoformat(), item.pop('end'))
    if 'days_ago' in item:
        item['created_date'] = (today - datetime.timedelta(days=item.pop('days_ago'))).isoformat()
    return item


def block_items(data, block, content_id):
    items = data['blocks'].get(str(block), [])
    if block in TREE_BLOCKS:
        parent = content_id or None
        children = [dict(i, items=sum(1 for c in items if c.get('parent_id') == i['id']))
                    for i in items if i.get('parent_id') == parent]
        return [dict(c, parent_id=c.get('parent_id') or 'null') for c in children]
    today = datetime.date.today()
    return [with_dates(i, today) for i in items]


def check_answers(answers):
    """Returns (code, message): 1000 when the registration is complete."""
    if not isinstance(answers, list) or len(answers) != ANSWERS_COUNT:
        return 1001, 'answers must be an array of %d values' % ANSWERS_COUNT
    for index, field in sorted(REQUIRED_ANSWERS.items()):
        if not str(answers[index]).strip():
            return 1002, '%s is empty' % field
    for start in DATE_ANSWERS:
        month, day, year = answers[start:start + 3]
        try:
            datetime.date(int(year), int(month), int(day))
        except (TypeError, ValueError):
            return 1003, 'date %s/%s/%s is not valid' % (month, day, year)
    return 1000, 'registration accepted'


class Handler(BaseHTTPRequestHandler):
    store_dir = None

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        query = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query).items()}
        parts = url.path.strip('/').split('/')
        if len(parts) < 2 or parts[0] not in ('sams', 'api'):
            return self.reply(404, 'text/plain', b'not found')
        name = '/'.join(parts[1:])
        if name.startswith('files/'):
            return self.send_file(name[len('files/'):])
        data, mtime = load_data(query.get('lang', 'en'))
        try:
            if name == 'getModifiedDate.php':
                changed = max(mtime, datetime.datetime.combine(datetime.date.today(), datetime.time()).timestamp())
                date = datetime.datetime.fromtimestamp(changed).strftime('%Y-%m-%d %H:%M:%S')
                return self.reply_json({'response': {'data': [date]}})
            if name == 'getCategories.php':
                kind = {'10': 'rooms', '11': 'sponsor_categories'}[query['type']]
                return self.reply_json({'response': {'data': data[kind]}})
            if name == 'getDataForBlock.php':
                block = int(query['id'])
                if block in HTML_BLOCKS:
                    page = data['blocks'].get(str(block), '')
                    return self.reply(200, 'text/html; charset=utf-8', page.encode('utf-8'))
                items = block_items(data, block, query.get('content_id'))
                return self.reply_json({'response': {'data': items}})
        except (KeyError, ValueError):
            return self.reply(400, 'text/plain', b'bad request')
        self.reply(404, 'text/plain', b'not found')

    def do_POST(self):
        if not self.path.split('?')[0].endswith('/register.php'):
            return self.reply(404, 'text/plain', b'not found')
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        fields = self.form_fields(body)
        try:
            answers = json.loads(fields.get('answers', b'').decode('utf-8'))
        except ValueError:
            answers = None
        code, message = check_answers(answers)
        if code == 1000:
            os.makedirs(self.store_dir, exist_ok=True)
            photo = fields.get('photo', b'')
            record = {'received': datetime.datetime.now().isoformat(), 'answers': answers,
                      'photo_bytes': len(photo)}
            with open(os.path.join(self.store_dir, 'registrations.jsonl'), 'a', encoding='utf-8') as f:
                f.write(json.dumps(record, ensure_ascii=False) + '\n')
        self.reply_json({'responseCode': code, 'msg': message})

    def form_fields(self, body):
        content_type = self.headers.get('Content-Type', '')
        if content_type.startswith('multipart/'):
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b'Content-Type: ' + content_type.encode() + b'\r\n\r\n' + body)
            return {part.get_param('name', header='content-disposition'): part.get_payload(decode=True)
                    for part in message.iter_parts()}
        return {k: v[-1].encode('utf-8') for k, v in urllib.parse.parse_qs(body.decode('utf-8')).items()}

    def send_file(self, name):
        path = os.path.normpath(os.path.join(FILES_DIR, name))
        if not path.startswith(FILES_DIR + os.sep) or not os.path.isfile(path):
            return self.reply(404, 'text/plain', b'not found')
        with open(path, 'rb') as f:
            content = f.read()
        self.reply(200, CONTENT_TYPES.get(os.path.splitext(path)[1], 'application/octet-stream'), content)

    def reply_json(self, value):
        self.reply(200, 'application/json; charset=utf-8', json.dumps(value, ensure_ascii=False).encode('utf-8'))

    def reply(self, status, content_type, content):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(content)))
        self.end_headers()
        self.wfile.write(content)

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.log_date_time_string(), fmt % args))


def main():
    parser = argparse.ArgumentParser(description='content server stand-in')
    parser.add_argument('--port', type=int, default=80)
    parser.add_argument('--store', default=os.path.join('target', 'content-server'))
    args = parser.parse_args()
    Handler.store_dir = os.path.abspath(args.store)
    try:
        server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    except OSError as e:
        print('content server: port %d not available (%s); using the one that listens there' % (args.port, e))
        return
    print('content server listening on 127.0.0.1:%d' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
