#!/usr/bin/env python3
"""Writes the placeholder models and skeletal animations into src/main/resources (the JAR root).

The models (.m3g) are blank: JSR-184 files (one uncompressed section for the header object, one for the
rest) holding no geometry, only the nodes, cameras, appearances and animation controllers the game looks
up, by the user ids it looks for and of the types it casts them to. A number below is an id the code
uses as a number; userid(name) is the code's own GameWorld.USERID for an id it looks up by name.
The skeletal animations (.sar, the format userapp/SkeletalAnimation reads) give each bone of a skeleton
one resting key that matches the bowler models: every bone at its parent's origin, not turned.
Standard library only: python3 tools/make_models.py
"""
import os
import struct
import zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(TOOLS, '..', 'src', 'main', 'resources')


def userid(name):
    """Tools.getHashCode: the user id the game gives the node of that name."""
    h = 0
    for c in reversed(name):
        h = (h * 1664525 + 1013904223 + ord(c)) & 0xFFFFFFFF
        if h >= 1 << 31:
            h -= 1 << 32
    return abs(h) & 0x3FFFFFFF


# ---------------------------------------------------------------------------------------------
# M3G file format: little-endian; an object refers to earlier objects by index (0 is null,
# 1 the header object).

PERSPECTIVE = 50
RGB = 99
FUNC_MODULATE, WRAP_REPEAT, FILTER_BASE_LEVEL, FILTER_NEAREST = 227, 241, 208, 210
STEP, CONSTANT = 180, 192
ALPHA = 256   # AnimationTrack property: a node's alpha factor, kept at 1.0 by the placeholder keys


def u8(v):
    return struct.pack('<B', v)


def u32(v):
    return struct.pack('<I', v & 0xFFFFFFFF)


def f32(*values):
    return struct.pack('<%df' % len(values), *values)


class Object3D:
    type = None

    def __init__(self, uid=0):
        self.uid = uid
        self.tracks = []

    def refs(self):
        return list(self.tracks)

    def data(self, ix):
        return u32(self.uid) + u32(len(self.tracks)) + b''.join(u32(ix[id(t)]) for t in self.tracks) + u32(0)


class Transformable(Object3D):
    def __init__(self, uid=0, at=None, turn=None):
        Object3D.__init__(self, uid)
        self.at = at        # translation, or None for the origin
        self.turn = turn    # (angle in degrees, axis x, y, z), or None

    def data(self, ix):
        d = Object3D.data(self, ix)
        if self.at is None and self.turn is None:
            return d + u8(0) + u8(0)
        return (d + u8(1) + f32(*(self.at or (0, 0, 0))) + f32(1, 1, 1) + f32(*(self.turn or (0, 0, 0, 1)))
                + u8(0))


class Node(Transformable):
    def data(self, ix):
        # rendering and picking enabled, alpha factor 255, every scope bit, no alignment
        return Transformable.data(self, ix) + u8(1) + u8(1) + u8(255) + u32(-1) + u8(0)


class Group(Node):
    type = 9

    def __init__(self, uid=0, children=(), at=None, turn=None):
        Node.__init__(self, uid, at, turn)
        self.children = list(children)

    def refs(self):
        return Node.refs(self) + self.children

    def data(self, ix):
        return Node.data(self, ix) + u32(len(self.children)) + b''.join(u32(ix[id(c)]) for c in self.children)


class World(Group):
    type = 22

    def __init__(self, children, camera):
        Group.__init__(self, 0, children)
        self.camera = camera

    def refs(self):
        return Group.refs(self) + [self.camera]

    def data(self, ix):
        return Group.data(self, ix) + u32(ix[id(self.camera)]) + u32(0)   # no background


class Camera(Node):
    type = 5

    def data(self, ix):
        # fovy, aspect ratio of the 240 x 300 canvas, near, far
        return Node.data(self, ix) + u8(PERSPECTIVE) + f32(45, 0.8, 0.4, 40)


class Image2D(Object3D):
    type = 10

    def data(self, ix):
        # immutable 1 x 1 RGB, white, no palette
        return Object3D.data(self, ix) + u8(RGB) + u8(0) + u32(1) + u32(1) + u32(0) + u32(3) + b'\xff\xff\xff'


class Texture2D(Transformable):
    type = 17

    def __init__(self, image):
        Transformable.__init__(self)
        self.image = image

    def refs(self):
        return Transformable.refs(self) + [self.image]

    def data(self, ix):
        return (Transformable.data(self, ix) + u32(ix[id(self.image)]) + b'\0\0\0' + u8(FUNC_MODULATE)
                + u8(WRAP_REPEAT) + u8(WRAP_REPEAT) + u8(FILTER_BASE_LEVEL) + u8(FILTER_NEAREST))


