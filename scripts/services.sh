#!/usr/bin/env bash
# Installs (apt-get) and starts what the program needs on this machine: MariaDB, Redis and memcached on
# localhost, the database user that src/main/resources/application.properties names, and the stand-ins of
# stubs/ (MongoDB on 27017, Aliyun MNS on 18081, the outside HTTP services on 18080, Elasticsearch on 9300,
# SolrCloud with its ZooKeeper on 9983).
set -euo pipefail
need=()
command -v mariadbd >/dev/null || need+=(mariadb-server)
command -v redis-server >/dev/null || need+=(redis-server)
command -v memcached >/dev/null || need+=(memcached)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q "${need[@]}"
fi

# MariaDB writes a ROW-format binlog: the program's database-change processors read it as a replica (canal).
start_mariadb() {
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
  (mariadbd-safe --bind-address=127.0.0.1 --log-bin=mysql-bin --binlog-format=ROW --server-id=1 --expire-logs-days=1 \
    >/dev/null 2>&1 &)
  for _ in $(seq 60); do mariadb-admin ping --silent >/dev/null 2>&1 && break; sleep 1; done
}
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  start_mariadb
elif [ "$(mariadb -N -e 'SELECT @@log_bin' 2>/dev/null)" != 1 ]; then
  # started earlier without the binlog: restart it with it
  mariadb-admin shutdown
  for _ in $(seq 60); do mariadb-admin ping --silent >/dev/null 2>&1 || break; sleep 1; done
  start_mariadb
fi
# ALL PRIVILEGES takes in REPLICATION SLAVE and REPLICATION CLIENT, which the binlog reader needs.
mariadb -e "CREATE USER IF NOT EXISTS 'tianxiao'@'localhost' IDENTIFIED BY 'tianxiao';
  CREATE USER IF NOT EXISTS 'tianxiao'@'127.0.0.1' IDENTIFIED BY 'tianxiao';
  GRANT ALL PRIVILEGES ON *.* TO 'tianxiao'@'localhost'; GRANT ALL PRIVILEGES ON *.* TO 'tianxiao'@'127.0.0.1';
  FLUSH PRIVILEGES;"

redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 || redis-server --bind 127.0.0.1 --port 6379 --save '' --daemonize yes >/dev/null
pgrep -x memcached >/dev/null || memcached -d -u nobody -l 127.0.0.1 -p 11211
for _ in $(seq 30); do redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 && break; sleep 1; done
echo "services: MariaDB, Redis and memcached are up on localhost"

# The stand-ins: one program (stubs/), built when its jar is missing or older than its sources (its Solr part, stubs/solr,
# likewise), started in the background unless its ports already answer (its pid in logs/stubs.pid; stop it to pick
# up changed sources). Their scratch data: logs/stubs-data.
root="$(cd "$(dirname "$0")/.." && pwd)"
stub_ports=(27017 18081 9300 9983 18080)
stubs_up() {
  for p in "${stub_ports[@]}"; do (exec 3<>"/dev/tcp/127.0.0.1/$p") 2>/dev/null || return 1; done
}
if ! stubs_up; then
  jar="$root/stubs/target/tianxiao-stubs.jar"
  if [ ! -f "$jar" ] || [ -n "$(find "$root/stubs/src" "$root/stubs/pom.xml" -newer "$jar" -print -quit)" ]; then
    mvn -q -B -f "$root/stubs/pom.xml" package
  fi
  solr_built="$root/stubs/solr/target/classes/stubs/SolrStandIn.class"
  if [ ! -f "$solr_built" ] || [ -n "$(find "$root/stubs/solr/src" "$root/stubs/solr/pom.xml" -newer "$solr_built" -print -quit)" ]; then
    mvn -q -B -f "$root/stubs/solr/pom.xml" package
  fi
  mkdir -p "$root/logs"
  (nohup java -Dstubs.data="$root/logs/stubs-data" -jar "$jar" >"$root/logs/stubs.log" 2>&1 & echo $! >"$root/logs/stubs.pid")
  for _ in $(seq 180); do stubs_up && break; sleep 1; done
  stubs_up || { echo "services: the stand-ins did not start, see logs/stubs.log" >&2; exit 1; }
fi
echo "services: stand-ins are up on localhost (MongoDB 27017, MNS 18081, HTTP 18080, Elasticsearch 9300, Solr ZooKeeper 9983)"
