/*
 * Two shared constant 3-vectors: an offset and a uniform scale of 4.
 */
package unnamed;

public final class Vectors
{
	public final static float[] offsetVector =
	{
		-1.5F, 0.0F, -8.2F
	};
	public final static float[] scaleVector =
	{
		4.0F, 4.0F, 4.0F
	};
}
