package vallevel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Loads resources by id, either from the JAR or from record storage.
 * <p>
 * A resource is looked up in this order:</P>
 * 1. If the resource is writable, record storage is searched, first with the
 * locale appended to the name and then without it.</P>
 * 2. The JAR is searched for the name with the locale inserted before the
 * extension, for example "level_it-IT.bas".</P>
 * 3. The JAR is searched for the name inside a locale directory, for example
 * "/res/it-IT/level.bas".</P>
 * 4. If no locale was passed, the JAR is searched for the plain name.</P>
 * <p>
 * When no locale is passed the current locale is used for steps 1 to 3.
 * <p>
 * Writable resources can be stored with putResource and deleted with
 * removeResource.
 */
public final class ResourceManager
{

    /**
     * Name of the resource configuration file.
     */
    private static final String CONFIG_NAME = "/resources.dat";

    /**
     * This is the version of the locale description file.
     */
    private static final int LOCALES_VER = 1;

    /**
     * Name of the locale description file.
     */
    private static final String LOCALES_NAME = "/locales.dat";

    /**
     * This is the midlet itself.
     */
    private static MIDlet midlet;

    /**
     * Index of the current locale in the arrays locales and HRlocales.
     */
    private static int _locale;

    /**
     * File names of the resources, indexed by resource id.
     */
    private static String[] fileNames;

    /**
     * These are the locale IDs that are used in the resource names and
     * directories.
     */
    private static String[] locales;

    /**
     * These are thee human readable names of the locales shown to the user to
     * set the locale by.
     */
    private static String[] HRlocales;

    /**
     * This is the number of information records in the file.
     */
    private static int extraRecords;

    /**
     * These are the resource ids of the extra records.
     */
    private static short extraIds[];

    /**
     * IS_OPTIONAL--This resource is optional.
     *
     * IS_WRITABLE--This is a writable resource.  It can be writable and
     * optional too.
     */
    private static short attributes[];
    /**
     * ATTRIBUTE_DESCRIPTION means a debug name for the resource follows
     * its attributes.
     */
    private static final short ATTRIBUTE_IS_OPTIONAL = (short) (0x0001);
    private static final short ATTRIBUTE_IS_WRITABLE = (short) (0x0002);
    /**
     * This is bit 15, which makes the constant negative as a short. The test in startup still
     * works because both operands widen to int with the same sign extension.
     */
    private static final short ATTRIBUTE_DESCRIPTION = (short) (0x8000);

    /**
     * This is the debug names of each resource.
     */
    private static String[] debugNames;
    /**
     * This is the name passed to the last call of getResourceStream(String).
     * getM3GResource loads models from the JAR by this name.
     */
    private static String lastGetResourceString = null;
    /**
     * This is the size of the buffer used to read chunks of standard data in
     * until it grows to the correct buffer size.
     */
    private final static int SIZE_BUFF = 1000;
    private final static boolean DEBUG = false;

    /**
     * Reads a string prefixed by its length as an unsigned byte.
     */
    private static String readString(DataInputStream dis) throws IOException
    {
        int len = dis.readUnsignedByte();

        byte[] chunk = new byte[len];

        dis.readFully(chunk);

        return (new String(chunk));
    }

