/*
 * Draws images, sprite-sheet frames, shapes and text in system or bitmap fonts onto a MIDP
 * Graphics, backed by a static, pixel-budgeted cache of decoded images. loadData must run first,
 * because every static lookup indexes into what it reads: the id tables, frame rectangles, font
 * descriptions and the cache limit. An image id resolves through idsInfo either to a whole
 * resource or to a frame record that names a resource and a rectangle. prefetchImage then returns
 * the decoded Image, decoding it through ResourceManager on a miss and evicting
 * least-recently-used entries when the cache is over its limit or memory runs out. Each instance
 * holds only its Graphics target, colours, fill mode and current font, while the caches and tables
 * are shared by all instances.
 */
package vallevel;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Graphics wrapper with an image cache, frame drawing and support for system
 * and bitmap fonts.
 */
public final class Graphics2D {

	/**
	 * Palette id under which every cache entry is stored, because prefetchImage replaces whatever
	 * palette it is given with this value.
	 */
	public final static int DEF_PALETTE = -1;//default palette
	/**
	 * FILL and OUTLINE are bit flags for setFillMode; the shape methods test each bit separately,
	 * so a mode of 3 fills first and then outlines.
	 */
	public final static int FILL = 1;
	public final static int OUTLINE = 2;
	// Anchor
	public final static int HCENTER = Graphics.HCENTER;
	public final static int VCENTER = Graphics.VCENTER;
	public final static int LEFT = Graphics.LEFT;
	public final static int RIGHT = Graphics.RIGHT;
	public final static int TOP = Graphics.TOP;
	public final static int BOTTOM = Graphics.BOTTOM;

	/** draws image that vertical centered accurately. */
	public final static int VCENTER_EX = 64;
	// Transform
	public final static int TRANS_NONE = 0;
	/**
	 * These values match the MIDP Sprite transform codes, so they pass unchanged to
	 * Graphics.drawRegion.
	 */
	public final static int TRANS_ROTATE180 = 3;
	public final static int TRANS_ROTATE270 = 6;
	public final static int TRANS_ROTATE90 = 5;
	public final static int TRANS_MIRROR = 2;
	public final static int TRANS_MIRROR_ROT90 = 7;
	public final static int TRANS_MIRROR_ROT180 = 1;
	public final static int TRANS_MIRROR_ROT270 = 4;
	/** Clip's X coordinate */
	private int xClip;
	/** Clip's Y coordinate */
	private int yClip;
	/** Clip's width */
	private int wClip;
	/** Clip's height */
	private int hClip;
	/** Heads of the per-resource lists of cached entries */
	private static Object[] images;
	/** Last added last used etc */
	private static Object[] young;
	/** First added first used etc */
	private static Object[] old;
	/** Palette id that matches any cached palette */
	private static final byte UNUSING_PALETTE = -2;
	/**
	 * Each cache entry, and each list head in images, is an Object[NUM_CACHE_DATA]: AFTER and
	 * BEFORE link the time list, NEXT and PREV link the per-resource list, PICTURE holds the Image
	 * and PALETTE an Integer. Heads keep PALETTE null, so findPicture never matches them.
	 */
	private static final int NUM_CACHE_DATA = 6;
	private static final int IDX_CACHE_AFTER_TIME = 0;
	private static final int IDX_CACHE_BEFORE_TIME = 1;
	private static final int IDX_CACHE_PICTURE = 2;
	private static final int IDX_CACHE_PALETTE = 3;
	private static final int IDX_CACHE_NEXT_ID = 4;
	private static final int IDX_CACHE_PREV_ID = 5;
	/** Cache limit in pixels */
	private static int CACHE_SIZE = 5 * 1024 * 1024;
	/** Current cache usage in pixels */
	private static int cacheSize = 0;
	/** Id to index array in resource table. */
	private static int[] resIndexes;
	/**
	 * Decoded width and height per resource index, at [res*2] and [res*2+1]. They are filled only
	 * when createImage decodes that resource, so a read is valid only after the resource has been
	 * loaded.
	 */
	private static short[] dimensions;
	/**
	 * Font ids below systemFonts.length select a system font; for higher ids, the id minus this
	 * length indexes the bitmap fonts.
	 */
	private static Font[] systemFonts;
	/**
	 * Extra pixels that getFontHeight adds to a system font's height.
	 */
	private static short[] leadingSystemFonts;
	/**
	 * Amount subtracted from y when a string is anchored with VCENTER_EX.
	 */
	private static short[] vcenterSystemFonts;
	/**
	 * Text colour per system font; a negative value means the current line colour is used instead.
	 */
	private static int[] systemFontColor;
	/**
	 * Id of the current font in the combined numbering, set by setFont.
	 */
	private static int idCurrentFont;
	/**
	 * Index of the current font among the bitmap fonts, or negative while a system font is
	 * current; the drawing methods branch on its sign.
	 */
	private static int idCurrentBitmapFont = -1;
	/**
	 * Glyph table per font description. It holds three shorts per character (code, linear position
	 * in the font image, width) and is sorted by code so that remapCharacter can binary-search it.
	 */
	private static short[][] bitmapFonts;
	/**
	 * NUM_BTMP_FONT_ARGS shorts per description, read through the IDX_BTMP_ offsets.
	 */
	private static short[] bitmapFontsDescription;
	/**
	 * Two bytes per bitmap font: the description index, and a section number. drawChar multiplies
	 * the section number by row height and line count to find where the font starts vertically in
	 * the shared image.
	 */
	private static byte[] bitmapFontsLinks;
	private static final int NUM_BTMP_FONT_ARGS = 8;
	private static final int IDX_BTMP_PICID = 0;
	private static final int IDX_BTMP_NUM_ROWS = 1;
	private static final int IDX_BTMP_H_ROW = 2;
	private static final int IDX_BTMP_KERNING = 3;

	private static final int IDX_BTMP_LEADING = 4;
	private static final int IDX_BTMP_ABSENCE = 5;
	private static final int IDX_BTMP_NUM_LINES = 6;
	private static final int IDX_BTMP_VCENTER = 7;

