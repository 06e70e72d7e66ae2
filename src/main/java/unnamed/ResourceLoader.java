/*
 * Resolves numeric resource ids to bytes or M3G objects using an index that init reads from
 * /resources.dat, so init must run first. Ids below resourceNames.length name separate jar files,
 * tried as a locale variant before the plain file. Higher ids name records packed in shared chunk
 * files, with one file set per locale plus a locale-neutral set. A record store can override any
 * id whose extra flags allow it. Chunk streams stay open between calls so that later records are
 * read forward.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class ResourceLoader {
	private static MIDlet midlet;

	private static int localeIndex;
	private static String[] resourceNames;
	private static byte[] chunkFileIndexes;
	private static short[] chunkOffsets;
	private static String[] chunkFileNames;
	private static short[][] recordTables;
	private static DataInputStream[] openStreams;
	private static int openStreamIndex = -1;
	private static short[] streamRecordCounts;
	private static String[] localeNames;
	private static String[] localeDisplayNames;
	private static int extraCount;
	private static short[] extraIds;
	private static short[] extraFlags;
	private static String[] extraNames;

	/**
	 * Strings are stored as one unsigned length byte, so at most 255 bytes, followed by bytes
	 * decoded with the platform default encoding.
	 */
	private static final String readString(DataInputStream dis) throws IOException {
		int len = dis.readUnsignedByte();
		byte[] buf = new byte[len];
		dis.readFully(buf);
		return new String(buf);
	}

	/**
	 * Path of the most recent openStream call, even one that found nothing. loadModel reloads a
	 * plain file by this path.
	 */
	private static String lastResourcePath = null;

	/**
	 * Byte length of the chunk record that openChunk has just positioned. readBytes takes it and
	 * resets it to -1.
	 */
	private static int lastStreamLength = -1;

	public static final void init(MIDlet mForm) {
		ResourceLoader.midlet = mForm;
		InputStream is = openStream("/resources.dat");
		DataInputStream dis = new DataInputStream(is);
		try {
			try {
				dis.readUnsignedByte();
				dis.readUnsignedByte();
				dis.readUnsignedByte();
				int count = dis.readUnsignedShort();
				resourceNames = new String[count];
				for (int i = 0; i < resourceNames.length; i++)
					resourceNames[i] = readString(dis);
				count = dis.readUnsignedShort() >> 1;
				chunkFileIndexes = new byte[count];
				chunkOffsets = new short[count];
				for (int i = 0; i < count; i++) {
					chunkFileIndexes[i] = dis.readByte();
					chunkOffsets[i] = dis.readShort();
				}
				chunkFileNames = new String[dis.readUnsignedByte()];
				recordTables = new short[chunkFileNames.length][];
				for (int i = 0; i < chunkFileNames.length; i++) {
					chunkFileNames[i] = readString(dis);
					recordTables[i] = new short[dis.readUnsignedShort()];
					for (int j = 0; j < recordTables[i].length; j++)
						recordTables[i][j] = dis.readShort();
				}
				// The same stream is passed on, so Painter, SoundManager and StringTable must each
				// consume exactly their own section, in this order.
				Painter.readData(dis);
				SoundManager.load(dis);
				StringTable.readOffset(dis);
				dis.readUnsignedShort();
				localeNames = new String[dis.readUnsignedByte()];
				localeDisplayNames = new String[localeNames.length];
				for (int i = 0; i < localeNames.length; i++) {
					localeNames[i] = readString(dis);
					localeDisplayNames[i] = dis.readUTF();
				}
				// The extras section is optional. Without trailing bytes, extraCount is 0 and no
				// id is overridden.
				if (dis.available() > 0) {
					if ((extraCount = dis.readShort()) > 0) {
						extraIds = new short[extraCount];
						extraFlags = new short[extraCount];
						extraNames = new String[extraCount];
						for (int i = 0; i < extraCount; i++) {
							extraIds[i] = dis.readShort();
							extraFlags[i] = dis.readShort();
							// the high flag bit marks an entry followed by a name
							if ((extraFlags[i] & 0x8000) != 0)
								extraNames[i] = readString(dis);
						}
					}
				} else
					extraCount = 0;
			} finally {
				closeStream(dis);
			}
		} catch (Exception ex) {
		}
		// One slot per chunk file and locale, plus a locale-neutral one per file. With 2 locales,
		// file 1 in locale 0 uses slot 1 * 3 + 0 + 1 = 4, as openChunk computes it.
		openStreams = new DataInputStream[chunkFileNames.length * (localeNames.length + 1)];
		streamRecordCounts = new short[openStreams.length];
		setLocale(detectLocale());
	}

	private static final int indexOfExtra(int resId) {
		for (int i = 0; i < extraCount; i++)
			if (extraIds[i] == resId)
				return i;
		return -1;
	}

	/**
	 * An override exists only when one of the two low flag bits is set.
	 */
	public static final boolean hasExtra(int resId) {
		int index = indexOfExtra(resId);
		if (index < 0)
			return false;
		return (extraFlags[index] & 3) != 0;
	}

	/**
	 * Tries the Locale and Force-Locale app properties, then microedition.locale. An unmatched tag
	 * such as en-US is retried as en, and anything still unmatched falls back to the first locale.
	 */
	public static final String detectLocale() {
		String system = null;
		try {
			system = midlet.getAppProperty("Locale");
			if (system == null)
				system = midlet.getAppProperty("Force-Locale");
			if (system == null)
				system = System.getProperty("microedition.locale");
		} catch (Exception ex) {
		}
		if (system == null)
			system = "no locale";
		int index = indexOfLocale(system);
		if (index < 0) {
			index = system.indexOf('-');
			if (index >= 0)
				index = indexOfLocale(system.substring(0, index));
		}
		if (index < 0)
			index = 0;
		return localeNames[index];
	}

	public static final String currentLocale() {
		return localeNames[localeIndex];
	}

	public static final boolean setLocale(String locale) {
		int index = indexOfLocale(locale);
		if (index >= 0) {
			localeIndex = index;
			return true;
		}
		return false;
	}

	public static final void closeStream(InputStream is) {
		try {
			is.close();
		} catch (Exception ex) {
		}
	}

	private static Object openResource(int resId, String locale) {
		RecordStore store;
		if ((store = openRecordStore(recordStoreName(resId, locale == null ? currentLocale()
				: locale))) == null)
			store = openRecordStore(recordStoreName(resId, null));
		return store;
	}

	/**
	 * Tries the locale as a name suffix, so /img/a.png becomes /img/a_en.png. It then tries the
	 * locale as a directory, /img/en/a.png.
	 */
	private static Object openLocalized(int resId, String locale) {
		String name = resourceNames[resId];
		InputStream stream;
		if ((stream = openStream(localizedName(name, locale))) == null)
			stream = openStream(localizedPath(name, locale));
		return stream;
	}

	private static Object openPlainStream(int resId) {
		InputStream stream;
		return stream = openStream(resourceNames[resId]);
	}

	/**
	 * The order is the record store override first. Chunk ids then go to the chunk files. Other
	 * ids go to the localized file and then, only when no explicit locale was asked for, the plain
	 * file.
	 */
	private static Object openAny(int resId, String locale) {
		Object res = null;
		if (hasExtra(resId)) {
			res = openResource(resId, locale);
			if (res != null)
				return res;
		}
		if (resId - resourceNames.length >= 0)
			res = openChunkStream(resId, locale);
		else {
			res = openLocalized(resId, locale);
			if (res != null)
				return res;
			if (locale == null)
				res = openPlainStream(resId);
		}
		return res;
	}

	/**
	 * Chunk ids read exactly the record length, while other streams are read to their end. Returns
	 * null when nothing opens or the read fails.
	 */
	public static final byte[] readResourceBytes(int resId) {
		Object src;
		if ((src = openAny(resId, null)) != null)
			if (src instanceof InputStream)
				return readBytes((InputStream)src, resId - resourceNames.length >= 0);
			else if (src instanceof RecordStore)
				return readRecord((RecordStore)src);
		return null;
	}

	/**
	 * Chunk records are parsed from their bytes. A plain file stream is closed instead and
	 * reloaded by lastResourcePath, which still holds the path that opened it. A result is
	 * returned only when the loader yields exactly one object.
	 */
	public static final Object3D loadModel(int resId) {
		Object src = openAny(resId, null);
		Object3D obj = null;
		Object3D[] objs = null;
		if (src != null) {
			try {
				if (src instanceof InputStream) {
					if (resId - resourceNames.length >= 0) {
						byte[] data = readBytes((InputStream)src, true);
						if (data != null)
							objs = Loader.load(data, 0);
					} else {
						closeStream((InputStream)src);
						objs = Loader.load(lastResourcePath);
					}
				} else if (src instanceof RecordStore)
					objs = Loader.load(readRecord((RecordStore)src), 0);
			} catch (IOException ex) {
			}
		}
		if (objs != null && objs.length == 1)
			obj = objs[0];
		return obj;
	}

	/**
	 * Builds name + $offset + locale within 31 characters by cutting only the name. For a
	 * 30-character name, prefix $12 and locale en, the name is cut to 26 characters and the result
	 * is 31 long.
	 */
	private static String recordStoreName(int resId, String locale) {
		String name, prefix;
		if (resId < resourceNames.length) {
			name = resourceNames[resId];
			prefix = "";
		} else {
			resId -= resourceNames.length;
			name = chunkFileNames[chunkFileIndexes[resId] & 0xff];
			prefix = "$" + chunkOffsets[resId];
		}
		if (locale == null)
			locale = "";
		int maxLength = 31 - locale.length() - prefix.length();
		if (name.length() > maxLength)
			name = name.substring(0, maxLength);
		return name + prefix + locale;
	}

	private static RecordStore openRecordStore(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
		} catch (Exception ex) {
		}
		return rs;
	}

	private static void closeResource(Object res) {
		try {
			if (res instanceof RecordStore)
				((RecordStore)res).closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Data lives in record 1, and the store is closed whether or not the read succeeds.
	 */
	private static byte[] readRecord(RecordStore rs) {
		byte[] data = null;
		try {
			data = rs.getRecord(1);
		} catch (Exception ex) {
		} finally {
			closeResource(rs);
		}
		return data;
	}

	private static byte[] readBytes(InputStream is, boolean chunked) {
		byte[] data0 = null;
		if (chunked)
			data0 = new byte[lastStreamLength];
		// Cleared before reading so that a later call never reuses this length.
		lastStreamLength = -1;
		DataInputStream dis = new DataInputStream(is);
		try {
			byte[] temp, buffer = new byte[1000];
			int n;
			try {
				if (!chunked) {
					// Non-chunked data grows by copying in 1000-byte steps. On an empty stream,
					// read returns -1, the array size is negative and the catch returns null.
					data0 = new byte[dis.read(buffer)];
					System.arraycopy(buffer, 0, data0, 0, data0.length);
					while ((n = dis.read(buffer)) != -1) {
						temp = new byte[data0.length + n];
						System.arraycopy(data0, 0, temp, 0, data0.length);
						System.arraycopy(buffer, 0, temp, data0.length, n);
						data0 = temp;
					}
				} else {
					dis.readFully(data0);
				}
			} finally {
				// Chunk streams stay open for later records. releaseStream closes one only if
				// openChunk marked it as holding the last record of its run.
				if (!chunked)
					closeStream(dis);
				else
					releaseStream();
			}
		} catch (Exception ex) {
			data0 = null;
		}
		return data0;
	}

	private static String localizedPath(String name, String locale) {
		int index;
		if (locale == null)
			locale = currentLocale();
		if ((index = name.lastIndexOf('/')) != -1)
			return name.substring(0, index + 1) + locale + name.substring(index);
		return locale + "/" + name;
	}

	private static String localizedName(String name, String locale) {
		int index;
		if (locale == null)
			locale = currentLocale();
		if ((index = name.lastIndexOf('.')) != -1)
			return name.substring(0, index) + "_" + locale + name.substring(index);
		return name + "_" + locale;
	}

	public static final InputStream openStream(String path) {
		lastResourcePath = path;
		return ((Object)path).getClass().getResourceAsStream(path);
	}

	public static final boolean isCompressed() {
		return false;
	}

	/**
	 * A chunk file's record table is a list of runs, each ended by -1: run 0 is locale-neutral and
	 * run k + 1 belongs to locale k. The loop skips to the locale's run, and findNextIndex gives
	 * the record's position within it. For table 5, 7, -1, 7, 9, -1 and offset 7, locale 0 finds
	 * record 0, and the neutral run finds record 1.
	 */
	private static final DataInputStream openChunkStream(int resId, String locale) {
		resId -= resourceNames.length;
		if (resId < 0)
			return null;
		int fileIndex = chunkFileIndexes[resId] & 0xff;
		int offset = chunkOffsets[resId];
		int index = 0, item = -1, itemOffset = -1, localeIndex1;
		localeIndex1 = locale == null ? localeIndex : indexOfLocale(locale);
		while (index <= localeIndex1 + 1) {
			if (index == localeIndex1 + 1) {
				itemOffset = findNextIndex(item, recordTables[fileIndex], offset);
				break;
			}
			if (recordTables[fileIndex][++item] == -1)
				index++;
		}
		// Only the implicit current locale falls back to the neutral run. An explicit locale with
		// no match yields null.
		if (itemOffset == -1 && locale == null) {
			localeIndex1 = -1;
			itemOffset = findNextIndex(-1, recordTables[fileIndex], offset);
		}
		if (itemOffset == -1)
			return null;
		return openChunk(
				(localeIndex1 != -1 ? "/" + localeNames[localeIndex1] : "") + chunkFileNames[fileIndex],
				fileIndex,
				localeIndex1,
				itemOffset);
	}

	// position of value within the -1 terminated run that starts after index
	private static final int findNextIndex(int index, short[] table, int value) {
		int count = 0;
		do {
			index++;
			if (table[index] == value)
				return count;
			count++;
		} while ((table[index] != -1) && (index < table.length - 1));
		return -1;
	}

	/**
	 * Each record is an int length followed by that many bytes. A slot's stream that has passed no
	 * more records than the wanted index is reused and read forward; otherwise it is reopened.
	 * With 3 records passed and record 5 wanted, it skips 2 records, reads record 5's length and
	 * leaves the count at 6.
	 */
	private static final DataInputStream openChunk(String name, int fileIndex, int localeIndex1, int recordIndex) {
		try {
			int n = fileIndex * (localeNames.length + 1) + ++localeIndex1;
			DataInputStream dis = null;
			// an open stream is reused only if it has not yet passed the wanted record
			boolean open = (openStreams[n] == null) || (streamRecordCounts[n] > recordIndex);
			openStreamIndex = -1;
			short[] table = recordTables[fileIndex];
			// If the entry after the wanted one ends the run, this is the run's last record. The
			// slot is then marked so that releaseStream closes it after reading.
			int next = runStart(table, localeIndex1) + recordIndex + 1;
			if (next >= table.length || table[next] == -1)
				openStreamIndex = n;
			if (openStreams[n] != null) {
				if (open)
					closeStream(openStreams[n]);
				else
					dis = openStreams[n];
			}
			if (open) {
				openStreams[n] = dis = new DataInputStream(openStream(name));
				streamRecordCounts[n] = 0;
			} else
				recordIndex -= streamRecordCounts[n];
			streamRecordCounts[n] += recordIndex + 1;
			for (int i = 0; i < recordIndex; i++)
				skipFully(dis, dis.readInt());
			lastStreamLength = dis.readInt();
			return dis;
		} catch (Exception ex) {
			return null;
		}
	}

	// index of the first entry of the given -1 terminated run
	private static int runStart(short[] table, int run) {
		int i = 0;
		while (run > 0)
			if (table[i++] == -1)
				run--;
		return i;
	}

	/**
	 * skip may move fewer bytes or none. When it moves none, a single byte is read instead, and
	 * end of stream raises IOException.
	 */
	private static void skipFully(DataInputStream dis, int len) throws IOException {
		while (len > 0) {
			int n = (int)dis.skip(len);
			if (n <= 0) {
				if (dis.read() < 0)
					throw new IOException();
				n = 1;
			}
			len -= n;
		}
	}

	public static final void releaseStream() {
		if (openStreamIndex >= 0) {
			closeStream(openStreams[openStreamIndex]);
			openStreams[openStreamIndex] = null;
			openStreamIndex = -1;
		}
	}

	/**
	 * Exact, case-sensitive match.
	 */
	private static int indexOfLocale(String locale) {
		for (int i = 0; i < localeNames.length; i++)
			if (localeNames[i].equals(locale))
				return i;
		return -1;
	}
}
