#!/usr/bin/env python3
"""Stand-in for the macOS tools DeviceInfoMac runs (ioreg, system_profiler, diskutil, ls /dev/),
not part of the program. It describes the docks listed in a docks file (the dock stand-in's
docks.properties: dock.N.kind, serialId, sdCardPath; file named by $SHIMMER_DOCKS, default
/tmp/dock-standin/docks.properties) the way the tools would on a Mac with those docks plugged in:
a USB hub (vendor 1060) per dock holding the dock's FTDI chip and its SD card reader, the reader's
SD media as diskN whose first partition is mounted at the dock's SD folder, and the FTDI ports
as /dev/tty.usbserial-<serial>A..D. Usage: macos_tools.py TOOL ARGS... (the wrappers beside it
pass TOOL). Plists are written with plistlib."""
import os
import plistlib
import sys

PRODUCT = {"BASE6": "Shimmer Base6", "BASE15": "Shimmer Base15", "BASICDOCK": "Shimmer Dock",
           "SPAN": "Shimmer Span SR1.3.1"}


def docks():
    path = os.environ.get("SHIMMER_DOCKS", "/tmp/dock-standin/docks.properties")
    props = {}
    if os.path.exists(path):
        for line in open(path):
            line = line.strip()
            if line and not line.startswith("#") and "=" in line:
                k, v = line.split("=", 1)
                props[k.strip()] = v.strip().replace("\\:", ":")
    out = []
    n = 1
    while "dock.%d.kind" % n in props:
        k = "dock.%d." % n
        if props[k + "kind"] in PRODUCT:
            out.append({"n": n, "kind": props[k + "kind"], "serial": props.get(k + "serialId", "dock%d" % n),
                        "sd": props.get(k + "sdCardPath", "")})
        n += 1
    return out


def usb_plane():
    hubs = []
    for d in docks():
        n = d["n"]
        four = d["kind"].startswith("BASE")
        ftdi = {"IORegistryEntryName": PRODUCT[d["kind"]], "IORegistryEntryID": 2000 + n, "idVendor": 1027,
                "idProduct": 24593 if four else 24592, "USB Product Name": PRODUCT[d["kind"]],
                "USB Serial Number": d["serial"], "USB Vendor Name": "FTDI", "locationID": 0x14200000 + n}
        reader = {"IORegistryEntryName": "Shimmer Reader", "IORegistryEntryID": 3000 + n, "idVendor": 1060,
                  "idProduct": 2096, "USB Product Name": "Shimmer Reader", "USB Serial Number": "R" + d["serial"],
                  "kUSBContainerID": "C%04d" % n, "locationID": 0x14300000 + n}
        hubs.append({"IORegistryEntryName": "USB2.0 Hub", "IORegistryEntryID": 1000 + n, "idVendor": 1060,
                     "idProduct": 9792, "kUSBContainerID": "C%04d" % n, "locationID": 0x14000000 + n,
                     "IORegistryEntryChildren": [ftdi, reader]})
    return {"IORegistryEntryName": "Root", "IORegistryEntryID": 1, "IORegistryEntryChildren": hubs}


def service_plane():
    readers = []
    for d in docks():
        n = d["n"]
        media = {"IORegistryEntryName": "Shimmer Shimm HS-SD/MMC Media", "IORegistryEntryID": 4000 + n,
                 "BSD Name": "disk%d" % (3 + n)}
        readers.append({"IORegistryEntryName": "Shimmer Reader", "IORegistryEntryID": 3000 + n,
                        "IORegistryEntryChildren": [{"IORegistryEntryName": "IOUSBMassStorageDriver",
                                                     "IORegistryEntryID": 3500 + n,
                                                     "IORegistryEntryChildren": [media]}]})
    return {"IORegistryEntryName": "Root", "IORegistryEntryID": 1, "IORegistryEntryChildren": readers}


def disks():
    return [(d, "disk%d" % (3 + d["n"])) for d in docks() if d["sd"]]


def main(argv):
    tool, args = os.path.basename(argv[1]), argv[2:]
    out = sys.stdout.buffer
    if tool == "ioreg":
        if "-a" not in args:
            return  # text listing: no USB device in DFU mode
        out.write(plistlib.dumps(usb_plane() if "-p" in args else service_plane()))
    elif tool == "diskutil" and args[:1] == ["list"]:
        out.write(plistlib.dumps({
            "AllDisks": [x for _, disk in disks() for x in (disk, disk + "s1")],
            "AllDisksAndPartitions": [{"DeviceIdentifier": disk, "Partitions": [
                {"DeviceIdentifier": disk + "s1", "MountPoint": d["sd"], "VolumeName": "SHIMMER"}]} for d, disk in disks()]}))
    elif tool == "diskutil" and args[:1] == ["info"]:
        name = args[-1].replace("/dev/", "")
        for d, disk in disks():
            if name in (disk, disk + "s1"):
                out.write(plistlib.dumps({"DeviceIdentifier": name, "MediaName": "Shimmer Shimm HS-SD/MMC Media",
                                          "RemovableMediaOrExternalDevice": True,
                                          "MountPoint": d["sd"] if name.endswith("s1") else ""}))
                return
        out.write(plistlib.dumps({}))
    elif tool == "system_profiler":
        out.write(plistlib.dumps([{"_dataType": args[0] if args else "", "_items": []}]))
    elif tool == "ls":
        for d in docks():
            for letter in ("ABCD" if d["kind"].startswith("BASE") else "AB"):
                print("tty.usbserial-%s%s" % (d["serial"], letter))
        print("ttyS0")
    else:
        sys.exit("macos_tools.py: unknown tool " + tool)


if __name__ == "__main__":
    main(sys.argv)
