#!/bin/bash
# Installs MariaDB from Debian's packages (if missing), starts it on localhost:3306 and creates the database and
# user that secutransfer.properties names (dravanix / dravanix / dravanix).
# With --fresh-test-database it also drops and creates dravanix_test, the database the tests start the server on.
set -euo pipefail
if ! command -v mariadbd >/dev/null && ! [ -x /usr/sbin/mariadbd ]; then
    SUDO=$( [ "$(id -u)" = 0 ] || echo sudo )
    $SUDO apt-get update -q
    DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    SUDO=$( [ "$(id -u)" = 0 ] || echo sudo )
    $SUDO service mariadb start || $SUDO /etc/init.d/mariadb start
fi
SUDO=$( [ "$(id -u)" = 0 ] || echo sudo )
$SUDO mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS dravanix CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'dravanix'@'localhost' IDENTIFIED BY 'dravanix';
GRANT ALL PRIVILEGES ON dravanix.* TO 'dravanix'@'localhost';
FLUSH PRIVILEGES;
SQL
if [ "${1:-}" = "--fresh-test-database" ]; then
    $SUDO mariadb <<'SQL'
DROP DATABASE IF EXISTS dravanix_test;
CREATE DATABASE dravanix_test CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
GRANT ALL PRIVILEGES ON dravanix_test.* TO 'dravanix'@'localhost';
SQL
fi
