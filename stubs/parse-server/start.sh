#!/usr/bin/env bash
# Starts the stand-in Parse server (server.js) on this machine's PostgreSQL; returns once it answers.
set -e
cd "$(dirname "$0")"
pg_ctlcluster 15 main start 2>/dev/null || true
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1 ||
  su postgres -c "psql -c \"CREATE ROLE parse LOGIN PASSWORD 'parse'\" && createdb -O parse parse"
[ -d node_modules ] || npm ci --no-audit --no-fund
curl -sf http://localhost:1337/parse/health >/dev/null || { nohup node server.js > server.log 2>&1 & }
for i in $(seq 60); do curl -sf http://localhost:1337/parse/health >/dev/null && exit 0; sleep 1; done
cat server.log; exit 1