class Appearance(Object3D):
    type = 3

    def __init__(self, uid, texture):
        Object3D.__init__(self, uid)
        self.texture = texture

    def refs(self):
        return Object3D.refs(self) + [self.texture]

    def data(self, ix):
        # layer 0; no compositing mode, fog, polygon mode or material; one texture
        return Object3D.data(self, ix) + u8(0) + u32(0) * 4 + u32(1) + u32(ix[id(self.texture)])


class Sprite3D(Node):
    """Carries an appearance without geometry: a node find() reaches the appearance through."""
    type = 18

    def __init__(self, uid, appearance):
        Node.__init__(self, uid)
        self.appearance = appearance

    def refs(self):
        return Node.refs(self) + [self.appearance.texture.image, self.appearance]

    def data(self, ix):
        # unscaled, cropped to the whole 1 x 1 image
        return (Node.data(self, ix) + u32(ix[id(self.appearance.texture.image)]) + u32(ix[id(self.appearance)])
                + u8(0) + struct.pack('<4i', 0, 0, 1, 1))


class KeyframeSequence(Object3D):
    type = 19

    def __init__(self, duration):
        Object3D.__init__(self)
        self.duration = duration

    def data(self, ix):
        # one key at time 0 holding alpha 1.0, stepped, not repeated
        return (Object3D.data(self, ix) + u8(STEP) + u8(CONSTANT) + u8(0) + u32(self.duration) + u32(0) + u32(0)
                + u32(1) + u32(1) + u32(0) + f32(1.0))


class AnimationController(Object3D):
    type = 1

    def __init__(self, uid, length):
        Object3D.__init__(self, uid)
        self.length = length

    def data(self, ix):
        # speed 1, weight 1, active interval [0, length), reference sequence and world time 0
        return Object3D.data(self, ix) + f32(1, 1) + struct.pack('<ii', 0, self.length) + f32(0) + u32(0)


class AnimationTrack(Object3D):
    type = 2

    def __init__(self, controller):
        Object3D.__init__(self)
        self.sequence = KeyframeSequence(controller.length)
        self.controller = controller

    def refs(self):
        return Object3D.refs(self) + [self.sequence, self.controller]

    def data(self, ix):
        return Object3D.data(self, ix) + u32(ix[id(self.sequence)]) + u32(ix[id(self.controller)]) + u32(ALPHA)


def section(objects):
    s = u8(0) + u32(13 + len(objects)) + u32(len(objects)) + objects
    return s + u32(zlib.adler32(s))


def m3g(root):
    """The file of one root object: the objects ordered so that each comes after those it refers to."""
    order, seen = [], set()

    def visit(o):
        if id(o) not in seen:
            seen.add(id(o))
            for r in o.refs():
                visit(r)
            order.append(o)

    visit(root)
    ix = {id(o): i + 2 for i, o in enumerate(order)}
    body = section(b''.join(u8(o.type) + u32(len(d)) + d for o in order for d in [o.data(ix)]))
    author = b'placeholder, tools/make_models.py\0'
    size = 12 + 13 + 5 + 11 + len(author) + len(body)
    header = u8(1) + u8(0) + u8(0) + u32(size) + u32(size) + author
    return b'\xabJSR184\xbb\r\n\x1a\n' + section(u8(0) + u32(len(header)) + header) + body


# ---------------------------------------------------------------------------------------------
# Building blocks

def camera_group(uid, camera_uid=0, at=None, turn=None):
    """The game's camera holders: a group whose child 0 is the camera."""
    return Group(uid, [Camera(camera_uid)], at, turn)


def animate(node, controller_uid, length):
    """Gives node a track driven by the controller the game looks up (an active interval of length ms)."""
    node.tracks.append(AnimationTrack(AnimationController(controller_uid, length)))
    return node


def textured(uid, appearance_uid):
    """A node holding an appearance with a blank texture 0."""
    return Sprite3D(uid, Appearance(appearance_uid, Texture2D(Image2D())))


LANE_CENTRE = 0.745          # Physics: the x of the lane's centre line, where throws start
LOOK_ALONG_LANE = (85, 1, 0, 0)