	// frame data layout
	private static final byte IDX_ID_FILE_NAME = 0;
	/**
	 * Each frame record in frameDatas has nine shorts: resource index, the source rectangle in the
	 * sheet, x and y offsets, and the real size that getWidth and getHeight report.
	 */
	private static final byte IDX_X_FRAME = 1;
	private static final byte IDX_Y_FRAME = 2;
	private static final byte IDX_W_FRAME = 3;
	private static final byte IDX_H_FRAME = 4;
	private static final byte IDX_X_OFFSET_FRAME = 5;
	private static final byte IDX_Y_OFFSET_FRAME = 6;
	private static final byte IDX_W_REAL_FRAME = 7;
	private static final byte IDX_H_REAL_FRAME = 8;
	private static final byte NUM_FRAMES_DATA = 9;
	private static short[] frameDatas;
	/**
	 * Number of resources; idsInfo values at or above it are frame indexes shifted up by this
	 * amount.
	 */
	private static int startFrameIds;
	/**
	 * Maps each image id to a resource index or, when the value is at least startFrameIds, to
	 * startFrameIds plus a frame index.
	 */
	private static short[] idsInfo;
	/** Context of the graphics */
	private Image img;
	/**
	 * Target of every draw call: either the offscreen image's Graphics or one supplied through
	 * setGraphics.
	 */
	private Graphics g;
	/** Outline colour */
	private int lineColor;
	/** Fill colour */
	private int fillColor;
	/** Fill mode */
	private int fillMode;
	/**
	 * Defaults that setGraphics restores: black lines and fill, and outline-only mode.
	 */
	private static final int DEF_COLOR = 0;
	private static final int DEF_FILL = 0;
	private static final int DEF_OUTLINE = 2;
	private static final int MASK_MATCHALL = 0;
	private int idCurPalette = DEF_PALETTE;
	private static final boolean DEBUG = false;
	private static boolean enableMultipalette = true;

	/**
	 * Creates a mutable offscreen image of the given size. All drawing goes into it, and it can be
	 * copied onto another Graphics2D with drawImage(Graphics2D, ...).
	 */
	public Graphics2D(int w, int h) {
		img = Image.createImage(w, h);
		g = img.getGraphics();
	}

	public Graphics getGraphics() {
		return g;
	}

	public static void prefetch(int id) {
		prefetch(id, DEF_PALETTE);
	}

	/**
	 * Remember image in cache.
	 * 
	 * 
	 * @param id
	 *            image id
	 * @param id_palette
	 *            palette for the image
	 */
	public static void prefetch(int id, int id_palette) {
		// Frame ids resolve to their sheet's resource, so prefetching a frame loads the whole
		// sheet.
		int resID = getImageId(id);
		prefetchImage(resID, id, id_palette);
	}

	public static void prefetchFont(int fontId) {
		prefetchFont(fontId, DEF_PALETTE);
	}

	public static void prefetchFont(int fontId, int idPalette) {
		// The result is negative for system fonts, which need no image, so only bitmap fonts load
		// anything.
		int indexFont = fontId - systemFonts.length;
		if (indexFont >= 0) {
			// The font's glyph image is addressed by the image id stored in the PICID slot of its
			// description.
			short id = bitmapFontsDescription[bitmapFontsLinks[indexFont * 2]
					* NUM_BTMP_FONT_ARGS + IDX_BTMP_PICID];
			prefetchImage(getImageId(id), id, idPalette);
		}
	}

	/**
	 * Forcibly remove image from cache.
	 * 
	 * 
	 * @param fontId
	 *            font id
	 */
	public static void deallocateFont(int fontId) {
		// UNUSING_PALETTE makes the removal drop every cached entry of the image, whatever its
		// palette.
		deallocateFont(fontId, UNUSING_PALETTE);
	}

	/**
	 * Forcibly remove image from cache.
	 * 
	 * 
	 * @param fontId
	 *            font id
	 * @param idPalette
	 *            palette for the image
	 */
	public static void deallocateFont(int fontId, int idPalette) {
		int indexFont = fontId - systemFonts.length;
		if (indexFont >= 0) {
			deallocate(
					bitmapFontsDescription[bitmapFontsLinks[indexFont * 2]
							* NUM_BTMP_FONT_ARGS + IDX_BTMP_PICID], idPalette);
		}
	}

	/**
	 * Forcibly remove image from cache.
	 * 
	 * 
	 * @param id
	 *            image id
	 */
	public static void deallocate(int id) {
		deallocate(id, UNUSING_PALETTE);
	}

	/**
	 * Forcibly remove image from cache.
	 * 
	 * 
	 * @param id
	 *            image id
	 * @param idPalette
	 *            palette for the image
	 */
	public static void deallocate(int id, int idPalette) {
		// Negative ids are ignored before they can index idsInfo.
		if (id < 0) {
			return;
		}
		deallocate(getImageId(id), idPalette, 0);
	}

	/**
	 * Draw image.
	 * 
	 * 
	 * @param id
	 *            image id
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public void drawImage(int id, int x, int y, int anchor) {
		// Loads the resource image or reuses the cached one, and marks it as most recently used.
		int resID = getImageId(id);
		final short idInfo = idsInfo[id];
		Object p = prefetchImage(resID, id, idCurPalette);
		// A negative idx means the id is a whole resource; otherwise it selects a frame record.
		int idx = idInfo - startFrameIds;
		Image p_ = (Image) p;
		if (idx < 0) {
			g.drawImage(p_, x, y, anchor);
		} else { // draw a frame
			// A frame is drawn top-left anchored, after the anchor is applied by hand against the
			// frame's real size, shifted by the stored offsets. With HCENTER, x 100, real width 40
			// and x offset -5, the left edge is xAnchor(105, 40) = 85.
			final int idxFrameData = idx * NUM_FRAMES_DATA;
			int wRes = getWidth(id);
			int hRes = getHeight(id);
			g.drawRegion(p_, frameDatas[idxFrameData + IDX_X_FRAME],
					frameDatas[idxFrameData + IDX_Y_FRAME],
					frameDatas[idxFrameData + IDX_W_FRAME],
					frameDatas[idxFrameData + IDX_H_FRAME], 0, xAnchor(x
							- frameDatas[idxFrameData + IDX_X_OFFSET_FRAME],
							wRes, anchor), yAnchor(y
							- frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME],
							hRes, anchor), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draw transformed image.
	 * 
	 * 
	 * @param id
	 *            image id
	 * @param x
	 * @param y
	 * @param anchor
	 * @param transform
	 */
	public void drawImageTransformed(int id, int x, int y, int anchor,
			int transform) {
		// A zero transform takes the plain path, which also keeps TRANS_NONE out of
		// calcOffsetForRegion.
		if (transform == 0) {
			drawImage(id, x, y, anchor);
			return;
		}
		final short idInfo = idsInfo[id];
		int resID = getImageId(id);
		int idx = idInfo - startFrameIds;
		Object p = prefetchImage(resID, id, idCurPalette);
		int wRes = getWidth(id);
		int hRes = getHeight(id);
		// Quarter-turn transforms swap the size used for anchoring, so a 40x20 frame rotated by 90
		// is anchored as 20x40.
		if (transform == Graphics2D.TRANS_ROTATE90
				|| transform == Graphics2D.TRANS_ROTATE270
				|| transform == Graphics2D.TRANS_MIRROR_ROT90
				|| transform == Graphics2D.TRANS_MIRROR_ROT270) {
			int temp = wRes;
			wRes = hRes;
			hRes = temp;
		}
		int[] offset = new int[2];
		// For whole images, drawRegion applies the caller's anchor to the transformed size itself.
		if (idx < 0) {
			Image p_ = (Image) p;
			g.drawRegion(p_, 0, 0, p_.getWidth(), p_.getHeight(), 
					transform, x, y, anchor);
		} else { // draw a frame
			Image p_ = (Image) p;
			final int idxFrameData = idx * NUM_FRAMES_DATA;
			offset[0] = 0;
			offset[1] = 0;
			// The offsets place the transformed trimmed rectangle inside the anchored box of real
			// size.
			calcOffsetForRegion(idxFrameData, transform, wRes, hRes, offset);
			drawRegion(p_, frameDatas[idxFrameData + IDX_X_FRAME],
					frameDatas[idxFrameData + IDX_Y_FRAME],
					frameDatas[idxFrameData + IDX_W_FRAME],
					frameDatas[idxFrameData + IDX_H_FRAME], 
					transform, xAnchor(x, wRes, anchor) + offset[0],
					yAnchor(y, hRes, anchor) + offset[1]);
		}
	}

