#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources (the JAR root).

resources.dat is the table ResourceManager.startup reads (file names, then the data of
Graphics2D.loadData, SoundManager.loadData, StringTable.loadData and the locales). The images are
blank PNGs of one plain colour, the sounds are silent, and strings.dat is built from strings.txt.
The models and animations listed in MODELS are only named here; they are made elsewhere.
Standard library only: python3 tools/make_resources.py
"""
import os
import struct
import zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(TOOLS, '..', 'src', 'main', 'resources')

# ResourceManager ids fixed by userapp/Resources.java and the tables in GameWorld and Animator.
MODELS = {
    1: '/room.m3g', 2: '/ball.m3g', 3: '/powermeters.m3g', 4: '/lane_streak.m3g',
    5: '/lane_kitty.m3g', 6: '/lane_lilzee.m3g', 7: '/lane_bodger.m3g', 8: '/lane_dazzl.m3g',
    9: '/lane_solid.m3g', 10: '/streak.m3g', 11: '/kitty.m3g', 12: '/lilzee.m3g', 13: '/dazzl.m3g',
    14: '/streak_part1.sar', 15: '/streak_part2.sar', 16: '/kitty_part1.sar',
    17: '/kitty_part2.sar', 18: '/streak_special.sar', 19: '/kitty_special.sar',
    20: '/lilzee_special.sar', 21: '/dazzl_special.sar', 22: '/lane_env.m3g', 23: '/pin.m3g',
    24: '/streak_ball.m3g', 25: '/kitty_ball.m3g', 26: '/dazzl_ball.m3g', 27: '/lilzee_ball.m3g',
    28: '/ball_normal.m3g', 29: '/sun_fx.m3g', 86: '/menu.m3g',
}

STRINGS = '/strings.dat'   # ResourceManager id 0, English; found for every locale (plain name)

# Sounds 0-4 (userapp/Sounds.java): file, type index into SoundManager.RES_TYPES
# (0 audio/x-wav, 3 audio/midi).
SOUNDS = [('/popup.wav', 0), ('/collide.wav', 0), ('/crowd_drum.wav', 0),
          ('/crowd_cheer.wav', 0), ('/menu.mid', 3)]

CLEAR = 0x00000000   # transparent
BACK = 0xFF203040    # opaque backdrop
PLATE = 0x80000000   # half-transparent black behind menu texts

# Image files in the order of userapp/ImageFilenames, the splashes named plainly:
# name, width, height, colour (ARGB). Sizes fit the layout code on the 240 x 300 canvas.
IMAGES = [
    ('/fault_cross.png', 64, 64, CLEAR), ('/arc_pin.png', 12, 20, CLEAR),
    ('/dir_marker.png', 10, 14, CLEAR), ('/spin_marker.png', 10, 14, CLEAR),
    ('/direction_bar.png', 200, 14, CLEAR), ('/spinbar.png', 160, 14, CLEAR),
    ('/powerbar.png', 30, 120, CLEAR), ('/triangle.png', 52, 45, CLEAR),
    ('/triangle_pin.png', 8, 8, CLEAR), ('/hudbar.png', 40, 15, CLEAR),
    ('/ptsfield.png', 96, 15, CLEAR), ('/scorecell_triangle.png', 12, 8, CLEAR),
    ('/scorecell.png', 24, 36, CLEAR), ('/scorecell_1box.png', 24, 36, CLEAR),
    ('/triangle_big.png', 142, 124, CLEAR), ('/ring.png', 24, 24, CLEAR),
    ('/cross.png', 22, 22, CLEAR), ('/frame.png', 56, 56, CLEAR),
    ('/triangle_pin_big.png', 22, 22, CLEAR),
    ('/streak_def.png', 44, 44, CLEAR), ('/streak_joy.png', 44, 44, CLEAR),
    ('/streak_sad.png', 44, 44, CLEAR), ('/Kitty_def.png', 44, 44, CLEAR),
    ('/Kitty_joy.png', 44, 44, CLEAR), ('/Kitty_sad.png', 44, 44, CLEAR),
    ('/Dazz_def.png', 44, 44, CLEAR), ('/Dazz_joy.png', 44, 44, CLEAR),
    ('/Dazz_sad.png', 44, 44, CLEAR), ('/lil_def.png', 44, 44, CLEAR),
    ('/lil_joy.png', 44, 44, CLEAR), ('/lil_sad.png', 44, 44, CLEAR),
    ('/line.png', 40, 3, CLEAR),
    ('/streak_lane_preview.png', 100, 80, CLEAR), ('/kittycat_lane_preview.png', 100, 80, CLEAR),
    ('/lilzee_lane_preview.png', 100, 80, CLEAR), ('/bodger_lane_preview.png', 100, 80, CLEAR),
    ('/dazzl_lane_preview.png', 100, 80, CLEAR), ('/jackson_lane_preview.png', 100, 80, CLEAR),
    ('/menuback.png', 240, 300, BACK), ('/soft_key.png', 200, 30, PLATE),
    ('/softbotton.png', 240, 24, PLATE), ('/menurect.png', 84, 10, PLATE),
    ('/menutop.png', 240, 40, PLATE), ('/menucenter.png', 130, 150, PLATE),
    ('/menunameplate.png', 200, 24, PLATE), ('/pauza.png', 24, 24, CLEAR),
    ('/on_of.png', 72, 8, CLEAR),
    ('/cup_gold.png', 48, 56, CLEAR), ('/cup_silver.png', 48, 56, CLEAR),
    ('/cup_bronze.png', 48, 56, CLEAR),
    ('/splash3.png', 240, 300, BACK), ('/splash4.png', 240, 300, BACK),
    ('/splash2.png', 240, 300, BACK), ('/splash1.png', 240, 300, BACK),
    ('/padlock.png', 12, 14, CLEAR), ('/font.png', 16, 16, CLEAR),
    ('/logo.png', 160, 60, CLEAR),
]

# Frames cut from a sheet: image file index, x, y, w, h. The four of /on_of.png (file 46) are
# image ids 46-49 (STAT_OFF, STAT_ON, STAT_NEW, STAT_LOCKED).
FRAMES = [(46, 0, 0, 18, 8), (46, 18, 0, 18, 8), (46, 36, 0, 18, 8), (46, 54, 0, 18, 8)]

# Image ids 0-59 (userapp/Pictures.java): ('f', n) is image file n, ('r', n) is frame n.
PICTURES = ([('f', n) for n in range(46)] + [('r', n) for n in range(4)]
            + [('f', n) for n in range(47, 57)])

# Fonts 0-2 (userapp/Fonts.java) as system fonts: face, style, size (javax.microedition.lcdui.Font
# SYSTEM, BOLD, SMALL), extra leading, offset for VCENTER_EX, colour (-1: the current colour).
FONTS = [(0, 1, 8, 0, 6, 0x000000), (0, 1, 8, 0, 6, 0xFFFFFF), (0, 1, 8, 0, 6, 0xFFFFFF)]

# The five languages MenuLanguageSelection offers: id, name shown.
LOCALES = [('en', 'English'), ('fr', 'Fran\u00e7ais'), ('it', 'Italiano'), ('de', 'Deutsch'),
           ('es', 'Espa\u00f1ol')]

CACHE_PIXELS = 5 * 1024 * 1024


def utf(text):
    """java.io.DataOutputStream.writeUTF: length, then modified UTF-8."""
    data = bytearray()
    units = text.encode('utf-16-be')
    for i in range(0, len(units), 2):
        c = (units[i] << 8) | units[i + 1]
        if 0 < c < 0x80:
            data.append(c)
        elif c < 0x800:
            data += bytes((0xC0 | c >> 6, 0x80 | c & 0x3F))
        else:
            data += bytes((0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F))
    assert len(data) <= 0xFFFF
    return struct.pack('>H', len(data)) + data


def short_name(name):
    data = name.encode('ascii')
    return struct.pack('>B', len(data)) + data


def png(width, height, argb):
    pixel = struct.pack('>I', (argb << 8 | argb >> 24) & 0xFFFFFFFF)   # RGBA
    raw = (b'\x00' + pixel * width) * height

    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data)))
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def wav():
    """0.1 s of silence, 8 kHz, 8 bit, mono PCM."""
    samples = b'\x80' * 800
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return (b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(samples)) + b'WAVE'
            + b'fmt ' + struct.pack('<I', len(fmt)) + fmt
            + b'data' + struct.pack('<I', len(samples)) + samples)


def midi():
    """Format 0, one track: a quarter note of nothing, then end of track."""
    track = b'\x60\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def string_table():
    """StringTable.load: writeUTF(all texts joined), writeUTF(one char per text = its length)."""
    texts = {}
    with open(os.path.join(TOOLS, 'strings.txt'), encoding='utf-8') as f:
        for line in f.read().split('\n'):
            if line and not line.startswith('#'):
                num, text = line.split('\t', 1)
                texts[int(num)] = text
    table = [texts.get(i, '') for i in range(max(texts) + 1)]
    return utf(''.join(table)) + utf(''.join(chr(len(t)) for t in table))


def main():
    # File name table: string table at 0, models at their fixed ids, sounds and images in the
    # free ids from 30 on.
    names = {0: STRINGS}
    names.update(MODELS)
    free = (i for i in range(1, 1000) if i not in names)
    sound_ids = [next(free) for _ in SOUNDS]
    image_ids = [next(free) for _ in IMAGES]
    for i, (name, _) in zip(sound_ids, SOUNDS):
        names[i] = name
    for i, image in zip(image_ids, IMAGES):
        names[i] = image[0]
    assert sorted(names) == list(range(len(names)))

    d = bytearray(b'\x00\x00\x00')
    d += struct.pack('>H', len(names))
    for i in range(len(names)):
        d += short_name(names[i])

    # Graphics2D.loadData
    d += struct.pack('>iH', CACHE_PIXELS, len(PICTURES))
    for kind, n in PICTURES:
        d += struct.pack('>h', n if kind == 'f' else len(IMAGES) + n)
    d += struct.pack('>H', len(IMAGES))
    for i in image_ids:
        d += struct.pack('>H', i)
    d += struct.pack('>H', len(FRAMES))
    for f, x, y, w, h in FRAMES:
        d += struct.pack('>9h', f, x, y, w, h, 0, 0, w, h)
    d += struct.pack('>H', len(FONTS))
    for face, style, size, leading, vcenter, colour in FONTS:
        d += struct.pack('>bbbhhi', face, style, size, leading, vcenter, colour)
    d += struct.pack('>HH', 0, 0)   # no bitmap fonts, no font links

    # SoundManager.loadData: sound id n plays player n.
    d += struct.pack('>H', len(SOUNDS))
    for n in range(len(SOUNDS)):
        d += struct.pack('>h', n)
    d += struct.pack('>H', len(SOUNDS))
    for i, (_, kind) in zip(sound_ids, SOUNDS):
        d += struct.pack('>HB', i, kind)

    # StringTable.loadData: the id of STRINGS; then the short startup skips, the locales and no
    # extra records.
    d += struct.pack('>HHB', 0, 0, len(LOCALES))
    for locale, shown in LOCALES:
        d += short_name(locale) + utf(shown)

    files = {'/resources.dat': bytes(d), STRINGS: string_table()}
    for name, kind in SOUNDS:
        files[name] = midi() if kind == 3 else wav()
    for name, w, h, colour in IMAGES:
        files[name] = png(w, h, colour)
    os.makedirs(OUT, exist_ok=True)
    for name, data in files.items():
        with open(os.path.join(OUT, name[1:]), 'wb') as f:
            f.write(data)
    # MicroEmulator's window needs a skin as large as the phone's 240 x 300 display: a blank one.
    with open(os.path.join(TOOLS, '..', 'device', 'bowling', 'normal.png'), 'wb') as f:
        f.write(png(240, 300, 0xFF000000))


if __name__ == '__main__':
    main()