    /**
     * Initializes this class from the resource configuration file.
     */
    static void startup(MIDlet midlet)
    {
        // This must be stored first, because getDefaultLocale reads the midlet's application
        // properties at the end of startup.
        ResourceManager.midlet = midlet;

        InputStream is = getResourceStream(CONFIG_NAME);
        DataInputStream dis = new DataInputStream(is);

        try
        {
            try
            {
                // Header bytes, not used.
                dis.readUnsignedByte();
                dis.readUnsignedByte();
                dis.readUnsignedByte();

                // This loads the file name table.
                int stringCount = dis.readUnsignedShort();

                fileNames = new String[stringCount];

                for (int i = 0; i < stringCount; i++)
                {
                    fileNames[i] = readString(dis);
                }

                // This loads into Graphics2D the pointers to image
                // resources.
                Graphics2D.loadData(dis);

                // This loads into SoundManager the pointers to audio
                // resources.
                SoundManager.loadData(dis);

                // This loads into StringTable the pointers to String
                // resources.
                StringTable.loadData(dis);

                // This unsigned short is read and ignored. Reading it keeps the stream positioned
                // at the locale table that follows.
                dis.readUnsignedShort();

                // The count is one unsigned byte, so there are at most 255 locales.
                int localeSize = dis.readUnsignedByte();

                locales = new String[localeSize];

                HRlocales = new String[localeSize];

                for (int i = 0; i < locales.length; i++)
                {
                    // Locale ids are length-prefixed byte strings decoded with the platform
                    // default encoding. The human readable names are read as modified UTF-8.
                    locales[i] = readString(dis);
                    HRlocales[i] = dis.readUTF();
                }

                // Optional per-resource attributes.
                if (dis.available() > 0)
                {
                    // The count is a signed short. A zero or negative count leaves the arrays
                    // unset, and extraId then finds nothing because its loop never runs.
                    extraRecords = dis.readShort();

                    if (extraRecords > 0)
                    {
                        extraIds = new short[extraRecords];
                        attributes = new short[extraRecords];
                        debugNames = new String[extraRecords];

                        for (int i = 0; i < extraRecords; i++)
                        {
                            extraIds[i] = dis.readShort();
                            attributes[i] = dis.readShort();

                            if ((attributes[i] & ATTRIBUTE_DESCRIPTION) != 0)
                            {
                                // debugNames[i] stays null for records without the description
                                // bit.
                                debugNames[i] = readString(dis);
                            }
                        }
                    }
                }
                else
                {
                    extraRecords = 0;
                }
            }
            finally
            {
                // Close the input stream after trying to read it.
                closeInputStream(dis);
            }
        }
        catch (Exception e)
        {
        }

        // This runs even when reading failed, and any fields read up to that point keep their
        // values. It needs locales to hold at least one entry, because getDefaultLocale falls back
        // to locales[0].
        setLocale(getDefaultLocale());
    }

    /**
     * Returns the index of id in extraIds, or -1. The search is linear, so each isWritable or
     * isOptional call costs up to extraRecords comparisons.
     */
    private static int extraId(int id)
    {
        for (int i = 0; i < extraRecords; i++)
        {
            if (extraIds[i] == id)
            {
                return i;
            }
        }

        return -1;
    }

    public static boolean isOptional(int id)
    {
        int i = extraId(id);

        if (i < 0)
        {
            return (false);
        }

        return ((attributes[i] & ATTRIBUTE_IS_OPTIONAL) != 0);
    }

    public static boolean isWritable(int id)
    {
        // An optional resource counts as writable too.
        int i = extraId(id);

        // A resource without an extra record is neither optional nor writable.
        if (i < 0)
        {
            return (false);
        }

        return ((attributes[i] & (ATTRIBUTE_IS_OPTIONAL |
                ATTRIBUTE_IS_WRITABLE)) != 0);
    }

    /**
     * Nothing is implemented here.
     */
    static void shutdown()
    {
    }

    /**
     * The sources are tried in this order: the Locale application property, then Force-Locale,
     * then the microedition.locale system property. The result is always an entry of locales.
     */
    public static String getDefaultLocale()
    {
        String locale;

        try
        {
            locale = midlet.getAppProperty("Locale");

            if (locale == null)
            {
                locale = midlet.getAppProperty("Force-Locale");
            }

            if (locale == null)
            {
                locale = System.getProperty("microedition.locale");
            }
        }
        catch (Exception e)
        {
            locale = null;
        }

        if (locale == null)
        {
            locale = "no locale";
        }

        // If the locale string isn't in the list, try only the language
        // portion of the name.  This will parse out en from en-US.
        int i = getLocaleId(locale);

        if (i < 0)
        {
            // indexOf finds the first hyphen, so "en-US" is reduced to "en" and "zh-Hant-TW" to
            // "zh".
            int lastHyphen = locale.indexOf('-');

            if (lastHyphen >= 0)
            {
                locale = locale.substring(0, lastHyphen);
                i = getLocaleId(locale);
            }
        }

        // If we don't see locale in the list of locales force it to be the
        // first one.
        if (i < 0)
        {
            // locales must not be empty, otherwise the return below throws.
            i = 0;
        }

        return (locales[i]);
    }

