/*
 * Loads game resources by index from either record stores or the application JAR, preferring a
 * locale-specific copy when one exists. init must run first: it reads resource names, sections
 * consumed by DrawContext, SoundManager and StringTable, a locale table and an optional
 * per-resource flag table from one data file, then picks the active locale. openResource is the
 * shared lookup behind readBytes and loadObject3D; it returns either a RecordStore or an
 * InputStream, which those callers turn into bytes or 3D objects. openResourceStream remembers the
 * last path it opened so loadObject3D can pass that path to the M3G Loader.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class ModelLoader {
    // Resource manager: loads resources from RMS or the JAR
    private static MIDlet midlet;

    /**
     * Sections are read in a fixed order from one stream, so each reader must consume exactly its
     * own bytes. Any exception ends reading silently and leaves later tables unset, after which
     * the locale is still resolved.
     */
    public static void init(MIDlet midlet) {
        ModelLoader.midlet = midlet;
        InputStream in = openResourceStream("/resources.dat");
        DataInputStream dis = new DataInputStream(in);
        try {
            // three header bytes
            dis.readUnsignedByte();
            dis.readUnsignedByte();
            dis.readUnsignedByte();

            // The resource index used by every other method is a position in this array.
            int resourceCount = dis.readUnsignedShort();
            resourceNames = new String[resourceCount];
            for (int i = 0; i < resourceCount; i++) {
                resourceNames[i] = readString(dis);
            }

            DrawContext.readData(dis);
            SoundManager.load(dis);
            StringTable.readOffset(dis);

            // Read locale info
            dis.readUnsignedShort();
            int localeCount = dis.readUnsignedByte();
            localeNames = new String[localeCount];
            localeFolders = new String[localeCount];
            for (int i = 0; i < localeCount; i++) {
                localeNames[i] = readString(dis);
                localeFolders[i] = dis.readUTF();
            }

            // Read resource flag table (if present)
            if (dis.available() > 0) {
                keyCount = dis.readShort();
                if (keyCount > 0) {
                    keys = new short[keyCount];
                    flags = new short[keyCount];
                    aliases = new String[keyCount];
                    for (int i = 0; i < keyCount; i++) {
                        keys[i] = dis.readShort();
                        flags[i] = dis.readShort();
                        // The mask tests bit 15; because the short is sign-extended, the result is
                        // non-zero exactly when the flag is negative, and only then does an alias
                        // string follow.
                        if ((flags[i] & 0xFFFF8000) != 0) {
                            aliases[i] = readString(dis);
                        }
                    }
                }
            } else {
                keyCount = 0;
            }
        } catch (Exception e) {
            // Silently ignore errors during init
        } finally {
            closeQuietly(dis);
        }
        String effectiveLocale = resolveLocale();
        setLocale(effectiveLocale);
    }

    /**
     * Reads one length byte, so a string holds at most 255 bytes, then decodes those bytes with
     * the platform default charset.
     */
    private static String readString(DataInputStream dis) throws IOException {
        int len = dis.readUnsignedByte();
        byte[] buf = new byte[len];
        dis.readFully(buf);
        return new String(buf);
    }

    private static short[] flags;
    private static short[] keys;
    private static int keyCount;
    private static String[] aliases;
    public static boolean isFallbackEnabled() {
        return false;
    }

    private static String currentLocale() {
        return localeNames[localeIndex];
    }

    /**
     * Returns null when the resource cannot be opened or read; record stores yield the contents of
     * record 1.
     */
    public static byte[] readBytes(int resourceIdx) {
        byte[] data = null;
        Object res = openResource(resourceIdx, null);
        if (res != null) {
            if (res instanceof InputStream) {
                data = readAll((InputStream)res);
            } else if (res instanceof RecordStore) {
                data = readRecord((RecordStore)res);
            }
        }
        return data;
    }

    /**
     * A JAR stream is closed and reopened by Loader through lastResourcePath. That path matches
     * the stream because each later lookup in openResource runs only after an earlier one returned
     * null. The result is null unless exactly one root object was loaded, and an IOException also
     * yields null.
     */
    public static Object3D loadObject3D(int index) {
        Object3D result = null;
        Object loaded = ModelLoader.openResource(index, null);
        if (loaded != null) {
            try {
                Object3D[] objects = null;
                if (loaded instanceof InputStream) {
                    InputStream stream = (InputStream)loaded;
                    closeQuietly(stream);
                    objects = Loader.load(lastResourcePath);
                } else if (loaded instanceof RecordStore) {
                    RecordStore rs = (RecordStore)loaded;
                    byte[] buffer = readRecord(rs);
                    objects = Loader.load(buffer, 0);
                }
                if (objects != null && objects.length == 1) {
                    result = objects[0];
                }
            }
            catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Tries resource name plus locale first (the current locale when null), then the bare name;
     * returns null if neither store exists.
     */
    private static Object openStore(int index, String locale) {
        if (locale == null) {
            locale = ModelLoader.currentLocale();
        }
        String storeName = ModelLoader.buildStoreName(index, locale);
        RecordStore rs = ModelLoader.tryOpenStore(storeName);
        if (rs == null) {
            String fallbackName = ModelLoader.buildStoreName(index, null);
            rs = ModelLoader.tryOpenStore(fallbackName);
        }
        return rs;
    }

    /**
     * Tries the suffixed form name_loc.ext first, then the folder form dir/loc/file, using the
     * current locale when locale is null.
     */
    private static Object openStream(int index, String locale) {
        String base = resourceNames[index];
        String localizedPath = localizedName(base, locale);
        InputStream stream = openResourceStream(localizedPath);
        if (stream == null) {
            localizedPath = localizedPath(base, locale);
            stream = openResourceStream(localizedPath);
        }
        return stream;
    }

    private static Object openDefaultStream(int index) {
        String defaultName = resourceNames[index];
        return openResourceStream(defaultName);
    }

    /**
     * Order of precedence: a flagged record store, then localized JAR files, then the unlocalized
     * JAR file, which is tried only when no explicit locale was requested.
     */
    private static Object openResource(int index, String locale) {
        Object result = null;
        if (ModelLoader.hasFlag(index)) {
            result = ModelLoader.openStore(index, locale);
        }
        if (result == null) {
            result = ModelLoader.openStream(index, locale);
        }
        if (result == null && locale == null) {
            result = ModelLoader.openDefaultStream(index);
        }
        return result;
    }

    /**
     * Character 46 is '.'; for example "/m/ball.m3g" with "en" becomes "/m/ball_en.m3g", and a
     * name without a dot gets the suffix appended, so "ball" becomes "ball_en".
     */
    private static String localizedName(String baseName, String locale) {
        String loc = locale == null ? currentLocale() : locale;
        int dotIdx = baseName.lastIndexOf(46);
        if (dotIdx != -1) {
            return baseName.substring(0, dotIdx) + "_" + loc + baseName.substring(dotIdx);
        }
        return baseName + "_" + loc;
    }

    private static String[] resourceNames;
    private static int localeIndex;
    /**
     * Linear search that returns the first matching position, or -1 when keyCount is 0 or nothing
     * matches.
     */
    private static int indexOfKey(int index) {
        int pos = 0;
        while (pos < keyCount) {
            if (keys[pos] == index) {
                return pos;
            }
            ++pos;
        }
        return -1;
    }

    private static boolean hasFlag(int index) {
        int keyIndex = ModelLoader.indexOfKey(index);
        if (keyIndex < 0) {
            return false;
        }
        // True when either of the two lowest bits of the resource's flag is set.
        return (flags[keyIndex] & 3) != 0;
    }

    /**
     * Sources are checked in order: the "Locale" app property, then "Force-Locale", then the
     * microedition.locale system property, then a placeholder string. Without an exact match, the
     * text before the first '-' (45) is tried, so "en-US" becomes "en"; if that fails too, index 0
     * is used.
     */
    private static String resolveLocale() {
        String targetLocale = null;
        try {
            targetLocale = midlet.getAppProperty("Locale");
            if (targetLocale == null) {
                targetLocale = midlet.getAppProperty("Force-Locale");
            }
            if (targetLocale == null) {
                targetLocale = System.getProperty("microedition.locale");
            }
        }
        catch (Exception ex) {
            targetLocale = null;
        }
        if (targetLocale == null) {
            targetLocale = "no locale";
        }
        int localeIdx = ModelLoader.indexOfLocale(targetLocale);
        if (localeIdx < 0) {
            int dashIdx = targetLocale.indexOf(45);
            if (dashIdx >= 0) {
                String baseLocale = targetLocale.substring(0, dashIdx);
                localeIdx = ModelLoader.indexOfLocale(baseLocale);
            }
        }
        if (localeIdx < 0) {
            localeIdx = 0;
        }
        return localeNames[localeIdx];
    }

    /**
     * For an unknown name it returns false and leaves the current locale unchanged.
     */
    public static boolean setLocale(String locale) {
        int localeIdx = ModelLoader.indexOfLocale(locale);
        if (localeIdx >= 0) {
            localeIndex = localeIdx;
            return true;
        }
        return false;
    }

    private static String[] localeNames;
    /**
     * Swallows any exception, including the one raised when the stream is null.
     */
    public static final void closeQuietly(InputStream stream) {
        try {
            stream.close();
        }
        catch (Exception e) {
        }
    }

    private static String[] localeFolders;
    /**
     * Character 47 is '/'; for example "/res/a.png" with "de" becomes "/res/de/a.png", and "a.png"
     * with no slash becomes "de/a.png".
     */
    private static String localizedPath(String path, String locale) {
        String loc = locale == null ? ModelLoader.currentLocale() : locale;
        int lastSlash = path.lastIndexOf(47);
        if (lastSlash != -1) {
            return path.substring(0, lastSlash + 1) + loc + path.substring(lastSlash);
        }
        return loc + "/" + path;
    }

    /**
     * Records the path even when the lookup returns null. Resolving against the String class means
     * paths starting with '/' are looked up from the JAR root.
     */
    private static InputStream openResourceStream(String path) {
        lastResourcePath = path;
        return path.getClass().getResourceAsStream(path);
    }

    private static String lastResourcePath = null;
    private static int indexOfLocale(String localeKey) {
        int idx = 0;
        while (idx < localeNames.length) {
            if (localeNames[idx].equals(localeKey)) {
                return idx;
            }
            ++idx;
        }
        return -1;
    }

    /**
     * Caps the result at 31 characters by truncating the name and keeping the locale whole: with
     * "en" the name is cut to 29 characters before "en" is appended. The empty suffix contributes
     * no length.
     */
    private static String buildStoreName(int index, String locale) {
        String resName = resourceNames[index];
        String suffix = "";
        String loc = locale == null ? "" : locale;
        int maxLen = 31 - loc.length() - suffix.length();
        if (resName.length() > maxLen) {
            resName = resName.substring(0, maxLen);
        }
        return resName + suffix + loc;
    }

    /**
     * Opens without creating, so a missing store throws and this method returns null.
     */
    private static RecordStore tryOpenStore(String storeName) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
        }
        catch (Exception e) {
        }
        return store;
    }

    private static void closeResource(Object resource) {
        try {
            if (resource instanceof RecordStore) {
                RecordStore rs = (RecordStore)resource;
                rs.closeRecordStore();
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Always reads record ID 1 and always closes the store, even when the read fails.
     */
    private static byte[] readRecord(RecordStore rs) {
        byte[] data = null;
        try {
            data = rs.getRecord(1);
        }
        catch (Exception ex) {
        }
        finally {
            ModelLoader.closeResource(rs);
        }
        return data;
    }

    /**
     * Reads in 1000-byte chunks and grows the result by copying on each read, e.g. 2500 bytes can
     * arrive as 1000, 2000, then 2500. On an empty stream the first read returns -1, the array
     * allocation throws, and null is returned. The stream is always closed.
     */
    private static byte[] readAll(InputStream in) {
        DataInputStream dis = new DataInputStream(in);
        byte[] buffer = new byte[1000];
        byte[] result = null;
        try {
            int bytesRead;
            result = new byte[bytesRead = dis.read(buffer)];
            System.arraycopy(buffer, 0, result, 0, result.length);
            while ((bytesRead = dis.read(buffer)) != -1) {
                byte[] newBuf = new byte[result.length + bytesRead];
                System.arraycopy(result, 0, newBuf, 0, result.length);
                System.arraycopy(buffer, 0, newBuf, result.length, bytesRead);
                result = newBuf;
            }
        }
        catch (Exception e) {
            result = null;
        }
        finally {
            ModelLoader.closeQuietly(dis);
        }
        return result;
    }
}