	/**
	 * Always anchors TOP|LEFT, because every caller has already resolved its anchor.
	 */
	private void drawRegion(Image pr, int x_src, int y_src, 
			int width, int height, int transform, int x_dest, int y_dest) {
		g.drawRegion(pr, x_src, y_src, width, height, 
				transform, x_dest, y_dest, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Writes into offset the shift from the anchored box's top-left corner to where the
	 * transformed source rectangle starts; the incoming values are kept only for TRANS_NONE. For
	 * TRANS_MIRROR with real width 40, frame width 30 and x offset 4, the x shift is 40 - 30 + 4 =
	 * 14 and the y shift is minus the y offset.
	 */
	private void calcOffsetForRegion(int idxFrameData, int transform, int wRes,
			int hRes, int[] offset) {
		int xOffset = offset[0];
		int yOffset = offset[1];
		switch (transform) {

		case TRANS_NONE:
			break;

		case TRANS_MIRROR:
			xOffset = wRes - frameDatas[idxFrameData + IDX_W_FRAME]
					+ frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			yOffset = -frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			break;

		case TRANS_ROTATE90:
			xOffset = wRes - frameDatas[idxFrameData + IDX_H_FRAME]
					+ frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			yOffset = -frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			break;

		case TRANS_MIRROR_ROT90:
			xOffset = wRes - frameDatas[idxFrameData + IDX_H_FRAME]
					+ frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			yOffset = hRes - frameDatas[idxFrameData + IDX_W_FRAME]
					+ frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			break;

		case TRANS_ROTATE180:
			xOffset = wRes - frameDatas[idxFrameData + IDX_W_FRAME]
					+ frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			yOffset = hRes - frameDatas[idxFrameData + IDX_H_FRAME]
					+ frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			break;

		case TRANS_MIRROR_ROT180:
			xOffset = -frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			yOffset = hRes - frameDatas[idxFrameData + IDX_H_FRAME]
					+ frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			break;

		case TRANS_ROTATE270:
			xOffset = -frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			yOffset = hRes - frameDatas[idxFrameData + IDX_W_FRAME]
					+ frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			break;

		case TRANS_MIRROR_ROT270:
			xOffset = -frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			yOffset = -frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			break;
		}
		offset[0] = xOffset;
		offset[1] = yOffset;
	}

	private void calcOffsetForClip(int idxFrameData, Image pr, int transform,
			int wRes, int hRes, int[] offset) {
		int xOffset = offset[0];
		int yOffset = offset[1];
		switch (transform) {

		case TRANS_NONE:
			break;

		case TRANS_MIRROR:
			xOffset = -pr.getWidth() + frameDatas[idxFrameData + IDX_X_FRAME]
					+ wRes + frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			yOffset = -frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME]
					- frameDatas[idxFrameData + IDX_Y_FRAME];
			break;

		case TRANS_ROTATE90:
			xOffset = -pr.getHeight() + frameDatas[idxFrameData + IDX_Y_FRAME]
					+ wRes + frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			yOffset = -frameDatas[idxFrameData + IDX_X_FRAME]
					- frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			break;

		case TRANS_MIRROR_ROT90:
			xOffset = -pr.getHeight() + frameDatas[idxFrameData + IDX_Y_FRAME]
					+ wRes + frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			yOffset = -pr.getWidth() + frameDatas[idxFrameData + IDX_X_FRAME]
					+ hRes + frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			break;

		case TRANS_ROTATE180:
			xOffset = -pr.getWidth() + frameDatas[idxFrameData + IDX_X_FRAME]
					+ wRes + frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			yOffset = -pr.getHeight() + frameDatas[idxFrameData + IDX_Y_FRAME]
					+ hRes + frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			break;

		case TRANS_MIRROR_ROT180:
			xOffset = -frameDatas[idxFrameData + IDX_X_FRAME]
					- frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			yOffset = -pr.getHeight() + frameDatas[idxFrameData + IDX_Y_FRAME]
					+ hRes + frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			break;

		case TRANS_ROTATE270:
			xOffset = -frameDatas[idxFrameData + IDX_Y_FRAME]
					- frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			yOffset = -pr.getWidth() + frameDatas[idxFrameData + IDX_X_FRAME]
					+ hRes + frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			break;

		case TRANS_MIRROR_ROT270:
			xOffset = -frameDatas[idxFrameData + IDX_Y_FRAME]
					- frameDatas[idxFrameData + IDX_Y_OFFSET_FRAME];
			yOffset = -frameDatas[idxFrameData + IDX_X_FRAME]
					- frameDatas[idxFrameData + IDX_X_OFFSET_FRAME];
			break;
		}
		offset[0] = xOffset;
		offset[1] = yOffset;
	}
	
	/**
	 * Draw the image of another Graphics2D.
	 * 
	 * 
	 * @param og
	 *            source field
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public void drawImage(Graphics2D og, int x, int y, int anchor) {
		// Copies the source's offscreen image, so og must have been built with the sizing
		// constructor.
		g.drawImage(og.img, x, y, anchor);
	}

	public int getWidth() {
		return img.getWidth();
	}

	public static int getWidth(int id) {
		// Called for its side effect: it loads the image through prefetch, which fills dimensions
		// before the lookup below.
		getPaletteID(id);
		final short idInfo = idsInfo[id];
		if (idInfo >= startFrameIds) {
			return frameDatas[(idInfo - startFrameIds) * NUM_FRAMES_DATA
					+ IDX_W_REAL_FRAME];
		}
		// For whole images idInfo is the resource index, which is how dimensions is indexed.
		return dimensions[idInfo << 1];
	}

	public int getHeight() {
		return img.getHeight();
	}

	public static int getHeight(int id) {
		getPaletteID(id);
		final short idInfo = idsInfo[id];
		if (idInfo >= startFrameIds) {
			return frameDatas[(idInfo - startFrameIds) * NUM_FRAMES_DATA
					+ IDX_H_REAL_FRAME];
		}
		return dimensions[idInfo * 2 + 1];
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// The colour is set on every call because the underlying Graphics colour is shared by all
		// draw methods.
		g.setColor(lineColor);
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawString(String text, int x, int y, int anchor) {
		if (text == null)
			return;
		// y is resolved to the text's top edge first, and both branches then draw from that top.
		y = yAnchorString(y, anchor, idCurrentFont);
		if (idCurrentBitmapFont < 0) {
			int textColor = systemFontColor[idCurrentFont];
			if (textColor < 0) {
				textColor = lineColor;
			}
			g.setColor(textColor);
			// Left-anchored text needs no shift; otherwise x is moved by the measured width. The
			// system draw then uses anchor 0, which MIDP treats as TOP|LEFT.
			if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
				x = xAnchor(x, stringWidth(idCurrentFont, text), anchor);
			}
			g.drawString(text, x, y, 0);
		} else {
			drawBitmapString(text, 0, text.length(), x, y, anchor);
		}
	}

	public void drawSubstring(String text, int offset, int len, int x, int y,
			int anchor) {
		// Nothing is drawn for null text or a length that is not positive.
		if (len <= 0 || text == null)
			return;
		y = yAnchorString(y, anchor, idCurrentFont);
		if (idCurrentBitmapFont < 0) {
			int textColor = systemFontColor[idCurrentFont];
			if (textColor < 0) {
				textColor = lineColor;
			}
			g.setColor(textColor);
			if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
				x = xAnchor(x, substringWidth(idCurrentFont, text, offset, len),
						anchor);
			}
			g.drawSubstring(text, offset, len, x, y, 0);
		} else {
			drawBitmapString(text, offset, len, x, y, anchor);
		}
	}

	public void drawChars(char[] data, int offset, int length, int x, int y,
			int anchor) {
		// Unlike drawString, y is left unchanged whenever TOP is set, even together with
		// VCENTER_EX.
		if ((anchor & Graphics.TOP) != Graphics.TOP) {
			y = yAnchorString(y, anchor, idCurrentFont);
		}
		if (idCurrentBitmapFont < 0) {
			int textColor = systemFontColor[idCurrentFont];
			if (textColor < 0) {
				textColor = lineColor;
			}
			g.setColor(textColor);
			if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
				x = xAnchor(x, charsWidth(idCurrentFont, data, offset, length),
						anchor);
			}
			g.drawChars(data, offset, length, x, y, 0);
		} else {
			// The width is the sum of glyph widths plus kerning between glyphs. With widths 5, 6
			// and 7 and kerning 1, the loop yields 21, and dropping the last interval gives 20.
			int xlen = 0;
			if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
				int interval = getKerning(idCurrentFont);
				for (int i = offset; i < length + offset; i++) {
					xlen += charWidth(idCurrentFont, data[i]) + interval;
				}
				x = xAnchor(x, xlen - interval, anchor);
				xlen = 0;
			}
			// drawChar returns each glyph's advance, so xlen accumulates the pen position.
			for (int i = offset; i < length + offset; i++) {
				xlen += drawChar(data[i], x + xlen, y);
			}
		}
	}

	public void drawRect(int xRect, int yRect, int width, int height) {
		if ((fillMode & FILL) != 0) {
			g.setColor(fillColor);
			g.fillRect(xRect, yRect, width, height);
		}
		if ((fillMode & OUTLINE) != 0) {
			g.setColor(lineColor);
			// MIDP drawRect covers width+1 by height+1 pixels, so 1 is taken off each size to
			// outline the same area the fill covers.
			g.drawRect(xRect, yRect, width - 1, height - 1);
		}
	}

	/**
	 * Fills with the line colour and ignores both the fill mode and the fill colour.
	 */
	public void fillRect(int xRect, int yRect, int width, int height) {
		g.setColor(lineColor);
		g.fillRect(xRect, yRect, width, height);
	}

	/**
	 * Draw a rounded rectangle using the current fill mode.
	 * 
	 * @param xRect
	 * @param yRect
	 * @param widthRect
	 * @param heightRect
	 * @param arcWidth
	 * @param arcHeight
	 */
	public void drawRoundRect(int xRect, int yRect, int widthRect,
			int heightRect, int arcWidth, int arcHeight) {
		if ((fillMode & FILL) != 0) {
			g.setColor(fillColor);
			g.fillRoundRect(xRect, yRect, widthRect, heightRect, arcWidth,
					arcHeight);
		}
		if ((fillMode & OUTLINE) != 0) {
			g.setColor(lineColor);
			g.drawRoundRect(xRect, yRect, widthRect - 1, heightRect - 1,
					arcWidth, arcHeight);
		}
	}

	/**
	 * Draw elliptical arc. With both fill and outline modes the radii to the
	 * arc's ends are drawn too.
	 * 
	 * 
	 * @param xRect
	 * @param y
	 * @param width
	 *            of arc
	 * @param height
	 *            of arc
	 * @param startAngle
	 * @param arcAngle
	 */
	public void drawArc(int xRect, int y, int width, int height,
			int startAngle, int arcAngle) {
		if ((fillMode & FILL) != 0) {
			g.setColor(fillColor);
			g.fillArc(xRect, y, width - 1, height - 1, startAngle, arcAngle);
		}
		if ((fillMode & OUTLINE) != 0) {
			g.setColor(lineColor);
			g.drawArc(xRect, y, width - 1, height - 1, startAngle, arcAngle);
		}
		// With both modes set, the sector is closed by lines from the centre to the two ends of
		// the arc.
		if ((fillMode & (FILL | OUTLINE)) == (FILL | OUTLINE)) {
			int aX = width / 2;
			int aY = height / 2;
			int cX = xRect + aX;
			int cY = y + aY;
			// start and end angles in radians
			float startSin = startAngle * ((float) Math.PI / 180);
			float endSin = (startAngle + arcAngle) * ((float) Math.PI / 180);
			// start and end points of the arc
			int startX = cX + (int) (aX * (float) Math.cos(startSin));
			// Screen y grows downward, so the sine term is subtracted. A 20x20 arc at (0, 0) with
			// start angle 0 gives centre (10, 10) and start point (20, 9).
			int startY = cY - (int) (aY * (float) Math.sin(startSin)) - 1;
			int endX = cX + (int) (aX * (float) Math.cos(endSin));
			int endY = cY - (int) (aY * (float) Math.sin(endSin)) - 1;
			g.drawLine(cX, cY, startX, startY);
			g.drawLine(cX, cY, endX, endY);
		}
	}

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		if ((fillMode & FILL) != 0) {
			g.setColor(fillColor);
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
		}
		if ((fillMode & OUTLINE) != 0) {
			g.setColor(lineColor);
			g.drawLine(x1, y1, x2, y2);
			g.drawLine(x2, y2, x3, y3);
			g.drawLine(x1, y1, x3, y3);
		}
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height) {
			// Without an offscreen image there is nothing to read, and the caller's array is left
			// untouched.
			if (img == null)
				rgbData = null;
			else {
				img.getRGB(rgbData, offset, scanlength, x, y, width, height);
			}
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height, boolean processAlpha) {
		g.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public void clipRect(int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void setColor(int c) {
		lineColor = c;
	}

	/**
	 * Bitmap fonts leave the Graphics font as it is, since they are drawn glyph by glyph from an
	 * image.
	 */
	public void setFont(int fontId) {
		idCurrentFont = fontId;
		idCurrentBitmapFont = fontId - systemFonts.length;
		if (idCurrentBitmapFont < 0) {
			g.setFont(systemFonts[fontId]);
		}
	}

	public void setFillColor(int c) {
		fillColor = c;
	}

	public void setFillMode(int fm) {
		fillMode = fm;
	}

	public void translate(int xTranslate, int yTranslate) {
		g.translate(xTranslate, yTranslate);
	}
	/**
	 * For bitmap fonts, each glyph width plus kerning is summed and then one kerning is dropped,
	 * so none follows the last glyph; a length of 0 yields minus the kerning.
	 */
	public static final int charsWidth(int fontID, char[] ch, int offset,
			int length) {
		if (fontID < systemFonts.length) {
			return systemFonts[fontID].charsWidth(ch, offset, length);
		}
		int ret = 0;
		int interval = getKerning(fontID);
		for (int i = offset; i < offset + length; i++) {
			ret += charWidth(fontID, ch[i]) + interval;
		}
		return ret - interval;
	}

	public static final int charWidth(int fontID, char ch) {
		if (fontID < systemFonts.length) {
			return systemFonts[fontID].charWidth(ch);
		}
		// picId is the position of the font's pair in bitmapFontsLinks, whose first byte selects
		// both the glyph table and the description.
		int bFontNumInArr = fontID - systemFonts.length;
		int picId = bFontNumInArr << 1;
		short[] fontInfo = bitmapFonts[bitmapFontsLinks[picId]];
		int idxChar = remapCharacter(fontInfo, ch);
		// A character missing from the font is measured with the description's ABSENCE width.
		return idxChar >= 0 ? fontInfo[idxChar + 2]
				: bitmapFontsDescription[bitmapFontsLinks[picId]
						* NUM_BTMP_FONT_ARGS + IDX_BTMP_ABSENCE];
	}

	public static final int substringWidth(int fontID, String s, int offset,
			int length) {
		if (fontID < systemFonts.length) {
			return systemFonts[fontID].substringWidth(s, offset, length);
		}
		int ret = 0;
		int interval = getKerning(fontID);
		for (int i = offset; i < offset + length; i++) {
			ret += charWidth(fontID, s.charAt(i)) + interval;
		}
		return ret - interval;
	}

	public static final int stringWidth(int fontID, String s) {
		return substringWidth(fontID, s, 0, s.length());
	}

	/**
	 * Find where a line starting at textOffset has to be broken to fit into
	 * width, preferring breaks at spaces.
	 */
	public static final int fit(String text, int textOffset, int fontID,
			int width) {
		int ret = textOffset;
		int len = 0;
		int allLen = 0;
		int textLen = text.length();
		boolean wordExist = false;
		boolean wordSpace = false;
		boolean noVisibleCharYet = true;
		// In a hieroglyphic locale every character counts as a possible break point, not only
		// spaces and control characters.
		boolean hierogliphsLocale = ResourceManager.isHieroglyphicLocale();

		int i;
		for (i = textOffset; i != textLen; i++) {

			char c = text.charAt(i);
			if (c != '\r' && c != '\n') {
				int charWidth = 0;
				int interval = 0;
				// allLen is the running width from textOffset, including each character's kerning.
				if ((fontID - systemFonts.length) >= 0) {
					interval = getKerning(fontID);
				}
				charWidth = charWidth(fontID, c) + interval;
				allLen += charWidth;
				// A space or control character (code up to 0x20) records a possible break: ret
				// moves to it unless a break after an earlier word is already being held.
				if ((c & 0x0000FFFF) <= 0x0020 || hierogliphsLocale) {
					if (!noVisibleCharYet) {
						wordSpace = true;
					}
					if (!wordExist || !wordSpace) {
						ret = i;
					}
					wordExist = true;
				}

				// For a visible character, len remembers where the word after the last break
				// starts, so that i can be rewound when the line overflows.
				if ((c & 0x0000FFFF) > 0x0020) {
					if (wordExist) {
						len = i;
					}
					if (!wordSpace) {
						ret = i;
					}
					// Overflow stops the scan. With no earlier space, ret is the first character
					// that did not fit, so an over-long word is cut mid-word: "abcd" with 10-pixel
					// glyphs and width 25 returns 2.
					if (allLen <= width) {
						wordExist = false;
					} else {
						if (wordSpace) {
							i = len;
						}
						break;
					}
					noVisibleCharYet = false;
				}
			} else {

				// A line break ends the line at the newline's index, unless a space break is
				// already pending.
				if (!wordExist) {
					ret = i;
				}
				break;
			}
		}

		// When all the remaining text fits, the text length is returned. With 10-pixel glyphs and
		// width 35, "ab cd" overflows at 'c' and returns 2, the space, while "ab" returns 2, its
		// length.
		return (i == text.length() && !wordExist) ? i : ret;
	}

	/**
	 * Line height is the system font's height or the bitmap font's row height, plus that font's
	 * leading.
	 */
	public static int getFontHeight(int fontID) {
		if (fontID < systemFonts.length) {
			return systemFonts[fontID].getHeight() + leadingSystemFonts[fontID];
		}
		int bFontNumInArr = fontID - systemFonts.length;
		int bFontNum = bFontNumInArr << 1;
		return bitmapFontsDescription[bitmapFontsLinks[bFontNum]
				* NUM_BTMP_FONT_ARGS + IDX_BTMP_H_ROW]
				+ bitmapFontsDescription[bitmapFontsLinks[bFontNum]
						* NUM_BTMP_FONT_ARGS + IDX_BTMP_LEADING];
	}

	public static final int getFontLeading(int fontID) {
		if (fontID < systemFonts.length) {
			return leadingSystemFonts[fontID];
		}
		int bFontNumInArr = fontID - systemFonts.length;
		int bFontNum = bFontNumInArr << 1;
		return bitmapFontsDescription[bitmapFontsLinks[bFontNum]
				* NUM_BTMP_FONT_ARGS + IDX_BTMP_LEADING];
	}

	public final void setPalette(int palette) {
	}

	public final int getPalette() {
		return idCurPalette;
	}

	/**
	 * Set the multipalette flag.
	 * 
	 * @param enable
	 *            new value of the flag
	 */
	public static final void enableMultipalette(boolean enable) {
		enableMultipalette = enable;
	}

	/**
	 * Decodes without adding to cacheSize and without inserting into the cache, so the caller owns
	 * the returned Image; getImageId maps frame ids to their sheet.
	 */
	public static Image createImage(int id, int idPalette) throws Throwable {
		boolean allowNotOutOfMemory = false;
		Object ret = createImage(getImageId(id), id, idPalette, allowNotOutOfMemory);
		if (ret instanceof short[]) {
			return null;
		}
		return (Image) ret;
	}

	public static final void flush(int id) {
		if (id == 0) {
			return;//try to do nothing
		}
		clearCache(id);
	}

	public static final void flushAll() {
		clearCache(0);
	}

	/**
	 * Only keep 0 removes anything; in that case each resource index loses every cached entry,
	 * whatever its palette.
	 */
	private static final void clearCache(int keep) {
		for(int i = 0; i < images.length;i++){
			deallocate(i, UNUSING_PALETTE, keep);
		}
	}


	/* Internal functions */
	public static int getImageId(int id) {
		// Frame ids yield the resource index stored in their record; whole-image ids are already
		// resource indexes.
		final short idInfo = idsInfo[id];
		return idInfo >= startFrameIds ? frameDatas[(idInfo - startFrameIds)
				* NUM_FRAMES_DATA + IDX_ID_FILE_NAME]
				: idInfo;
	}

	/**
	 * System fonts have no kerning; bitmap fonts read it from their description.
	 */
	public static final int getKerning(int fontId) {
		if ((fontId - systemFonts.length) < 0) {
			return 0;
		}
		int bFontNumInArr = fontId - systemFonts.length;
		int bFontNum = bFontNumInArr << 1;
		return bitmapFontsDescription[bitmapFontsLinks[bFontNum]
				* NUM_BTMP_FONT_ARGS + IDX_BTMP_KERNING];
	}

	/**
	 * Creates a wrapper with no offscreen image. setGraphics must be called before drawing, and
	 * getWidth() and getHeight() need img, so they cannot be used on such an instance.
	 */
	Graphics2D() {
	}

	/**
	 * Besides the target, resets colours, fill mode and palette so that no state from a previous
	 * frame carries over.
	 */
	void setGraphics(Graphics ig) {
		g = ig;

		lineColor = DEF_COLOR;
		fillColor = DEF_FILL;
		fillMode = DEF_OUTLINE;
		idCurPalette = DEF_PALETTE;
	}

	/**
	 * The stream is read in a fixed order: cache limit, image id table, resource table, frame
	 * records, system fonts, bitmap fonts, font links. Every static lookup needs these tables, so
	 * this must run before any other use.
	 */
	static void loadData(DataInputStream is) throws IOException {
		CACHE_SIZE = is.readInt();
		int len = is.readUnsignedShort();
		idsInfo = new short[len];
		for (int i = 0; i < len; i++) {
			idsInfo[i] = is.readShort();
		}
		// The resource count doubles as startFrameIds, because frame records are numbered after
		// the resources; each resource gets an empty list head.
		startFrameIds = len = is.readUnsignedShort();
		images = new Object[len];
		resIndexes = new int[len];
		for (int i = 0; i < len; i++) {
			images[i] = new Object[NUM_CACHE_DATA];
			resIndexes[i] = is.readUnsignedShort();
		}

		len = is.readUnsignedShort();
		frameDatas = new short[len * NUM_FRAMES_DATA];
		for (int i = 0; i < len * NUM_FRAMES_DATA; i++) {
			frameDatas[i] = is.readShort();
		}
		// An empty time list is the two sentinels pointing at each other, with old's AFTER side
		// leading towards the youngest entry.
		young = new Object[NUM_CACHE_DATA];
		old = new Object[NUM_CACHE_DATA];
		old[IDX_CACHE_AFTER_TIME] = young;
		young[IDX_CACHE_BEFORE_TIME] = old;
		dimensions = new short[resIndexes.length << 1];
		len = is.readUnsignedShort();
		systemFonts = new Font[len];
		leadingSystemFonts = new short[len];
		vcenterSystemFonts = new short[len];
		systemFontColor = new int[len];
		for (int i = 0; i < len; i++) {
			// Each system font is three bytes of face, style and size for Font.getFont, then
			// leading, vertical-centre offset and colour.
			final byte face = is.readByte();
            final byte style = is.readByte();
            final byte size = is.readByte();
			systemFonts[i] = Font.getFont(face, style, size);
			leadingSystemFonts[i] = is.readShort();
			vcenterSystemFonts[i] = is.readShort();
			systemFontColor[i] = is.readInt();
		}
		len = is.readUnsignedShort();
		bitmapFonts = new short[len][];
		bitmapFontsDescription = new short[len * NUM_BTMP_FONT_ARGS];
		for (int i = 0; i < len; i++) {
			for (int j = 0; j < NUM_BTMP_FONT_ARGS; j++) {
				bitmapFontsDescription[i * NUM_BTMP_FONT_ARGS + j] = is.readShort();
			}
			bitmapFonts[i] = new short[is.readUnsignedShort()];
			for (int j = 0; j < bitmapFonts[i].length; j++) {
				bitmapFonts[i][j] = is.readShort();
			}
		}
		// A count followed by the raw link bytes, two per bitmap font.
		bitmapFontsLinks = new byte[is.readUnsignedShort()];
		is.readFully(bitmapFontsLinks);
	}

	/**
	 * Forcibly remove image from cache.
	 * 
	 * 
	 * @param id
	 *            image id
	 * @param idPalette
	 *            palette for the image
	 * @param keep
	 *            nothing is removed unless it is 0
	 */
	private static final void deallocate(int id, int idPalette, int keep) {
		if (keep != 0) {
			return;
		}
		Object[] obj;
		// With UNUSING_PALETTE the loop repeats until no entry of the resource remains; with a
		// specific palette, one matching entry is removed.
		do {
			obj = findPicture(id, idPalette);
			if (obj == null) {
				return;
			}
			removeFromIdSeq(obj);
			removeFromTimeSeq(obj);
			cacheReduce(obj);
		} while (obj != null && idPalette == UNUSING_PALETTE);
	}

	/**
	 * Prefetch image reaction.
	 * 
	 * @param resId
	 *            resource image id
	 * @param id
	 *            image id
	 * @param idPalette
	 *            ignored, the default palette is always used
	 */
	private static Object prefetchImage(int resId, int id, int idPalette) {
		// Every entry is cached under DEF_PALETTE, whatever palette was requested.
		idPalette = DEF_PALETTE;

		Object[] obj = findPicture(resId, idPalette);
		Object p = null;

		// A hit moves the entry to the young end of the time list, so it is evicted last.
		if (obj != null && obj[IDX_CACHE_PICTURE] != null) {
			removeFromTimeSeq(obj);
			insertIntoTimeSeq(obj);
		} else {
			try {
				p = createImage(resId, id, idPalette, true);
			} catch (OutOfMemoryError e) {
				boolean end;
				do {
					obj = removeOld();
					end = obj == null;//because the cache is already completely clear
					if (!end) {
						cacheReduce(obj);
					}
					try {
						p = createImage(resId, id, idPalette, true);
					} catch (Throwable t) {
					}
				} while (!end && p == null);// evict until the image fits or the cache is empty
				if (p == null) {
					throw e;
				}
			} catch (Throwable e) {
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				if (e instanceof Error) {
					throw (Error) e;
				}
				throw new RuntimeException(e.toString());
			}
			if (p != null) {
				obj = new Object[NUM_CACHE_DATA];
				obj[IDX_CACHE_PICTURE] = p;
				obj[IDX_CACHE_PALETTE] = new Integer(idPalette);
				// The new entry joins its resource's list and the young end of the time list, then
				// the oldest entries are evicted until the pixel total is within CACHE_SIZE. The
				// new entry goes last; if it alone exceeds the limit, it leaves the cache but is
				// still returned below.
				insertIntoIdSeq((Object[]) images[resId], obj);
				insertIntoTimeSeq(obj);
				while (cacheSize > CACHE_SIZE) {
					Object[] po = removeOld();
					if (po == null) {
						break;
					}
					cacheReduce(po);
				}
			}
		}
		return obj[IDX_CACHE_PICTURE];
	}

	private static Object getImage(int id, int idPalette) {
		Object[] obj = findPicture(id, DEF_PALETTE);
		return obj != null ? obj[IDX_CACHE_PICTURE] : null;
	}

	private static Object createImage(int resId, int id, int idPalette,
			boolean installNewPic) throws Throwable {
		Image pi;
		ResourceManager.isResourcePacked( resIndexes[resId] );
		byte[] data = ResourceManager.getResource(resIndexes[resId]);
		// Cached entries of the same resource are dropped first, so this decode does not leave a
		// duplicate.
		deallocate(id);
		pi = Image.createImage(data, 0, data.length);
		// Records the decoded size at the resource index, where getWidth and drawChar read it.
		dimensions[resId << 1] = (short) pi.getWidth();
		dimensions[resId * 2 + 1] = (short) pi.getHeight();
		if (pi != null && installNewPic) {
			// Cost is counted in pixels: a 240x320 image adds 76800.
			cacheSize += pi.getWidth() * pi.getHeight();
		}
		return pi;
	}

	/**
	 * It search symbol in symbol array.
	 * 
	 * @param fontInfo
	 *            sorted character descriptions, three values per character
	 * @param thisChar
	 *            symbol
	 * @return index of the character's description, or -1
	 */
	private static int remapCharacter(short[] fontInfo, char thisChar) {
		// Binary search over the character triples; l + r >> 1 means (l + r) >> 1, since + binds
		// tighter. Searching D among codes A, B, C, D: mid 1 (B) moves l to 2, mid 2 (C) moves l
		// to 3, and the loop ends with j 9, which matches. An empty table gives j -3 and so -1.
		int l = 0;
		int r = fontInfo.length / 3 - 1;
		int mid = l + r >> 1;
		int j = mid * 3;
		while (l < r && fontInfo[j] != thisChar) {
			if (fontInfo[j] > thisChar) {
				r = mid - 1;
			} else {
				l = mid + 1;
			}
			mid = l + r >> 1;
			j = mid * 3;
		}
		return j < 0 || j >= fontInfo.length || fontInfo[j] != thisChar ? -1
				: j;
	}

	/**
	 * draw bitmap character.
	 * 
	 * 
	 * @return width to advance to the next character
	 * @param letter
	 *            character to draw
	 * @param x
	 *            left
	 * @param y
	 *            up
	 */
	private int drawChar(char letter, int x, int y) {
		int bFontNum = idCurrentBitmapFont << 1;
		short id = bitmapFontsDescription[bitmapFontsLinks[bFontNum]
				* NUM_BTMP_FONT_ARGS + IDX_BTMP_PICID];
		int res = getImageId(id);
		Object p = prefetchImage(res, id, idCurPalette);
		int hFontString = bitmapFontsDescription[bitmapFontsLinks[bFontNum]
				* NUM_BTMP_FONT_ARGS + IDX_BTMP_H_ROW];
		// Vertical start of this font inside the shared image: row height times section number
		// times line count. Row height 10, section 2 and 3 lines give 60.
		int offset = hFontString
				* bitmapFontsLinks[bFontNum + 1]
				* bitmapFontsDescription[bitmapFontsLinks[bFontNum]
						* NUM_BTMP_FONT_ARGS + IDX_BTMP_NUM_LINES];
		short[] fontInfo = bitmapFonts[bitmapFontsLinks[bFontNum]];
		int interval = getKerning(idCurrentFont);
		int totalFontWidth = dimensions[res << 1];
		int idxChar = remapCharacter(fontInfo, letter);
		if (-1 != idxChar) {
			int total = fontInfo[idxChar + 2];
			// row of the glyph inside the font image
			int wToDraw = fontInfo[idxChar + 1] / totalFontWidth;
			g.drawRegion((Image) p, 
			wToDraw == 0 ? fontInfo[idxChar + 1]
					: fontInfo[idxChar + 1] % totalFontWidth, offset
					+ wToDraw * hFontString, total, hFontString,
					0, x, y, 0);
			// The advance adds kerning after the glyph; a missing glyph draws nothing and advances
			// by the ABSENCE width plus kerning.
			total += interval;
			return total;
		}
		return interval
				+ bitmapFontsDescription[bitmapFontsLinks[bFontNum]
						* NUM_BTMP_FONT_ARGS + IDX_BTMP_ABSENCE];
	}

	/**
	 * draw bitmap string.
	 * 
	 * @param data
	 *            text
	 * @param offset
	 *            from start of the text
	 * @param length
	 *            of substring
	 * @param x
	 *            left
	 * @param y
	 *            up
	 * @param anchor
	 */
	private void drawBitmapString(String data, int offset, int length, int x,
			int y, int anchor) {
		int xlen = 0;
		// Left-anchored text starts at x; otherwise x is shifted by the substring width, which
		// excludes the trailing kerning.
		if ((anchor & Graphics.LEFT) != Graphics.LEFT) {
			x = xAnchor(x, substringWidth(idCurrentFont, data, offset, length),
					anchor);
		}
		for (int i = offset; i < length + offset; i++) {
			xlen += drawChar(data.charAt(i), x + xlen, y);
		}
	}

	/**
	 * Only one clip is saved, so a second pushClip before popClip overwrites the first; popClip
	 * restores the saved rectangle.
	 */
	final void pushClip(int x, int y, int w, int h) {
		xClip = getClipX();
		yClip = getClipY();
		wClip = getClipWidth();
		hClip = getClipHeight();
		setClip(x, y, w, h);
	}

	final void popClip() {
		setClip(xClip, yClip, wClip, hClip);
	}

	/**
	 * RIGHT takes precedence over HCENTER; otherwise x is the left edge. With x 100 and width 30,
	 * RIGHT gives 70 and HCENTER gives 85.
	 */
	private static int xAnchor(int x, int width, int anchor) {
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			return x - width;
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			return x - width / 2;
		} else {
			return x;
		}
	}

	/**
	 * BOTTOM is checked first; VCENTER or VCENTER_EX centres on half the height, and anything else
	 * leaves y as the top.
	 */
	private final static int yAnchor(int y, int height, int anchor) {
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			return y - height;
		} else if (((anchor & Graphics.VCENTER) != Graphics.VCENTER) && ((anchor & VCENTER_EX) != VCENTER_EX)) {
			return y;
		} else { // VCENTER or VCENTER_EX
			return y - height / 2;
		}
	}

