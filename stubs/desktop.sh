#!/bin/sh
# Stand-in for the OS X desktop session: a window manager (openbox) on the display, which
# minimizes and zooms windows, and a D-Bus session, through which Java opens web pages; then the
# command given.
openbox >/dev/null 2>&1 &
trap "kill $! 2>/dev/null" EXIT
dbus-run-session -- "$@"
