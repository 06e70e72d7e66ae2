/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Loader, written for this project because no
 * registry serves an M3G implementation. It reads the M3G file format: the file identifier, then
 * sections (uncompressed ones only) whose Adler32 checksums it checks, holding the header object and
 * the object types the game's placeholder models use: AnimationController, AnimationTrack, Appearance,
 * Background, Camera (perspective or parallel), Group, Image2D, KeyframeSequence, Sprite3D, Texture2D
 * and World. Anything else (other object types, compressed sections, external references) is an
 * IOException. It returns the root objects: those no other object in the file refers to.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;
import java.util.Vector;
import java.util.zip.Adler32;

import org.microemu.MIDletBridge;

public class Loader {

    private static final byte[] IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

    /** Stands for the header object in the object table: it is no Object3D, so nothing may refer to it. */
    private static final Object HEADER = new Object();

    private final byte[] data;
    private int pos;
    private int totalFileSize = -1;
    /** The file's objects by object index; index 0 is the null reference. */
    private final Vector objects = new Vector();
    private final BitSet referenced = new BitSet();

    private Loader(byte[] data, int offset) {
        this.data = data;
        this.pos = offset;
        objects.addElement(null);
    }

    /**
     * Loads the named file of the running MIDlet. The stand-in is on the emulator's class path, outside
     * the MIDlet class loader, so the file is looked up through the MIDlet's own class.
     */
    public static Object3D[] load(String name) throws IOException {
        InputStream in = MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no such file: " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return load(out.toByteArray(), 0);
        } finally {
            in.close();
        }
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        return new Loader(data, offset).readFile();
    }

    private Object3D[] readFile() throws IOException {
        int start = pos;
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (readByte() != (IDENTIFIER[i] & 0xFF)) {
                throw new IOException("not an M3G file");
            }
        }
        readSection();
        if (totalFileSize < 0) {
            throw new IOException("the first section holds no header object");
        }
        while (pos - start < totalFileSize) {
            readSection();
        }
        if (pos - start != totalFileSize) {
            throw new IOException("the file is not TotalFileSize long");
        }
        Vector roots = new Vector();
        for (int i = 1; i < objects.size(); i++) {
            if (objects.elementAt(i) instanceof Object3D && !referenced.get(i)) {
                roots.addElement(objects.elementAt(i));
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    /** CompressionScheme, TotalSectionLength, UncompressedLength, the objects, Checksum. */
    private void readSection() throws IOException {
        int sectionStart = pos;
        int compressionScheme = readByte();
        int totalSectionLength = readInt();
        int uncompressedLength = readInt();
        if (compressionScheme != 0) {
            throw new IOException("compressed sections are not supported");
        }
        if (totalSectionLength < 13 || totalSectionLength > data.length - sectionStart
                || uncompressedLength != totalSectionLength - 13) {
            throw new IOException("bad section length");
        }
        int objectsEnd = sectionStart + totalSectionLength - 4;
        Adler32 checksum = new Adler32();
        checksum.update(data, sectionStart, objectsEnd - sectionStart);
        while (pos < objectsEnd) {
            readObject(objectsEnd);
        }
        if (readInt() != (int) checksum.getValue()) {
            throw new IOException("section checksum mismatch");
        }
    }

    /** ObjectType, Length, then the object's data; the data must be Length bytes long. */
    private void readObject(int sectionEnd) throws IOException {
        int type = readByte();
        int length = readInt();
        if (length < 0 || length > sectionEnd - pos) {
            throw new IOException("bad object length");
        }
        int end = pos + length;
        if ((type == 0) != (objects.size() == 1)) {
            throw new IOException("the header object must come first, and only once");
        }
        Object object;
        switch (type) {
            case 0:
                object = readHeader();
                break;
            case 1:
                object = readAnimationController();
                break;
            case 2:
                object = readAnimationTrack();
                break;
            case 3:
                object = readAppearance();
                break;
            case 4:
                object = readBackground();
                break;
            case 5:
                object = readCamera();
                break;
            case 9:
                Group group = new Group();
                readGroup(group);
                object = group;
                break;
            case 10:
                object = readImage2D();
                break;
            case 17:
                object = readTexture2D();
                break;
            case 18:
                object = readSprite3D();
                break;
            case 19:
                object = readKeyframeSequence();
                break;
            case 22:
                object = readWorld();
                break;
            default:
                throw new IOException("unsupported object type " + type);
        }
        if (pos != end) {
            throw new IOException("object of type " + type + " is not Length bytes long");
        }
        objects.addElement(object);
    }

    /** VersionNumber (1.0), hasExternalReferences, TotalFileSize, ApproximateContentSize, AuthoringField. */
    private Object readHeader() throws IOException {
        if (readByte() != 1 || readByte() != 0) {
            throw new IOException("unsupported file format version");
        }
        if (readBoolean()) {
            throw new IOException("external references are not supported");
        }
        totalFileSize = readInt();
        readInt();
        readString();
        return HEADER;
    }

    /** userID, animationTracks, user parameters (read past: the stand-in keeps no user objects). */
    private void readObject3D(Object3D object) throws IOException {
        object.setUserID(readInt());
        for (int n = readCount(); n > 0; n--) {
            object.addAnimationTrack((AnimationTrack) readReference(AnimationTrack.class));
        }
        for (int n = readCount(); n > 0; n--) {
            readInt();
            skip(readCount());
        }
    }

    private void readTransformable(Transformable transformable) throws IOException {
        readObject3D(transformable);
        if (readBoolean()) {
            transformable.setTranslation(readFloat(), readFloat(), readFloat());
            transformable.setScale(readFloat(), readFloat(), readFloat());
            transformable.setOrientation(readFloat(), readFloat(), readFloat(), readFloat());
        }
        if (readBoolean()) {
            float[] matrix = new float[16];
            for (int i = 0; i < 16; i++) {
                matrix[i] = readFloat();
            }
            Transform transform = new Transform();
            transform.set(matrix);
            transformable.setTransform(transform);
        }
    }

    /** Rendering enable, then picking enable, alpha factor and scope (not kept by the stand-in), alignment. */
    private void readNode(Node node) throws IOException {
        readTransformable(node);
        node.setRenderingEnable(readBoolean());
        readBoolean();
        readByte();
        readInt();
        if (readBoolean()) {
            int zTarget = readByte();
            int yTarget = readByte();
            Node zReference = (Node) readReference(Node.class);
            Node yReference = (Node) readReference(Node.class);
            node.setAlignment(zReference, zTarget, yReference, yTarget);
        }
    }

    private void readGroup(Group group) throws IOException {
        readNode(group);
        for (int n = readCount(); n > 0; n--) {
            group.addChild((Node) readReference(Node.class));
        }
    }

    private World readWorld() throws IOException {
        World world = new World();
        readGroup(world);
        world.setActiveCamera((Camera) readReference(Camera.class));
        world.setBackground((Background) readReference(Background.class));
        return world;
    }

    private Camera readCamera() throws IOException {
        Camera camera = new Camera();
        readNode(camera);
        int projectionType = readByte();
        if (projectionType == Camera.PERSPECTIVE) {
            camera.setPerspective(readFloat(), readFloat(), readFloat(), readFloat());
        } else if (projectionType == Camera.PARALLEL) {
            camera.setParallel(readFloat(), readFloat(), readFloat(), readFloat());
        } else {
            throw new IOException("unsupported camera projection " + projectionType);
        }
        return camera;
    }

    /** Colour (RGBA), image (not kept), image modes, crop, depth clear (not kept), colour clear. */
    private Background readBackground() throws IOException {
        Background background = new Background();
        readObject3D(background);
        int red = readByte(), green = readByte(), blue = readByte(), alpha = readByte();
        background.setColor(alpha << 24 | red << 16 | green << 8 | blue);
        readReference(Image2D.class);
        skip(2 + 16);
        readBoolean();
        background.setColorClearEnable(readBoolean());
        return background;
    }

    /** Layer, compositing mode, fog, polygon mode and material (none of them loaded here), textures. */
    private Appearance readAppearance() throws IOException {
        Appearance appearance = new Appearance();
        readObject3D(appearance);
        readByte();
        for (int i = 0; i < 4; i++) {
            if (readInt() != 0) {
                throw new IOException("appearance components are not supported");
            }
        }
        int count = readCount();
        for (int i = 0; i < count; i++) {
            appearance.setTexture(i, (Texture2D) readReference(Texture2D.class));
        }
        return appearance;
    }

    /** Format, isMutable, width, height, then for an immutable image its palette and pixels (not kept). */
    private Image2D readImage2D() throws IOException {
        int inherited = pos;
        readObject3D(new Group());
        int format = readByte();
        boolean mutable = readBoolean();
        Image2D image = new Image2D(format, readInt(), readInt());
        if (!mutable) {
            skip(readCount());
            skip(readCount());
        }
        int end = pos;
        pos = inherited;
        readObject3D(image);
        pos = end;
        return image;
    }

    /** Image, then blend colour, blending, wrapping and filters (not kept by the stand-in). */
    private Texture2D readTexture2D() throws IOException {
        int inherited = pos;
        readTransformable(new Group());
        Image2D image = (Image2D) readReference(Image2D.class);
        skip(3 + 5);
        int end = pos;
        Texture2D texture = new Texture2D(image);
        pos = inherited;
        readTransformable(texture);
        pos = end;
        return texture;
    }

    /** Image, appearance, isScaled, crop (not kept). */
    private Sprite3D readSprite3D() throws IOException {
        int inherited = pos;
        readNode(new Group());
        Image2D image = (Image2D) readReference(Image2D.class);
        Appearance appearance = (Appearance) readReference(Appearance.class);
        boolean scaled = readBoolean();
        skip(16);
        int end = pos;
        Sprite3D sprite = new Sprite3D(scaled, image, appearance);
        pos = inherited;
        readNode(sprite);
        pos = end;
        return sprite;
    }

    /**
     * Interpolation, repeat mode, encoding, duration, valid range, component and keyframe counts, then
     * the keyframes (encoding 0 only; not kept by the stand-in).
     */
    private KeyframeSequence readKeyframeSequence() throws IOException {
        int inherited = pos;
        readObject3D(new Group());
        int interpolation = readByte();
        readByte();
        if (readByte() != 0) {
            throw new IOException("only keyframe encoding 0 is supported");
        }
        skip(12);
        int componentCount = readCount();
        int keyframeCount = readCount();
        skip(keyframeCount * (4 + 4 * componentCount));
        int end = pos;
        KeyframeSequence sequence = new KeyframeSequence(keyframeCount, componentCount, interpolation);
        pos = inherited;
        readObject3D(sequence);
        pos = end;
        return sequence;
    }

    /** Keyframe sequence, animation controller, property id. */
    private AnimationTrack readAnimationTrack() throws IOException {
        int inherited = pos;
        readObject3D(new Group());
        if (readReference(KeyframeSequence.class) == null) {
            throw new IOException("an animation track needs a keyframe sequence");
        }
        AnimationController controller = (AnimationController) readReference(AnimationController.class);
        AnimationTrack track = new AnimationTrack(readInt());
        track.setController(controller);
        int end = pos;
        pos = inherited;
        readObject3D(track);
        pos = end;
        return track;
    }

    /** Speed, weight, active interval, reference sequence time and reference world time. */
    private AnimationController readAnimationController() throws IOException {
        AnimationController controller = new AnimationController();
        readObject3D(controller);
        float speed = readFloat();
        controller.setWeight(readFloat());
        int start = readInt();
        controller.setActiveInterval(start, readInt());
        float referenceSequenceTime = readFloat();
        int referenceWorldTime = readInt();
        controller.setPosition(referenceSequenceTime, referenceWorldTime);
        controller.setSpeed(speed, referenceWorldTime);
        return controller;
    }

    /** An ObjectIndex: 0 for null, else an object earlier in the file of the given type. */
    private Object3D readReference(Class type) throws IOException {
        int index = readInt();
        if (index == 0) {
            return null;
        }
        if (index < 0 || index >= objects.size() || !type.isInstance(objects.elementAt(index))) {
            throw new IOException("bad object index " + index);
        }
        referenced.set(index);
        return (Object3D) objects.elementAt(index);
    }

    /** A UInt32 count of what follows; more than the bytes left cannot be right. */
    private int readCount() throws IOException {
        int count = readInt();
        if (count < 0 || count > data.length - pos) {
            throw new IOException("bad count");
        }
        return count;
    }

    /** Passes over data the stand-in does not keep; running past the object is caught by its length check. */
    private void skip(int count) {
        pos += count;
    }

    private int readByte() throws IOException {
        if (pos >= data.length) {
            throw new IOException("unexpected end of file");
        }
        return data[pos++] & 0xFF;
    }

    private boolean readBoolean() throws IOException {
        int b = readByte();
        if (b > 1) {
            throw new IOException("bad boolean");
        }
        return b == 1;
    }

    /** Little-endian, lowest byte first. */
    private int readInt() throws IOException {
        int b0 = readByte(), b1 = readByte(), b2 = readByte(), b3 = readByte();
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    private float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    /** Null-terminated UTF-8. */
    private String readString() throws IOException {
        int start = pos;
        while (readByte() != 0) {
        }
        return new String(data, start, pos - 1 - start, "UTF-8");
    }
}