def room():
    start = camera_group(40559148, at=(0, -9, 2.4), turn=LOOK_ALONG_LANE)
    world = World([
        start,
        camera_group(844713584, at=(LANE_CENTRE, -20, 1.6), turn=LOOK_ALONG_LANE),   # idle camera
        camera_group(730510549, at=(LANE_CENTRE, -20, 1.6), turn=LOOK_ALONG_LANE),   # power camera
        camera_group(1002303230, at=(LANE_CENTRE, -15, 1.2), turn=(95, 1, 0, 0)),    # fault camera
        Group(745822216),                                       # lane and lane environment
        Group(516177007, at=(LANE_CENTRE, -17.2, 0)),           # ball
        Group(826002820, at=(LANE_CENTRE, -17.8, 0)),           # bowlers 0 and 1, the special throw
        Group(528299617, at=(LANE_CENTRE, -17.8, 0)),           # bowler 2
        Group(503643708, at=(LANE_CENTRE, -17.8, 0)),           # bowler 3
        Group(userid('D_all pinsTransform'), at=(LANE_CENTRE, -0.938, 0)),
        Group(userid('D_dummy_for_pin_alingTransform')),
        Group(887133535),                                       # shadow
        Group(527637927),                                       # backdrop of the physics view
    ], start.children[0])
    # Animator.CONTROLLER_IDS that no other model or id table names; forceStopAllAnim stops them in the
    # world. (915478649 and 880080034 are bowler 0's ids[13] and ids[15]: the bowlers' clips are
    # skeletal, found by no controller, so no model holds those two.)
    for uid in (1039489601, 259729481, 21014149, 827250417, 774239235, 180763451, 50724622, 1060528512,
                902750963, 132930392, 261367656, 35861120, 927492028):
        animate(world, uid, 1000)
    return world


def ball():
    root = Group(0, [
        Group(848439943), Group(238539955),                     # spin meter markers
        animate(Group(userid('sparks_rTransform')), userid('fx_sparks_r'), 1666),
        animate(Group(userid('sparks_lTransform')), userid('fx_sparks_l'), 1666),
        animate(Group(userid('floor_glow_2Transform')), userid('fx_floor_glow'), 1000),
        Group(887133536),                                       # round shadow
    ])
    for uid in (543611767, 806477142, 1009872005):              # ball glow, ball, ball effect
        animate(root, uid, 1000)
    return root


def ball_on_lane():
    return Group(0, [Group(userid('BallTransform'), [
        Group(329654416, [textured(0, 146801953)]),             # the ball; its lane appearance
        Group(875929390),                                       # finger holes
        Group(411139405), Group(651805727), Group(362945591),   # glow and effects
    ])])


def ball_texture():
    return Group(0, [textured(0, userid('ball'))])


def power_meters():
    rings = [1052245645, 601554697, 914625553, 295447075]   # each bowler's ids[POWERMETER_CIRCLE_INDEX]
    meter = Group(0, [Group(811119510), Group(968190686)] + [Group(r) for r in rings])
    panel = Group(userid('D_pm1Transform'), [Group(userid('PmeterTransform'), [meter])])
    for name in ('pm_power', 'pm_init', 'pm_mark', 'pm_mark_2', 'pm_blink'):
        animate(panel, userid(name), 1000)
    root = Group(0, [panel, Group(233279924), Group(433767318)])   # the panel, the two aiming arrows
    for uid in (497224808, 714765241, 1045444725):                 # camera moves; 497224808 ends state 8
        animate(root, uid, 1000)
    return root


def lane():
    return Group(0, [Group(112438656), Group(142084175), Group(468086193)])


def pin():
    return Group(0, [Group(410141926), Group(286544660)])   # duck pin, ten pin


def sun():
    cam = camera_group(0, at=(0, -9, 2.4), turn=LOOK_ALONG_LANE)
    return World([cam], cam.children[0])


def menu():
    cam = camera_group(0, at=(0, -4, 1), turn=(90, 1, 0, 0))
    return World([cam, Group(395190240), Group(233322159), Group(357463037)], cam.children[0])


# Animator's bone lists: the bowler models hold a group "<bone>Transform" for each.
STREAK_BONES = [
    'root', 'Dummy_bow', 'Player01_Pelvis', 'Player01_Spine', 'Player01_Spine1', 'Player01_Neck',
    'Player01_Head', 'spectacles_2', 'Player01_Headglow', 'Player01_L_Clavicle', 'Player01_L_UpperArm',
    'Player01_L_Forearm', 'Player01_L_Hand', 'mittL', 'Player01_R_Clavicle', 'Player01_R_UpperArm',
    'Player01_R_Forearm', 'Player01_R_Hand', 'ball_new', 'mittR', 'Player01_L_Thigh', 'Player01_L_Calf',
    'Player01_L_Foot', 'shoesL02', 'shoesL01', 'Player01_R_Thigh', 'Player01_R_Calf', 'Player01_R_Foot',
    'shoesR02', 'shoesR01', 'D_pm2', 'streak', 'Streak_Cam_signature', 'Cam_menu2', 'ball_free']
