#!/usr/bin/env python3
"""Write every resource the game loads into src/main/resources (run from the repo root).

These are placeholders: every PNG is one flat colour, every WAV is silence, and the .bin files
hold the plainest data that lets each stage load, the opening play, and stages 1..5 be finished.
Byte layouts follow loadLevelData in GameScreen.java (all numbers big-endian).
"""
import os
import struct
import zlib

OUT = 'src/main/resources'


def write(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(w, h, rgb):
    """A w x h PNG in one colour: 1-bit palette image with a single palette entry."""
    def chunk(tag, body):
        return struct.pack('>I', len(body)) + tag + body + struct.pack('>I', zlib.crc32(tag + body))
    pixels = (b'\0' + bytes((w + 7) // 8)) * h          # filter byte 0, every pixel index 0
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 1, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb))
            + chunk(b'IDAT', zlib.compress(pixels, 9))
            + chunk(b'IEND', b''))


def wav(samples=800, rate=8000):
    """Silent PCM WAV: 8000 Hz, 8-bit unsigned, mono, 0.1 s."""
    data = b'\x80' * samples
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate, 1, 8)
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVE'
            + b'fmt ' + struct.pack('<I', len(fmt)) + fmt
            + b'data' + struct.pack('<I', len(data)) + data)


# ---- images ------------------------------------------------------------------------------
SCREEN, BACKDROP, HUD, SPRITE = (24, 24, 48), (24, 40, 24), (48, 48, 48), (224, 128, 32)
IMAGES = {
    '/splash1.png': (240, 320, SCREEN), '/splash3.png': (240, 320, SCREEN),
    '/bg1.png': (240, 280, BACKDROP), '/bg2.png': (240, 280, BACKDROP), '/bg3.png': (240, 280, BACKDROP),
    '/win.png': (240, 280, BACKDROP),
    '/gameover.png': (160, 40, (64, 16, 16)), '/fail.png': (160, 120, (64, 16, 16)),
    '/bar/ui.png': (240, 40, HUD), '/bar/hpmp.png': (55, 10, (200, 40, 40)),
    '/bar/num.png': (40, 5, (255, 255, 255)), '/bar/slip.png': (70, 16, (200, 200, 0)),
    '/ammo.png': (8, 200, (255, 255, 0)),                # 25 stacked 8x8 bullet frames
}
# Menu labels, each a colour of its own so that moving through a menu changes the label: main
# menu /0../5.png new game, continue, sound, help, about, exit; pause menu /1, /2, /3, /11.png
# resume, sound, help, quit.
LABELS = {'/0.png': (220, 40, 40), '/1.png': (240, 140, 0), '/2.png': (240, 230, 40),
          '/3.png': (40, 200, 60), '/4.png': (40, 200, 230), '/5.png': (200, 60, 220),
          '/11.png': (240, 240, 240)}
for name, rgb in LABELS.items():
    IMAGES[name] = (80, 20, rgb)
for name in ['/nmap.png', '/yuansu1.png', '/10.png', '/caku.png', '/BING.png', '/car.png',
             '/55.png', '/chai3.png', '/dr1.png', '/fly.png', '/mm.png', '/dr2.png', '/moto.png',
             '/zj.png', '/guangxiao.png', '/bisha.png', '/bmx.png', '/bosss.png', '/lastboss.png']:
    IMAGES[name] = (16, 16, SPRITE)                      # the imagePaths sprite sheets

# ---- sounds ------------------------------------------------------------------------------
SOUNDS = ['/gun.WAV', '/machinegun.WAV', '/boom.WAV', '/died.WAV', '/bazooka.WAV']

# ---- /nDrawPos.bin: short count, then per region byte image, short x, short y, byte w, byte h,
# byte flag. 768 identical regions (any tile or part index 0..767 is valid): image column 12 =
# tileImages[13] = /zj.png, the only sheet loaded on every stage, area (0,0) 16x16, not mirrored.
REGIONS = 768
NDRAWPOS = struct.pack('>h', REGIONS) + struct.pack('>bhhBBb', 12, 0, 0, 16, 16, 0) * REGIONS

# ---- /peopleActions.bin: byte sets; per set byte actions; per action byte frames; per frame byte
# value count, then per part short region, byte dx, byte dy. 19 sets x 19 actions x 12 frames, one
# part each: region 0 centred 8 px above the anchor (a 16x16 box standing on it).
SETS, ACTIONS, FRAMES = 19, 19, 12
frame = struct.pack('>bhbb', 3, 0, 0, -8)
action = struct.pack('b', FRAMES) + frame * FRAMES
anim_set = struct.pack('b', ACTIONS) + action * ACTIONS
PEOPLE = struct.pack('b', SETS) + anim_set * SETS