	private static final int yAnchorString(int y, int anchor, int idFont) {
		int yNew;
		// VCENTER_EX uses a per-font offset from the loaded font data instead of half the line
		// height.
		if ((anchor & VCENTER_EX) == VCENTER_EX) {
			if (idFont < systemFonts.length) {
				yNew = y - vcenterSystemFonts[idFont];
			} else {
				yNew = y
						- bitmapFontsDescription[bitmapFontsLinks[(idFont - systemFonts.length) * 2]
								* NUM_BTMP_FONT_ARGS + IDX_BTMP_VCENTER];
			}
		} else {
			// Other anchors are applied against the full line height, leading included.
			yNew = yAnchor(y, getFontHeight(idFont), anchor);
		}
		return yNew;
	}

	/**
	 * Insert into the time list as the youngest entry.
	 * 
	 * 
	 * @param obj_
	 *            entry to add
	 */
	private static final void insertIntoTimeSeq(Object[] obj_) {
		// Links the entry just before the young sentinel, so walking AFTER from old runs from
		// oldest to youngest.
		if (obj_ == null) {
			return;
		}
		Object[] next = (Object[]) young[IDX_CACHE_BEFORE_TIME];
		obj_[IDX_CACHE_BEFORE_TIME] = next;
		next[IDX_CACHE_AFTER_TIME] = obj_;
		young[IDX_CACHE_BEFORE_TIME] = obj_;
		obj_[IDX_CACHE_AFTER_TIME] = young;
	}