    /**
     * Looks up the locale list for the current stored locale string.
     *
     */
    public static String getLocale()
    {
        // This is only valid after startup has filled locales.
        return (locales[_locale]);
    }

    /**
     * Tries to set a valid locale within our locale list.
     * <p>
     *
     * @param locale  This is the string representing the language and region.
     * @return true if the locale was found in the list.
     */
    public static boolean setLocale(String locale)
    {
        // Search for locale id in our list and return true if the match is
        // found.
        int a = getLocaleId(locale);

        if (a >= 0)
        {
            _locale = a;

            return (true);
        }
        else
        {
            return (false);
        }
    }

    public static String[] getLocales()
    {
        String[] loc = new String[locales.length];

        // Return a copy so the internal list stays unchanged.
        System.arraycopy(locales, 0, loc, 0, locales.length);

        return (loc);
    }

    /**
     * Returns the human readable name of the given locale.
     * <p>
     *
     * @param locale  This is the string representing the language and region.
     * @return the human readable name, or the locale itself if it is unknown.
     */
    public static String getLocaleName(String locale)
    {
        // Search for locale id in our list and return the human readable
        // name for it.
        int a = getLocaleId(locale);

        if (a >= 0)
        {
            return (HRlocales[a]);
        }
        else
        {
            return (locale);
        }
    }

    public static boolean isResourceAvailable(int id)
    {
        // First call loadResource to get appropriate resource.
        Object resource = loadResource(id, null);

        boolean available = (resource != null);

        cleanupRS(resource);

        // Because we're only checking for existence we can drop
        // the resource handle at this point.
        return (available);
    }

