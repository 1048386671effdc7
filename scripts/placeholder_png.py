#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid shape (rectangle or circle) in one colour.
Usage: placeholder_png.py OUT.png RRGGBB [size] [rect|circle]"""
import struct
import sys
import zlib


def png(path, rgb, size=48, shape="rect"):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rows = []
    c = (size - 1) / 2.0
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            inside = shape == "rect" or (x - c) ** 2 + (y - c) ** 2 <= c * c
            row += bytes([r, g, b, 255 if inside else 0])
        rows.append(bytes(row))
    raw = zlib.compress(b"".join(rows), 9)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n")
        f.write(chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0)))
        f.write(chunk(b"IDAT", raw))
        f.write(chunk(b"IEND", b""))


if __name__ == "__main__":
    png(sys.argv[1], sys.argv[2], int(sys.argv[3]) if len(sys.argv) > 3 else 48,
        sys.argv[4] if len(sys.argv) > 4 else "rect")