	/**
	 * Remove from time list.
	 * 
	 * 
	 * @param obj_
	 *            entry to remove
	 */
	private static final void removeFromTimeSeq(Object[] obj_) {
		if (obj_ == null) {
			return;
		}
		// The entry's own links are left as they were; each caller either re-links the entry or
		// discards it.
		Object[] younger = (Object[]) obj_[IDX_CACHE_AFTER_TIME];
		Object[] older = (Object[]) obj_[IDX_CACHE_BEFORE_TIME];
		younger[IDX_CACHE_BEFORE_TIME] = older;
		older[IDX_CACHE_AFTER_TIME] = younger;
	}

	/**
	 * Insert into the list of cached versions of one resource.
	 * 
	 * @param array
	 *            head of the resource's list
	 * @param obj_
	 *            entry to add
	 */
	private static final void insertIntoIdSeq(Object[] array, Object[] obj_) {
		// Pushes the entry at the front, right after the resource's head; the head becomes its
		// PREV, so a later removal always has a predecessor.
		if (obj_ == null) {
			return;
		}
		Object[] prevs = null;
		if (null == array[IDX_CACHE_NEXT_ID]) {
			prevs = null;
		} else {

			prevs = (Object[]) array[IDX_CACHE_NEXT_ID];
		}
		obj_[IDX_CACHE_NEXT_ID] = prevs;
		if (prevs != null) {
			prevs[IDX_CACHE_PREV_ID] = obj_;
		}
		array[IDX_CACHE_NEXT_ID] = obj_;
		obj_[IDX_CACHE_PREV_ID] = array;
	}

