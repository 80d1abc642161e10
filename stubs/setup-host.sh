#!/bin/bash
# Host setup for running the OS X stand-ins on Linux: installs the virtual display, a window
# manager, lsof, chattr and process tools, the desktop services through which Java opens web pages
# (GIO with its http backend, a D-Bus session), and makes the stand-in commands in bin/
# executable. Run as root.
set -e
dir="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"

missing=0
for command in xvfb-run xauth lsof chattr kill ps pkill dbus-run-session openbox /usr/libexec/gvfsd-http; do
	if ! type -P "$command" >/dev/null; then
		missing=1
	fi
done
if [ "$missing" = 1 ]; then
	apt-get update </dev/null
	DEBIAN_FRONTEND=noninteractive apt-get install -y xvfb xauth lsof e2fsprogs procps dbus-daemon gvfs gvfs-backends </dev/null
	DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends openbox </dev/null
fi

if [ ! -e /usr/sbin/lsof ] && [ -e /usr/bin/lsof ]; then
	ln -s /usr/bin/lsof /usr/sbin/lsof
fi

chmod +x "$dir"/bin/*
