/*
 * Collects per-section timings, moves the active M3G camera from keypad input and draws timings
 * and a heap map on screen. beginSection and endSection bracket a piece of work, and stopSection
 * folds the elapsed time into a named ProfileEntry in entries. paintProfile reads those entries,
 * the chunks list and the free-memory baseline set by resetMemoryStats. Offsets changed by
 * handleKeys reach the camera through updateCamera, and only while cameraSet is true.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.World;

public final class Profiler {

	private static int keyCode = -1;

	private static boolean translateMode = true;
	private static Camera camera;
	private static float cameraX, rotationX;
	private static float cameraY, rotationY;
	private static float cameraZ, rotationZ;

	private static ProfileEntry currentEntry;
	private static boolean profilingEnabled = false;
	public static Vector entries = new Vector();
	private static boolean cameraSet = false;

	public static boolean disabled = false;
	private static Vector chunks = new Vector();
	private static int chunkIndex;
	private static int baseFreeMemory;

	/**
	 * Collects garbage first so the baseline is not lowered by dead objects. paintProfile treats
	 * the memory in use at this point as the baseline.
	 */
	public static final void resetMemoryStats() {
		System.gc();
		chunks.removeAllElements();
		baseFreeMemory = (int)Runtime.getRuntime().freeMemory();
	}

	public static final void updateCamera(World world) {
		if (!cameraSet)
			return;
		if (world == null)
			return;
		Camera temp = world.getActiveCamera();
		if (temp == null)
			return;
		// When a new camera becomes active, its current translation is read first, so key steps
		// continue from where that camera stood rather than jumping to the old offsets.
		if (!temp.equals(camera)) {
			camera = temp;
			readCameraPosition();
		}
		temp.getParent().setTranslation(cameraX, cameraY, cameraZ);
	}

	public static final void readCameraPosition() {
		if (!cameraSet)
			return;
		float[] t = new float[4];
		camera.getParent().getTranslation(t);
		cameraX = t[0];
		cameraY = t[1];
		cameraZ = t[2];
	}

	public static final void handleKeys() {
		if (disabled)
			return;

		if (keyCode == -1)
			return;
		// Keys 4/6, 2/8 and 0/5 step X, Y and Z. Positions move by 0.1 per call and rotations by
		// 1.
		if (translateMode) {
			switch (keyCode) {
			case Canvas.KEY_NUM0:
				cameraZ += 0.1f;
				break;
			case Canvas.KEY_NUM2:
				cameraY += 0.1f;
				break;
			case Canvas.KEY_NUM4:
				cameraX -= 0.1f;
				break;
			case Canvas.KEY_NUM5:
				cameraZ -= 0.1f;
				break;
			case Canvas.KEY_NUM6:
				cameraX += 0.1f;
				break;
			case Canvas.KEY_NUM8:
				cameraY -= 0.1f;
				break;
			}
		} else {
			switch (keyCode) {
			case Canvas.KEY_NUM0:
				rotationZ += 1;
				break;
			case Canvas.KEY_NUM2:
				rotationY += 1;
				break;
			case Canvas.KEY_NUM4:
				rotationX -= 1;
				break;
			case Canvas.KEY_NUM5:
				rotationZ -= 1;
				break;
			case Canvas.KEY_NUM6:
				rotationX += 1;
				break;
			case Canvas.KEY_NUM8:
				rotationY -= 1;
				break;
			}
		}
	}

	public static final void paintProfile(Painter painter) {
		Graphics graphics = painter.graphics;
		beginSection("paintProfiling");
		ProfileEntry entry;
		graphics.setColor(-1);
		int total = 0;
		for (int i = 0; i < entries.size(); i++) {
			entry = (ProfileEntry)entries.elementAt(i);
			// Rows are 15 pixels tall and are drawn red when the entry's average exceeds 5 ms.
			if (entry.average > 5)
				graphics.setColor(-65536);
			else
				graphics.setColor(-1);
			total += entry.average * entry.calls;
			graphics.drawString(
					entry.calls + " " + entry.name + ": " + (entry.average * entry.calls) + "ms " + entry.count,
					0,
					i * 15,
					0);
		}
		System.gc();
		graphics.drawString("total=" + total + "ms", 0, entries.size() * 15, 0);
		int free = (int)Runtime.getRuntime().freeMemory();
		int all = (int)Runtime.getRuntime().totalMemory();
		int y0 = entries.size() * 15 + 15;
		graphics.drawString("all " + all, 0, y0, 0);
		graphics.drawString("free " + free, 0, y0 + 15, 0);
		y0 += 30;
		graphics.setColor(-65536);
		int counter = 0;
		int next = 0;
		if (chunks.size() > 0) {
			MemoryChunk chunk = (MemoryChunk)chunks.elementAt(0);
			// next is the KB index where the first chunk ends: the heap in use at the baseline
			// plus the chunk size, where data[2] counts 128 KB units and data[3] single KB. With
			// 300 KB used and data 1, 10, next is 300 + 138 = 438.
			next = (all - baseFreeMemory) / 1024 + chunk.data[2] * 128 + chunk.data[3];
		}
		// One 2 by 2 cell per KB, 50 cells per row. Cells are red up to the baseline, grey beyond
		// it and cyan at each chunk end. Cells past the heap now in use are white, which wins
		// because that test comes last.
		for (int i = 0; i < all / 1024; i++) {

			if (i > (all - baseFreeMemory) / 1024) {
				graphics.setColor(0xaaaaaa);
				if (i == next) {
					graphics.setColor(0xffff);
					if (counter < chunks.size() - 1) {
						counter++;
						MemoryChunk chunk = (MemoryChunk)chunks.elementAt(counter);
						next += chunk.data[2] * 128 + chunk.data[3];
					}
				}
			}
			if (i > (all - free) / 1024) {
				graphics.setColor(0xffffff);
			}
			// each row of the memory map holds 50 blocks of 1 KB
			if (i % 50 == 0)
				y0 += 2;
			graphics.fillRect((i % 50) * 2 + 2, y0, 2, 2);
		}
		for (int i = 0; i < chunks.size(); i++) {
			MemoryChunk chunk = (MemoryChunk)chunks.elementAt(i);
			graphics.drawString(
					"chunk " + i + "/" + chunks.size() + " " + chunk.data[0] + " "
							+ (chunk.data[2] * 128 + chunk.data[3]) + "kb ",
					0,
					y0 + 5 + 12 * i,
					0);
		}
		endSection();
	}

	/**
	 * Runs only when detailed equals profilingEnabled, so the plain begin and end pair works while
	 * profilingEnabled is false. Only one section is pending at a time, and starting another
	 * replaces it.
	 */
	public static final void startSection(String name, boolean detailed) {
		if (profilingEnabled != detailed)
			return;
		currentEntry = new ProfileEntry();
		currentEntry.time = (int)System.currentTimeMillis();
		currentEntry.name = new String(name);
		currentEntry.calls = 1;
	}

	private static final int AVERAGE = 10;

	public static final void stopSection(boolean detailed) {
		if (profilingEnabled != detailed)
			return;
		if (currentEntry == null)
			return;
		currentEntry.time = ((int)System.currentTimeMillis() - currentEntry.time);
		ProfileEntry temp;
		boolean found = false;
		boolean average = false;
		for (int i = 0; i < entries.size(); i++) {
			temp = (ProfileEntry)entries.elementAt(i);
			if (temp.name.equals(currentEntry.name)) {
				found = true;
				temp.time += currentEntry.time;
				temp.count++;
				if (temp.count == Profiler.AVERAGE)
					average = true;
			}
		}
		// Once any entry reaches 10 samples, each entry's average becomes time / count in whole
		// ms; for example, 73 ms over 10 samples gives 7. Entries with no samples in the window
		// are removed, and i steps back so that the element shifted into the freed slot is not
		// skipped.
		if (average) {
			for (int i = 0; i < entries.size(); i++) {
				temp = (ProfileEntry)entries.elementAt(i);
				if (temp.count > 0) {
					temp.average = temp.time / temp.count;
					temp.time = 0;
					temp.count = 0;
				} else {
					entries.removeElement(temp);
					i--;
				}
			}
		}
		if (!found)
			entries.addElement(currentEntry);
		currentEntry = null;
	}

	public static final void beginSection(String name) {
		if (!disabled)
			startSection(name, false);
	}

	public static final void endSection() {
		if (!disabled)
			stopSection(false);
	}

	public static final int setChunkIndex(int index) {
		chunkIndex = index;
		return chunkIndex;
	}

	public static final int getChunkIndex() {
		return chunkIndex;
	}

	public static final Vector getChunks() {
		return chunks;
	}

}