	/**
	 * Remove from the list of cached versions of one resource.
	 * 
	 * 
	 * @param obj_
	 *            entry to remove
	 */
	private static final void removeFromIdSeq(Object[] obj_) {
		if (obj_ == null) {
			return;
		}
		Object[] next = null;
		if (null == obj_[IDX_CACHE_NEXT_ID]) {
			next = null;
		} else {

			next = (Object[]) obj_[IDX_CACHE_NEXT_ID];
		}
		// prev is never null for a linked entry, because the head precedes the first entry.
		Object[] prev = (Object[]) obj_[IDX_CACHE_PREV_ID];
		if (next != null) {
			next[IDX_CACHE_PREV_ID] = prev;
		}
		prev[IDX_CACHE_NEXT_ID] = next;
	}

	/**
	 * Remove the oldest item from the cache lists.
	 * 
	 * 
	 * @return the removed item
	 */

	private static final Object[] removeOld() {
		
		// The entry after old is the least recently used; reaching young means the list is empty.
		// Callers adjust cacheSize themselves.
		Object root = old[IDX_CACHE_AFTER_TIME];
		if (root == null || root == young) {
			return null;
		}
		Object[] obj = (Object[]) root;
		removeFromTimeSeq(obj);
		removeFromIdSeq(obj);
		return obj;
	}

