/*
 * Holds a lazily loaded table of strings and two text helpers. The first getString call loads the
 * resource at the offset set by readOffset. Loading splits one packed UTF string into entries
 * whose lengths come from the characters of a second UTF string. readOffset drops the cached
 * table, so the next lookup reloads it from the new offset. skipBlank and format work on any
 * string: one skips blanks up to a single line break, and the other substitutes %-digit arguments.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class StringTable {

    private static int offset;
    private static String[] strings;

    /**
     * The table is loaded on first use and then reused, so index must lie within the entry count
     * of the loaded resource.
     */
    public static final String getString(int index) {
        if (strings == null) {
            strings = loadStrings(0);
        }
        return strings[index];
    }

    private static void clearCache() {
        strings = null;
    }

    /**
     * Reads two UTF strings from resource offset + index. The first holds every entry
     * concatenated, and the second has one char per entry giving that entry's length.
     */
    private static String[] loadStrings(int index) {
        DataInputStream in = null;
        byte data[] = ModelLoader.readResource(offset + index);
        in = new DataInputStream(new ByteArrayInputStream(data));

        String strs = null;
        String leng = null;
        try {
            try {
                strs = in.readUTF();
                leng = in.readUTF();
            } finally {
                ModelLoader.closeQuietly(in);
            }
        } catch (final IOException lenx) {
        }

        String[] list = new String[leng.length()];
        int pos = 0;
        for (int i = 0; i < list.length; ++i) {
            // Example: length chars 3 and 2 over "abcde" yield "abc" and then "de".
            int len = 0xffff & leng.charAt(i);
            list[i] = strs.substring(pos, pos + len);
            pos += len;
        }
        return list;
    }

    /**
     * Returns the index of the first char above code 32 at or after pos, or the index just past a
     * line break. A CR LF or LF CR pair counts as one break, but CR CR stops at the second CR.
     * Returns the length if only blanks remain.
     */
    public static final int skipBlank(String str, int pos) {
        int len = str.length();
        int i;
        for (i = pos; i < len; ++i) {
            char ch = str.charAt(i);
            if (ch == '\r' || ch == '\n') {
                char ch2;
                if (++i <= len - 1 && ((ch2 = str.charAt(i)) == '\r' || ch2 == '\n') &&
                        ch2 != ch) {
                    ++i;
                }
                break;
            }
            if ((0xffff & ch) > 32) {
                break;
            }
        }
        return i;
    }

    /**
     * A '%' switches to state 1, where appendArg consumes the following char. A '%' as the very
     * last char is dropped.
     */
    public static final String format(String str, String[] args) {
        int len = str.length();
        StringBuffer builder = new StringBuffer(len);

        int i = 0, status = 0, delta = 0;
        while (i < len) {
            switch (status) {
                case 0: {
                    if ('%' == str.charAt(i)) {
                        status = 1;
                    } else {
                        builder.append(str.charAt(i));
                    }
                    delta = 1;
                    break;
                }
                case 1:
                    delta = appendArg(builder, str, i, args);
                    status = 0;
                    break;
            }
            i += delta;
        }

        str = builder.toString();
        return str;
    }

    private static final int appendArg(StringBuffer builder, String str, int pos, String[] args) {
        int val;
        if ('%' == str.charAt(pos)) {
            builder.append('%');
            val = 1;
        } else {
            // Digit chars map to argument indices, e.g. "%1" with args {"a","b"} gives "b". A
            // non-digit char or an index past the array is dropped together with its '%'.
            val = str.charAt(pos) - 48;
            if (val >= 0 && val < args.length) {
                builder.append(args[val]);
            }
            val = 1;
        }
        return val;
    }

    /**
     * Reads the offset as an unsigned 16-bit value and clears the cache, so the next getString
     * loads from the new offset.
     */
    public static void readOffset(DataInputStream in) throws IOException {
        StringTable.offset = in.readUnsignedShort();
        clearCache();
    }

}
