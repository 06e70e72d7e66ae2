/*
 * Binds a fixed list of scene nodes to names and copies per-frame translation and orientation onto
 * them. applyTransforms asks the TransformSource for each index and name at the given frame, and
 * writes a value to the node only when the source returns true; missing nodes are skipped.
 */
package unnamed;

import javax.microedition.m3g.Node;

public class NodeTransformBinder
{
	private String[] names;
	private Node[] nodes;
	private int count;

    static
    {
        new String();
    }

    public NodeTransformBinder(Node[] nodesIn, String[] namesIn, int countIn)
	{
		count = countIn;
		nodes = new Node[count];
		names = new String[count];
		for (int i=0; i<countIn; i++)
		{
			nodes[i] = nodesIn[i];
			names[i] = namesIn[i];
		}
	}

    public final void applyTransforms(TransformSource source, int frame)
	{
		// Taking the minimum keeps the index within both this binder's arrays and the source's
		// size.
		int loopCount = Math.min(count, source.size);
		int j = loopCount;
		while(--j >= 0)
		{
			Node node = nodes[j];
			
			// if there is no node then skip this
			if (node == null) continue;
			
			// A new buffer for each node, so a value left from a previous node cannot be applied.
			float transA[] = new float[4];
			if (source.getTranslation(j, names[j], frame, transA))
				nodes[j].setTranslation( transA[0], transA[1], transA[2] );

			float rotA[] = new float[4];
			if (source.getOrientation(j, names[j], frame, rotA))
			{
				// a rotation with a zero axis and a non-zero angle is not applied
				if (rotA[1] == 0 && rotA[2]== 0 && rotA[3] == 0 && rotA[0] != 0)
				{
					String message = names[j] +" "+ ((int)rotA[0]) +","+rotA[1]+","+rotA[2]+","+rotA[3];
					// Skips straight to the next node, leaving this node's orientation as it was.
					continue;
				}
				else
					nodes[j].setOrientation(rotA[0],rotA[1],rotA[2],rotA[3]);
			}
		}
	}
}