	/**
	 * Search the cached entry of a resource for a palette; UNUSING_PALETTE
	 * matches any palette.
	 * 
	 * @param firstOrNull
	 *            resource image id
	 * @param idPalette
	 * @return the matching entry, or null
	 */
	private static final Object[] findPicture(int firstOrNull,
			int idPalette) {
		// The walk starts at the head, whose null palette never matches; UNUSING_PALETTE matches
		// the first real entry.
		Object[] pointerFirst = (Object[]) images[firstOrNull];
		if (pointerFirst[IDX_CACHE_NEXT_ID] != null) {
			Object[] obj = pointerFirst;
			while (obj != null) {
				Object o = obj[IDX_CACHE_PALETTE];
				if (o != null && (((Integer) o).intValue() == idPalette || idPalette == UNUSING_PALETTE)) {
					return obj;
				}
				obj = (Object[]) obj[IDX_CACHE_NEXT_ID];
			}
		}
		return null;
	}

	/**
	 * Shrink the cache by the size of the given image.
	 * 
	 * @param obj
	 *            cache entry
	 */
	private static final void cacheReduce(Object[] obj) {
		// Subtracts the same width times height that createImage added when the picture was
		// cached.
		final Image i = (Image) obj[IDX_CACHE_PICTURE];
		cacheSize -= (i.getWidth() * i.getHeight());
	}

