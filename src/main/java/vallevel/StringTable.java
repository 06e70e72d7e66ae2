package vallevel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This module returns strings from the string table.  Strings can contain
 * the placeholders %0 through %9, which are replaced with the given
 * values, and %% for a percent sign.
 */
public class StringTable
{

    private static int resIndexes;
    private static String[] strs0;
    private final static boolean DEBUG = false;

    public final static String get(int id)
    {
        if (strs0 == null)
        {
            // The table is loaded on first use and cached until unload.
            strs0 = load(0);
        }

        return (strs0[id]);
    }

    public static void unload()
    {
        strs0 = null;
    }

    /**
     * The resource holds two UTF strings. The first holds all strings joined together, and the
     * second has one character per string giving its length. Example: "HelloWorld" with the
     * characters 5 and 5 gives "Hello" and "World".
     */
    private static String[] load(int resID)
    {
        ResourceManager.isResourcePacked(resIndexes + resID);
        byte[] resource = ResourceManager.getResource(resIndexes + resID);
        ByteArrayInputStream bais = new ByteArrayInputStream(resource);
        DataInputStream dis = new DataInputStream(bais);

        String newLines = null;
        String strings = null;

        try
        {
            try
            {
                newLines = dis.readUTF();
                strings = dis.readUTF();
            }
            finally
            {
                ResourceManager.closeInputStream(dis);
            }
        }
        catch (IOException e)
        {
        }

        // Each character of the second string is the length of one string
        // in the first.
        int lengthsLength = strings.length();
        String[] stringArray = new String[lengthsLength];
        int k = 0;

        for (int i = 0; i < lengthsLength; i++)
        {
            int strLength = strings.charAt(i) & 0xFFFF;
            stringArray[i] = newLines.substring(k, k + strLength);
            k += strLength;
        }

        return (stringArray);
    }

    /**
     * Skips whitespace up to and including the next line break.
     * <p>
     *
     * @param string  This is the string being searched for the end of the line.
     * @param posStart  This is the starting offset.
     */
    public final static int skip(String string, int posStart)
    {
        // Returns the position just after the first line break, or the position of the first
        // character above a space, whichever comes first. "\r\n" and "\n\r" count as one break,
        // "\n\n" as two. Example: skip("  \r\nabc", 0) returns 4. If neither is found, the length
        // of the string is returned.
        int len = string.length();
        int skipCount;
        int posEnd;
        char char1;

        posEnd = posStart;

        for (; posEnd < len; posEnd++)
        {
            char1 = string.charAt(posEnd);

            if ((char1 == '\r') || (char1 == '\n'))
            {
                posEnd++;

                if (posEnd <= (len - 1))
                {
                    char char2 = string.charAt(posEnd);

                    if ((char2 == '\r') || (char2 == '\n'))
                    {
                        if (char2 != char1)
                        {
                            posEnd++;
                        }
                    }
                }

                break;
            }

            if ((char1 & 0xffff) > ((int) ' '))
            {
                break;
            }
        }

        return (posEnd);
    }

    public final static String get(int resID, String[] strings)
    {
        return (get(get(resID), strings));
    }

    /**
     * Formats a string from a pattern by replacing its placeholders.
     * <p>
     *
     * @param pattern  This is the pattern containing the placeholders.
     * @param strings  This is the values for the placeholders.
     * @return the formatted string.
     */
    public final static String get(String pattern, String[] strings)
    {
        // Example: "%0 has %1%%" with {"Ann", "5"} gives "Ann has 5%". A '%' at the end of the
        // pattern is dropped. Only one character follows '%', so "%10" is value 1 followed by '0'.
        final int st = 0;
        final int es = 1;
        int sb_len = pattern.length();

        StringBuffer sb = new StringBuffer(sb_len);

        // State of parse method
        int state = st;

        // Delta of 'i' in current parse iteration, total move is then the sum of all deltas.
        int delta = 0;

        // Main parse loop.  State machine logic:
        for (int i = 0; i < sb_len; i += delta)
        {
            switch (state)
            {
                case st:    // Initial state

                    // If a escape symbol spotted, change state to escape,
                    // otherwise simply append character.
                    if ('%' == pattern.charAt(i))
                    {
                        state = es;
                    }
                    else
                    {
                        sb.append(pattern.charAt(i));
                    }

                    delta = 1;

                    break;

                case es:    // Escape state

                    delta = translateEscape(sb, pattern, i, strings);
                    state = st;

                    break;
            }
        }

        return (sb.toString());
    }

    /**
     * Reads the resource id of the string table and drops any loaded
     * strings.
     */
    static void loadData(DataInputStream dis) throws IOException
    {
        resIndexes = dis.readUnsignedShort();

        // Dropping the cache makes the next get read the table from the new resource id.
        unload();
    }

    /**
     * Appends the value for the escape character at the given position:
     * a percent sign for %, the matching value for 0-9, nothing if out of
     * range.
     */
    private final static int translateEscape(StringBuffer sb, String s, int currentPosition, String[] strings)
    {
        if ('%' == s.charAt(currentPosition))
        {
            sb.append('%');
        }
        else
        {
            // Get and use a string accordingly.
            int index = s.charAt(currentPosition) - '0';

            if ((index >= 0) && (index < strings.length))
            {
                sb.append(strings[index]);
            }
        }

        // One character consumed.
        return (1);
    }
}