# ---- maps: per column (x outer), per row: byte tile (-1 = none), byte collision (-1 = none);
# a solid cell adds short region, short world x, short world y. Then byte count and per object
# byte type, short x, short y.
def level(cols, rows, solid, objects):
    """solid maps a row to the world y of its top; every column of that row is a 16x16 block
    with collision id 2 (solid on every stage, and a row-12 platform on stage 2)."""
    out = bytearray()
    for x in range(cols):
        for y in range(rows):
            if y in solid:
                out += struct.pack('>bbhhh', -1, 2, 0, 16 * x, solid[y])
            else:
                out += b'\xff\xff'
    out += struct.pack('b', len(objects))
    for kind, x, y in objects:
        out += struct.pack('>bhh', kind, x, y)
    return bytes(out)


# Stored object types (stages 1..5): pickups 0 mp, 1 hp, 2 bonus; 3 walker (enemy type 0);
# 4 standing shooter (type 1); bosses 12 (type 13), 14 (type 10, stage 3), 15 (type 12),
# 16 (type 11). Objects are sorted by x (as the loader adjusts it); pickups sit 16 px above the
# ground. The ground rows lie at the floor the code uses anyway: rows*16 - 176 + groundLevel.
MP, HP, BONUS, WALKER, SHOOTER = 0, 1, 2, 3, 4

# Stage 0: the 17 actors of the opening scene; on stage 0 the type is the animation set.
OPENING = [(t, x, 426) for t, x in zip(
    [10, 10, 10, 0, 10, 10, 5, 5, 5, 5, 5, 9, 9, 9, 9, 17, 18],
    [20, 40, 60, 80, 120, 140, 400, 420, 440, 460, 480, 560, 580, 600, 620, 640, 660])]

# Stage 3 part 1 starts on the bottom and exits above y 176: full-width ledges 64 px apart (an
# 80 px jump passes through one from below and lands on it), top ledge at y 144, floor at 659.
LADDER = {r: 16 * r for r in range(9, 38, 4)}
LADDER[41] = 659

MAPS = {
    '/map0.bin': level(43, 28, {26: 426}, OPENING),
    '/map1.bin': level(128, 13, {11: 186}, [
        (HP, 160, 170), (WALKER, 320, 186), (SHOOTER, 520, 186), (BONUS, 700, 170),
        (WALKER, 900, 186), (SHOOTER, 1100, 186), (MP, 1300, 170),
        (12, 1900, 201)]),                               # loader lifts type 13 by 15 on stage 1
    '/map2.bin': level(256, 13, {12: 172}, [            # row 12 carries the motorbike
        (SHOOTER, 500, 172), (HP, 800, 156), (WALKER, 1200, 172), (BONUS, 1600, 156),
        (SHOOTER, 2000, 172), (MP, 2400, 156), (WALKER, 2800, 172),
        (12, 3600, 172)]),
    '/map3.bin': level(27, 43, LADDER, [
        (HP, 40, 643), (WALKER, 100, 592), (SHOOTER, 160, 528), (BONUS, 200, 384),
        (14, 140, 300),                                  # loader moves type 10 to (260, 330)
        (WALKER, 300, 336), (SHOOTER, 340, 272), (MP, 380, 128)]),
    '/map31.bin': level(27, 43, {41: 659}, [            # part 2 starts at y 273, exits below 648
        (HP, 60, 643), (WALKER, 120, 659), (SHOOTER, 180, 659), (BONUS, 240, 643),
        (WALKER, 300, 659), (MP, 340, 643), (SHOOTER, 380, 659), (WALKER, 400, 659)]),
    '/map4.bin': level(11, 13, {11: 182}, [
        (HP, 16, 166), (WALKER, 40, 182), (15, 68, 68), (SHOOTER, 90, 182),
        (BONUS, 112, 166), (WALKER, 136, 182), (MP, 150, 166), (SHOOTER, 164, 182)]),
    # On this narrow map the player reaches the exit (x >= 212) only while the camera is held,
    # which a type-13 guard does once alerted.
    '/map5.bin': level(14, 15, {13: 214}, [
        (HP, 20, 198), (WALKER, 45, 214), (BONUS, 70, 198), (SHOOTER, 95, 214),
        (MP, 120, 198), (WALKER, 140, 214), (12, 155, 214), (16, 168, 152)]),
}

if __name__ == '__main__':
    for name, (w, h, rgb) in IMAGES.items():
        write(name, png(w, h, rgb))
    for name in SOUNDS:
        write(name, wav())
    write('/nDrawPos.bin', NDRAWPOS)
    write('/peopleActions.bin', PEOPLE)
    for name, data in MAPS.items():
        write(name, data)