	/**
	 * Returns the palette of any cached entry, or DEF_PALETTE, and always prefetches the image, so
	 * size lookups that call it find dimensions filled.
	 */
	private static final int getPaletteID(int id) {
		int idPalette = DEF_PALETTE;
		Object[] obj = findPicture(getImageId(id), UNUSING_PALETTE);
		if (obj != null) {
			idPalette = ((Integer) obj[IDX_CACHE_PALETTE]).intValue();
		}
		prefetch(id, idPalette);
		return idPalette;
	}

	/**
	 * Measures with the current font, so the result is meaningful only while a bitmap font is set.
	 * Unlike substringWidth, it adds nothing for missing glyphs and keeps the kerning after the
	 * last glyph: widths 5 and 6 with kerning 1 give 13.
	 */
	public static int getBitmapLength(String data) {
		int length = 0;
		int dataSize = data.length();
		for (int i = 0; i < dataSize; i++) {
			char thisChar = data.charAt(i);
			int bFontNum = idCurrentBitmapFont << 1;
			short[] fontInfo = bitmapFonts[bitmapFontsLinks[bFontNum]];
			int interval = getKerning(idCurrentFont);
			int idxChar = remapCharacter(fontInfo, thisChar);
			if (-1 != idxChar) {
				length += fontInfo[idxChar + 2] + interval;
			}
		}
		return length;
	}
}
