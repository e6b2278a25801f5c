#!/usr/bin/env python3
"""Working replacement of the dealers' web service that the app talks to (stand-in, not the real
service). It answers only the paths the app calls, from its own data file (dealer_data.json) and
what it keeps in memory: the members it creates, the ratings, service requests and visits it
receives. It also serves the pictures its data names, as plain solid PNGs.

    python3 stubs/dealer_service.py [--port N]

It listens on 127.0.0.1 (port 0 picks a free one), prints "listening on PORT", then logs one line
per request ("GET vehicle {...}") on standard output. Point the app at it with the system property
qar.uri.base=http://127.0.0.1:PORT/QCService_v2/.
"""
import argparse
import json
import os
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'dealer_data.json')))
DEALERS = {d['DealerId']: d for d in DATA['dealers']}
VEHICLES = {v['QarCodeId']: v for v in DATA['vehicles']}
ENTITY_DEALER, ENTITY_VEHICLE = '1', '3'

lock = threading.Lock()
members = {}      # member id -> {"deviceid", "profile"}
ratings = []      # {"entityid", "entityvalue", "rating", "comments", "memberid"}
services = []     # service requests as received
visits = []       # visits as received


def new_member(deviceid):
    member_id = str(1000 + len(members) + 1)
    members[member_id] = {'deviceid': deviceid, 'profile': {}}
    return member_id


def average(entity, value, memberid=None):
    found = [float(r['rating']) for r in ratings if r['entityid'] == entity and r['entityvalue'] == str(value)
             and (memberid is None or r['memberid'] == memberid)]
    return str(round(sum(found) / len(found), 1)) if found else '0'


def member_name(memberid):
    name = members.get(memberid, {}).get('profile', {}).get('name')
    return name or 'Member ' + memberid


def vehicle_of(params):
    value = params.get('qarcodeid', '')
    return VEHICLES.get(int(value)) if value.isdigit() else None


