/*
 * Plain record of an indexed, named frame range and its repeat count.
 */
package unnamed;

public final class FrameInfo {

	public int index;
	public String name = new String();
	public int startFrame;
	public int endFrame;
	public int repeatCount;

}