KITTY_BONES = [
    'root', 'Dummy_bow', 'Player01_Pelvis', 'Player01_L_Thigh', 'Player01_L_Calf', 'Player01_L_Foot',
    'shoesL01', 'shoesL02', 'Player01_R_Thigh', 'Player01_R_Calf', 'Player01_R_Foot', 'shoesR02',
    'shoesR01', 'Notebook', 'book1', 'book2', 'Player01_Spine', 'Player01_Spine1', 'Player01_Neck',
    'Player01_L_Clavicle', 'Player01_L_UpperArm', 'Player01_L_Forearm', 'Player01_L_Hand', 'mittL',
    'Player01_R_Clavicle', 'Player01_R_UpperArm', 'Player01_R_Forearm', 'Player01_R_Hand', 'ball_new',
    'mittR', 'console', 'Player01_Head', 'spectacles_2', 'Player01_Headglow', 'D_pm2', 'Kitty',
    'Kitty_Cam_signature', 'ball_free', 'Cam_menu2']


def bowler(bones):
    """A bowler: its bone groups side by side; the ball in hand carries the ball appearance, and the
    menu and signature camera bones hold their cameras."""
    groups = []
    for b in bones:
        g = Group(userid(b + 'Transform'))
        if b == 'ball_new':
            g.children.append(textured(userid('ball_new'), userid('ball')))
        elif b == 'Cam_menu2' or b.endswith('_Cam_signature'):
            g.children.append(Camera(userid(b)))
        groups.append(g)
    return Group(0, groups)


# ---------------------------------------------------------------------------------------------
# Skeletal animation (userapp/SkeletalAnimation, big-endian): header version 3, then a position chunk
# (per bone: first key, key count; keys of frame, x, y, z), a rotation chunk (keys of frame, x, y, z, w)
# and the end chunk.

def sar(bone_count, duration):
    n = bone_count
    positions = [v for i in range(n) for v in (2 * n + 4 * i, 1)] + [0, 0, 0, 0] * n
    # axis (0, 0, 1) in units of 1/32767, angle 0
    rotations = [v for i in range(n) for v in (2 * n + 5 * i, 1)] + [0, 0, 0, 32767, 0] * n

    def chunk(kind, shorts):
        return struct.pack('>HH%dh' % len(shorts), kind, 2 * len(shorts), *shorts)

    # signature, version 3, reserved, scale (key units are millimetres), bias x y z, duration, bones
    head = struct.pack('>HBBffffHH', 0x4E41, 3, 0, 0.001, 0, 0, 0, duration, n)
    return head + chunk(1, positions) + chunk(2, rotations) + struct.pack('>H', 0)


def main():
    streak, kitty = len(STREAK_BONES), len(KITTY_BONES)
    files = {
        '/room.m3g': m3g(room()),
        '/ball.m3g': m3g(ball()),
        '/powermeters.m3g': m3g(power_meters()),
        '/streak.m3g': m3g(bowler(STREAK_BONES)),
        '/kitty.m3g': m3g(bowler(KITTY_BONES)),
        '/lilzee.m3g': m3g(bowler(STREAK_BONES)),
        '/dazzl.m3g': m3g(bowler(KITTY_BONES)),
        '/lane_env.m3g': m3g(Group()),
        '/pin.m3g': m3g(pin()),
        '/ball_normal.m3g': m3g(ball_on_lane()),
        '/sun_fx.m3g': m3g(sun()),
        '/menu.m3g': m3g(menu()),
        # duration: the last frame the game plays (clip start + length + 550, AnimationObject's tables)
        '/streak_part1.sar': sar(streak, 30550),
        '/streak_part2.sar': sar(streak, 33883),
        '/kitty_part1.sar': sar(kitty, 30550),
        '/kitty_part2.sar': sar(kitty, 33883),
        '/streak_special.sar': sar(streak, 9637),
        '/kitty_special.sar': sar(kitty, 11284),
        '/lilzee_special.sar': sar(streak, 11883),
        '/dazzl_special.sar': sar(kitty, 13883),
    }
    for name in ('streak', 'kitty', 'lilzee', 'bodger', 'dazzl', 'solid'):
        files['/lane_%s.m3g' % name] = m3g(lane())
    for name in ('streak', 'kitty', 'dazzl', 'lilzee'):
        files['/%s_ball.m3g' % name] = m3g(ball_texture())
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name[1:]), 'wb') as f:
            f.write(data)


if __name__ == '__main__':
    main()