def png(name, width=160, height=120):
    """A solid picture whose colour follows from its name."""
    rgb = bytes((zlib.crc32(name.encode()) >> shift) & 0xff for shift in (0, 8, 16))
    raw = b''.join(b'\x00' + rgb * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):

    def absolute(self, path):
        return 'http://%s%s' % (self.headers.get('Host'), path) if path.startswith('/') else path

    def vehicle_json(self, vehicle, memberid):
        dealer = DEALERS[vehicle['DealerId']]
        reply = {k: v for k, v in dealer.items() if k not in ('Contacts', 'Ad')}
        reply['Contacts'] = [dict(c, Avatar=self.absolute(c['Avatar']), Dealer=dealer['DealerName'])
                             for c in dealer['Contacts']]
        reply.update({k: v for k, v in vehicle.items() if k not in ('Images', 'Videos')})
        reply['SplashImage'] = self.absolute(vehicle['SplashImage'])
        reply['Images'] = [{'Id': i['Id'], 'QarCodeId': vehicle['QarCodeId'], 'UrlThumb': self.absolute(i['UrlThumb']),
                            'UrlNormal': self.absolute(i['UrlNormal']), 'UrlSuper': self.absolute(i['UrlSuper'])}
                           for i in vehicle['Images']]
        reply['Videos'] = [dict(v, QarCodeId=vehicle['QarCodeId']) for v in vehicle['Videos']]
        reply['Rating'] = reply['MemberVehicleRating'] = average(ENTITY_VEHICLE, vehicle['QarCodeId'])
        reply['UserVehicleRating'] = average(ENTITY_VEHICLE, vehicle['QarCodeId'], memberid)
        reply['DealerRating'] = reply['MemberDealerRating'] = average(ENTITY_DEALER, dealer['DealerId'])
        reply['UserDealerRating'] = average(ENTITY_DEALER, dealer['DealerId'], memberid)
        return reply

    def reply(self, status, body, content_type='application/json'):
        data = body if isinstance(body, bytes) else (body if isinstance(body, str) else json.dumps(body)).encode()
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith('/images/'):
            name = url.path[len('/images/'):]
            size = (640, 400) if 'super' in name or 'full' in name else (60, 60) if 'avatar' in name else (160, 120)
            return self.reply(200, png(name, *size), 'image/png')
        self.handle_call('GET', url.path, {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()})

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length).decode('utf-8')
        self.handle_call('POST', urlparse(self.path).path, {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})

    def handle_call(self, method, path, params):
        call = path.rstrip('/').rsplit('/', 1)[-1]
        print(method, call, json.dumps(params, sort_keys=True), flush=True)
        if 'apiun' not in params or 'apipw' not in params:
            return self.reply(401, 'missing credentials', 'text/plain')
        handler = getattr(self, '%s_%s' % (method.lower(), call), None)
        if handler is None:
            return self.reply(404, 'unknown call', 'text/plain')
        with lock:
            status, body = handler(params)
        self.reply(status, body, 'application/json' if not isinstance(body, str) else 'text/plain')

    def get_createmember(self, p):
        return 200, {'CreateMemberResult': new_member(p.get('deviceid', ''))}

    def post_member(self, p):
        member_id = p.get('memberid', '')
        if member_id not in members:
            member_id = new_member(p.get('deviceid', ''))
        try:
            members[member_id]['profile'] = json.loads(p.get('packet') or p.get('info') or '{}')
        except ValueError:
            pass
        return 200, {'CreateMemberResult': member_id}

    def get_vehicle(self, p):
        vehicle = vehicle_of(p)
        if vehicle is None:
            return 404, 'unknown vehicle'
        return 200, self.vehicle_json(vehicle, p.get('memberid'))

    def get_redirect(self, p):
        scanned = unquote(p.get('encodedurl', ''))
        urls = []
        for vehicle in VEHICLES.values():
            if scanned.rstrip('/') == vehicle['ShareUrl']:
                urls.append({'Url': 'http://qar.example.com/?qarcodeid=%d' % vehicle['QarCodeId'], 'Name': 'View Vehicle',
                             'Description': '%s %s %s' % (vehicle['Year'], vehicle['Make'], vehicle['Model'])})
        urls.append({'Url': scanned, 'Name': 'Open Link', 'Description': 'This code links to ' + scanned})
        return 200, {'Urls': urls}

    def get_ads(self, p):
        vehicle = vehicle_of(p)
        if vehicle is None:
            return 404, 'unknown vehicle'
        ad = DEALERS[vehicle['DealerId']]['Ad']
        return 200, {'BannerUrl': self.absolute(ad['BannerUrl']), 'MainUrl': self.absolute(ad['MainUrl']), 'ClickUrl': ad['ClickUrl']}

    def get_ratingcomments(self, p):
        return 200, [{'MemberName': member_name(r['memberid']), 'Rating': float(r['rating']), 'Comments': r['comments']}
                     for r in ratings if r['entityid'] == p.get('entityid') and r['entityvalue'] == p.get('entityvalue')]

    def post_rating(self, p):
        try:
            value = float(p.get('rating', ''))
        except ValueError:
            return 200, {'RatingResult': False}
        ratings.append({'entityid': p.get('entityid'), 'entityvalue': p.get('entityvalue'), 'rating': value,
                        'comments': p.get('ratingcomments', ''), 'memberid': p.get('memberid', '')})
        return 200, {'RatingResult': True, 'Rating': average(p.get('entityid'), p.get('entityvalue'))}

    def post_service(self, p):
        if vehicle_of(p) is None or not p.get('name') or not p.get('email'):
            return 200, 'false'
        services.append(p)
        return 200, 'true'

    def post_visit(self, p):
        visits.append(p)
        return 200, 'true'

    def log_message(self, format, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    parser.add_argument('--port', type=int, default=8080)
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('listening on %d' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    sys.exit(main())
