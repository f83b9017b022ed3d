#!/bin/sh
# Stand-in for the pairing tools (BluetoothCommandLineTools.exe, Bluetooth32FeetCommandLineTools.exe,
# Windows programs): records each command line it is given on its input, with the time, in
# <this script's path>.log, and pairs nothing. Point the settings shimmer.bluetooth.tool and
# shimmer.bluetooth32FeetTool at this file.
log="$0.log"
echo "$(date +%H:%M:%S) started $*" >> "$log"
while read -r line; do
	echo "$(date +%H:%M:%S) $line" >> "$log"
done
echo "$(date +%H:%M:%S) stopped" >> "$log"