    /**
     * Close the given InputStream after trying to read from it.
     */
    static final void closeInputStream(InputStream inputStream)
    {
        try
        {
            // Any failure here is ignored, including one caused by a null stream.
            inputStream.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * This method checks to see if the writable resource exists in record
     * storage.  If it does it returns the opened record store.
     */
    private static Object loadRMSResource(int id, String locale)
    {
        RecordStore recordStore = null;

        // Search for the name with the locale first.
        recordStore = openRecordStore(getRSName(id, (locale == null) ?
                getLocale() : locale));

        if (recordStore == null)
        {
            recordStore = openRecordStore(getRSName(id, null));
        }

        // Null if the resource isn't in record storage.
        return (recordStore);
    }

    /**
     * Loads a localized resource from the JAR.  The name with the locale
     * inserted before the extension is tried first, for example
     * music_fr-FR.mfi, then the name inside a locale directory, for example
     * /fr-FR/music.mfi.
     */
    private static Object loadJARResourceLocalized(int id, String locale)
    {
        InputStream is;

        String constructedName;
        // id must be a valid index into fileNames, otherwise an ArrayIndexOutOfBoundsException is
        // thrown.
        String originalName = fileNames[id];

        constructedName = constructLocaleName(originalName, locale);

        is = getResourceStream(constructedName);

        // If loading the file with name_locale didn't work, try the
        // file name inside the locale directory.
        if (is == null)
        {
            // It will look for "/menu/en-US/menu.mfi"
            constructedName = constructLocalePath(originalName, locale);

            is = getResourceStream(constructedName);
        }

        return (is);
    }

    /**
     * Loads a resource from the JAR by its plain name, without a locale.
     */
    private static Object loadJARResourceNonLocalized(int id)
    {
        return (getResourceStream(fileNames[id]));
    }

    /**
     * This will figure out which type of resource the caller was looking for
     * and call the appropriate load method for that type.  Return types
     * are in resource order, writable record storage resources, localized
     * JAR resources and non localized JAR resources.
     */
    private static Object loadResource(int id, String locale)
    {
        Object loadedResource = null;

        // This must be done first.
        if (isWritable(id))
        {
            // A copy found in record storage overrides any copy of the same resource in the JAR.
            loadedResource = loadRMSResource(id, locale);

            // If the resource was found in record store return it.
            if (loadedResource != null)
            {
                return (loadedResource);
            }
        }

        // We didn't return anything means we may need to search the JAR.
        loadedResource = loadJARResourceLocalized(id, locale);

        // If the resource was found in the JAR return it.
        if (loadedResource != null)
        {
            return (loadedResource);
        }

        // The plain name is only tried when no locale was requested.
        if (locale == null)
        {
            loadedResource = loadJARResourceNonLocalized(id);

            return (loadedResource);
        }

        return (loadedResource);
    }

    /**
     * Always test to see if the return was null before converting to a stream.
     * <p>
     *
     * @param id  This is the resource id.
     * @return the resource data, or null if it couldn't be loaded.
     */
    public static byte[] getResource(int id)
    {
        Object resource = loadResource(id, null);

        if (resource != null)
        {
            // The result is either an InputStream from the JAR or an open RecordStore. readFromIS
            // and readFromRS both close what they read.
            if (resource instanceof InputStream)
            {
                return (readFromIS((InputStream) resource, false));
            }
            else if (resource instanceof RecordStore)
            {
                return (readFromRS((RecordStore) resource));
            }
        }

        return (null);
    }

    /**
     * Always test to see if the return was null.
     * <p>
     *
     * @param id  This is the resource id.
     * @return the only object in the loaded model, or null.
     */
    public static Object3D getM3GResource(int id)
    {
        Object resource = loadResource(id, null);
        Object3D[] loadedObject = null;
        Object3D objectToReturn = null;

        if (resource != null)
        {
            // Models from the JAR are loaded by name instead of from the
            // stream; models from record storage are loaded from bytes.
            try
            {
                if (resource instanceof InputStream)
                {
                    closeInputStream((InputStream) resource);
                    // Loader.load(String) opens the file itself, so the stream found by
                    // loadResource is closed first and only its remembered name is used.
                    loadedObject = Loader.load(lastGetResourceString);
                }
                else if (resource instanceof RecordStore)
                {
                    // A model from record storage is parsed from the bytes of record 1; offset 0
                    // means the whole array is used.
                    loadedObject = Loader.load(readFromRS((RecordStore) resource), 0);
                }
            }
            catch (IOException ioe)
            {
            }
        }

        // This is how to get the object from the loaded model.
        if ((loadedObject != null) && (loadedObject.length == 1))
        {
            objectToReturn = loadedObject[0];
        }

        return (objectToReturn);
    }

    private static String getRSName(int id, String locale)
    {
        String recordName = fileNames[id];

        String delim = "";

        locale = (locale == null) ? "" : locale;

        // The file name is cut so that the whole record store name is at
        // most 31 characters long.
        int maxLen = 31 - locale.length() - delim.length();

        if (recordName.length() > maxLen)
        {
            recordName = recordName.substring(0, maxLen);
        }

        StringBuffer ri = new StringBuffer();

        ri.append(recordName);
        // The delimiter is empty, so the locale follows the file name directly; "level.bas" with
        // "it-IT" gives "level.basit-IT".
        ri.append(delim);
        ri.append(locale);

        return (ri.toString());
    }

    private static RecordStore openRecordStore(String recordName)
    {
        RecordStore recordStore = null;

        try
        {
            // false means a missing store is not created. The resulting exception is caught and
            // null is returned.
            recordStore = RecordStore.openRecordStore(recordName, false);
        }
        catch (Exception e)
        {
        }

        return (recordStore);
    }

    private static void cleanupRS(Object resource)
    {
        try
        {
            if (resource instanceof RecordStore)
            {
                ((RecordStore) resource).closeRecordStore();
            }
            else if (resource instanceof InputStream)
            {
                closeInputStream((InputStream) resource);
            }
        }
        catch (Exception e)
        {
        }
    }

    private static byte[] readFromRS(RecordStore recordStore)
    {
        byte[] resourceData = null;

        // Each resource store holds a single record. putResource writes it as record 1, the id
        // that the first added record gets.
        try
        {
            // Get the binary data.
            resourceData = recordStore.getRecord(1);
        }
        catch (Exception e)
        {
        }
        finally
        {
            // The store is closed in every case, so the caller must not use it afterwards.
            cleanupRS(recordStore);
        }

        return (resourceData);
    }

    private static byte[] readFromIS(InputStream inputStream,
            boolean forcedLoad)
    {
        byte[] rc = null;
        DataInputStream dis = null;

        // Create a datainputstream around the input stream.
        dis = new DataInputStream(inputStream);

        try
        {
            try
            {
                byte[] blockBuffer = new byte[SIZE_BUFF];

                // Save how many bytes read, before building block buffer.
                int bytesRead = dis.read(blockBuffer);

                // On an empty stream the first read returns -1. Creating the array then throws,
                // and the method returns null rather than an empty array.
                rc = new byte[bytesRead];

                // Save off the most recently read data chunk, in the buffer needed.
                System.arraycopy(blockBuffer, 0, rc, 0, rc.length);

                // Now read remainder of data, if there is any.
                while ((bytesRead = dis.read(blockBuffer)) != -1)
                {
                    // Each further chunk copies everything read so far. A 2500-byte stream read as
                    // 1000, 1000 and 500 bytes allocates arrays of 1000, 2000 and 2500 bytes.
                    byte[] buf3 = new byte[rc.length + bytesRead];

                    // Save off all previous and current blocks to new combined buffer.
                    System.arraycopy(rc, 0, buf3, 0, rc.length);
                    System.arraycopy(blockBuffer, 0, buf3, rc.length, bytesRead);

                    rc = buf3;
                }
            }
            finally
            {
                closeInputStream(dis);
            }
        }
        catch (Exception e)
        {
            rc = null;
        }

        return (rc);
    }

    /**
     * This is an algorithm for inserting a locale directory in front of the
     * file name of a path.  For example /quiz/res/track.mid becomes
     * /quiz/res/en-US/track.mid and track.mid becomes en-US/track.mid.
     */
    private static String constructLocalePath(String path, String locale)
    {
        int lastSlash;

        locale = (locale == null) ? getLocale() : locale;

        if ((lastSlash = path.lastIndexOf('/')) != -1)
        {
            StringBuffer constructedPath = new StringBuffer();

            constructedPath.append(path.substring(0, lastSlash + 1));
            constructedPath.append(locale);
            // The tail taken from lastSlash still holds the slash, so "/quiz/res/" + "en-US" +
            // "/track.mid" gives "/quiz/res/en-US/track.mid".
            constructedPath.append(path.substring(lastSlash));

            return (constructedPath.toString());
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            sb.append(locale);
            sb.append("/");
            sb.append(path);

            return (sb.toString());
        }
    }

    /**
     * This is an algorithm that takes a path or file name foo.blah and makes
     * it foo_[le-CO].blah.  It uses the last period, so names with several
     * periods in them can still be localized.
     */
    private static String constructLocaleName(String path, String locale)
    {
        int lastPeriod;

        locale = (locale == null) ? getLocale() : locale;

        // A name without a period gets the locale at its end, so "readme" becomes "readme_it-IT".
        if ((lastPeriod = path.lastIndexOf('.')) == -1)
        {
            return (path + "_" + locale);
        }
        else
        {
            StringBuffer constructedPath = new StringBuffer();

            // Only the last period counts, so "a.b.c" becomes "a.b_it-IT.c".
            constructedPath.append(path.substring(0, lastPeriod));
            constructedPath.append("_");
            constructedPath.append(locale);
            constructedPath.append(path.substring(lastPeriod));

            return (constructedPath.toString());
        }
    }

    /**
     * This gets a stream to a resource saved inside the jar and remembers
     * the name that was requested.
     */
    static InputStream getResourceStream(String constructedName)
    {
        // The name is kept so getM3GResource can load the same file by name. loadResource returns
        // right after the first lookup that finds a stream, so this holds the name that was
        // actually found.
        lastGetResourceString = constructedName;

        // Class.getResourceAsStream resolves a name without a leading slash relative to the
        // package of String, so JAR paths passed here need to start with '/'.
        Class c = constructedName.getClass();

        return (c.getResourceAsStream(constructedName));
    }

    /**
     * This returns an InputStream for loading any resource, either from the
     * JAR or from record storage.
     */
    static InputStream getResourceStream(int id)
    {
        // First call loadResource to get appropriate resource.
        Object resource = loadResource(id, null);

        if (resource != null)
        {
            if (resource instanceof InputStream)
            {
                return ((InputStream) resource);
            }
            else if (resource instanceof RecordStore)
            {
                // The record is read and the store closed at once, so the caller gets an in-memory
                // copy.
                return (new ByteArrayInputStream(readFromRS((RecordStore) resource)));
            }
        }

        return (null);
    }

    /**
     * Same as the 3-arg method but stores the resource without a locale in
     * its name.
     */
    public static boolean putResource(int id, byte[] data)
    {
        return (putResource(id, data, null));
    }

    /**
     * This method can be used to write any resource id that was declared as
     * being writable.
     * <p>
     *
     * @return Returns a boolean as to whether the write was successful or not
     */
    public static boolean putResource(int id, byte[] data, String locale)
    {
        // If this isn't a writable resource, exit right now.
        if (!isWritable(id))
        {
            // A resource without the optional or writable bit throws instead of returning false.
            throw new IllegalArgumentException(
                    "Attempt to overwrite a read only resource " + id);
        }

        boolean rc = true;

        // Open the record store and write out data to it.
        String recordName = getRSName(id, locale);
        RecordStore recordStore = null;

        try
        {
            // true creates the store if it doesn't exist yet.
            recordStore = RecordStore.openRecordStore(recordName, true);

            // If the store already has a record overwrite it, otherwise add one.
            if (recordStore.getNumRecords() > 0)
            {
                // Write out binary data.
                recordStore.setRecord(1, data, 0, data.length);
            }
            else
            {
                // Write out binary data.
                recordStore.addRecord(data, 0, data.length);
            }
        }
        catch (Throwable ex)
        {
            // Throwable is caught, so a null data array or a full store also ends in false. The
            // store is still closed below.
            rc = false;
        }
        finally
        {
            cleanupRS(recordStore);
        }

        return (rc);
    }

    /**
     * Deletes the record store that holds the given resource for the given
     * locale.
     * <p>
     *
     * @param id  This is the resource ID.
     * @param locale  This is the locale to append to the standard resource
     * file name.
     * @return Always true, also when there was nothing to delete.
     */
    public static boolean removeResource(int id, String locale)
    {
        // The name is built the same way putResource builds it, so the same id and locale address
        // the same store.
        String recordName = getRSName(id, locale);

        try
        {
            // A missing store makes this throw. The exception is ignored, and true is returned
            // anyway.
            RecordStore.deleteRecordStore(recordName);
        }
        catch (Exception e)
        {
        }

        return (true);
    }

    /**
     * Checks whether the resource can be loaded for the given locale.
     */
    public static boolean isResourceAvailable(int id, String locale)
    {
        // First call loadResource to get appropriate resource.
        Object resource = loadResource(id, locale);

        boolean available = (resource != null);

        cleanupRS(resource);

        // Because we're only checking for existence we can drop
        // the resource handle at this point.
        return (available);
    }

    static boolean isHieroglyphicLocale()
    {
        return (false);
    }

    /**
     * This searches the locales for the given locale string.
     */
    private static int getLocaleId(String locale)
    {
        for (int a = 0; a < locales.length; a++)
        {
            if (locales[a].equals(locale))
            {
                return (a);
            }
        }

        return (-1);
    }

    static boolean isResourcePacked(int index)
    {
        return (false);
    }

    static String getFileName(int index)
    {
        return (fileNames[index]);
    }
}
