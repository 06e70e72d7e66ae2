/*
 * Debug views of an M3G scene graph. dumpGraph and drawGraph run only while their static flag is
 * set; each makes a fresh instance holding either a visitor or a painter and walks the tree
 * depth-first through traverse, which calls enter, then onChild before each child, then leave. The
 * painter lays nodes out as nested boxes: each group level halves the height and splits the width
 * among its children, and leave undoes those changes. The first scene passed to drawGraph becomes
 * rootNode, drawn in red with its details as text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;

public final class SceneDebugOverlay 
{
	/**
	 * Passed as is_culled to every callback; when true, both visitors here return at once and do
	 * nothing.
	 */
	public static boolean cullHidden = false;
	
	private GraphNodePainter painter = null;
	private NodeVisitor visitor = null;
	
	private static int sceneIndex;
	private static Object3D rootNode;
	
	// debug mode control
	public static boolean dumpEnabled = false;
	public static boolean drawEnabled = false;


	//-----------------------------------------------------------------------------------------------
	public static final void dumpGraph(Object3D sceneNode)
	{
		if (dumpEnabled)
		{
			SceneDebugOverlay d = new SceneDebugOverlay();
			d.initVisitor();
			d.traverseScene(sceneNode);
		}
	}
		
	//-----------------------------------------------------------------------------------------------
	public static final void drawGraph(Object3D sceneNode,Graphics g,int w,int h)
	{
		if (drawEnabled)
		{
			// Set only once, so later calls keep highlighting the first scene's root even if a
			// different scene is drawn.
			if (rootNode == null) rootNode = sceneNode;
			SceneDebugOverlay d = new SceneDebugOverlay();
			d.setupPainter(g,w,h);
			d.traverseScene(sceneNode);
		}
	}
	
	//-----------------------------------------------------------------------------------------------
	private void initVisitor()
	{
		// Tracks nesting depth in steps of two, rising on enter and falling on leave, so it is
		// back at 0 after a full walk.
		visitor = new NodeVisitor()
		{
			{
				new String("                                                                ");
			}
			private int depth = 0;
			
			public final void enter(Object3D node,boolean is_culled)
			{
				if (is_culled) return;
				
				depth += 2;
			}
			
			public final void leave(Object3D node,boolean is_culled)
			{
				if (is_culled) return;
				
				depth -= 2;
			}
			
			public final void onChild(int index,boolean is_culled)
			{
				if (is_culled) return;
			}
		};
	}
	
	//-----------------------------------------------------------------------------------------------
	private void setupPainter(Graphics g,int screen_width,int screen_height)
	{
		// begin resets the node count, and setBounds makes the whole screen the root's box.
		painter = new GraphNodePainter();
		painter.begin(g);
		painter.setBounds(0,0,screen_width,screen_height);
	}
	
	//-----------------------------------------------------------------------------------------------
	private void traverseScene(Object3D sceneNode)
	{
		// dumpGraph sets only the visitor and drawGraph only the painter, so each call runs a
		// single walk.
		if (visitor != null)
		{
		    traverse(sceneNode,visitor);
		}
		
		if (painter != null)
		{
			traverse(sceneNode,painter);
		}
	}
	
	//-----------------------------------------------------------------------------------------------
	public static final void traverse(Object3D node, SceneDebugOverlay.NodeVisitor visitor)
	{
		// Recursion depth equals tree depth; a group's subtree is finished before its next sibling
		// starts.
		visitor.enter(node,cullHidden);
		
		if (node instanceof Group)
		{
			int childCount = ((Group) node).getChildCount();
			for (int i=0; i<childCount; i++)
			{
				visitor.onChild(i, cullHidden);
				SceneDebugOverlay.traverse(((Group)node).getChild(i), visitor);
			}
		}
		
		visitor.leave(node,cullHidden);
	}
	
	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	public class NodeVisitor
	{	
		/**
		 * called before traverse() walks into the child with the given index
		 * 
		 * @param i index of the child
		 * @param is_culled the global cullHidden flag
		 */
		public void onChild(int i, boolean is_culled)
		{}
		
		/**
		 * enter the given node - called before traverse() walks into node's children
		 * 
		 * @param node the node being visited
		 * @param is_culled the global cullHidden flag
		 */
		public void enter(Object3D node, boolean is_culled)
		{}
		
		/**
		 * leave the given node - called after traverse() walks into node's children
		 * 
		 * @param node the node being visited
		 * @param is_culled the global cullHidden flag
		 */
		public void leave(Object3D node, boolean is_culled)
		{}
	}
	
	//-----------------------------------------------------------------------------------------------
	public final class GraphNodePainter extends NodeVisitor
	{
		private float x; // bounding x
		private float y; // bounding y
		/**
		 * These defaults apply only when setBounds is not called; setupPainter always calls it.
		 */
		private float width = 200; // bounding width
		private float height = 300; // bounding height
		private int count;
		
		public String nodeType = new String();
		public String idText = new String();
		public String childText = new String();
		public String flagText = new String();
		public String posText = new String();
		
	    private Graphics g;
	
		public final void begin(Graphics g)
		{
		    this.g = g;
		    count = 0;
		}

		/**
		 * Example with bounds 0,0,240,320 and a root group of two children: the root is drawn at
		 * height 160, y moves to 160 and width becomes 120, so the children sit side by side below
		 * it.
		 */
		public final void enter(Object3D node, boolean is_culled)
		{
			if (is_culled) return;
			if (node instanceof Group && ((Group)node).getChildCount() > 0)
			{
				height /= 2;
				drawNode(node);
				y += height;
				width /= ((Group)node).getChildCount();
			}
			else
				drawNode(node);
			count++;
		}
		
		/**
		 * Undoes enter's changes in reverse order. Continuing the example, x goes back by
		 * 120*(2-1) to 0, width returns to 240, y to 0 and height to 320, ready for the next
		 * sibling.
		 */
		public final void leave(Object3D node, boolean is_culled)
		{
			if (is_culled) return;
			if (node instanceof Group && ((Group)node).getChildCount() > 0)
			{
				int childCount = ((Group)node).getChildCount();
				x -= width * (childCount - 1);
				width *= childCount;
				y -= height;
				height *= 2;
			}
		}
		
		public final void onChild(int i, boolean is_culled)
		{
			if (is_culled) return;
			// The first child starts at the parent's x; each later child moves one child-width to
			// the right, which leave later takes back.
			if (i > 0) x += width;
		}

		public final void setBounds(int x, int y, int width, int height)
		{
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		// draws the node's box; the root node is highlighted and its details are printed
		private void drawNode(Object3D node)
		{	
			if (SceneDebugOverlay.getRootNode().equals(node))
			{
				g.setColor(0xFF0000);
				// A 1 px inset on each side leaves a visible gap between neighbouring boxes.
				g.fillRect((int)x + 1, (int)y + 1, (int)width - 2, (int)height - 2);
				
				nodeType = "unknown class";
				childText = "";
				idText = "-1";
				flagText = "";
				
				if (node instanceof Group) {nodeType = "Group"; childText = ((Group)node).getChildCount() + " children";};
				if (node instanceof Mesh) nodeType = "Mesh";
				if (node instanceof Sprite3D) nodeType = "Sprite3D";
				
				idText = "id=" + node.getUserID();
			     
				if (!((Node)node).isRenderingEnabled())
					flagText = "X";
				
				float posVec[] = new float[4];
				((Node)node).getTranslation(posVec);
				
				posText = "pos " + posVec[0] + " " +  posVec[1] + " " +  posVec[2];
	
				g.setColor(0x000000);
				// The root's details print at the top-left in rows 20 px apart.
				g.drawString(SceneDebugOverlay.getSceneIndex() + "." + nodeType, 5, 0, 0);
				g.drawString(idText, 5, 20, 0);
				g.drawString(childText, 5, 40, 0);
				g.drawString(flagText, 5, 60, 0);
				g.drawString(posText, 5, 80, 0);
			}
			else
			{
				// Nodes with rendering turned off are drawn grey and the rest white.
				if (((Node)node).isRenderingEnabled())
					g.setColor(0xFFFFFF);
				else
					g.setColor(0x555555);
				
				g.fillRect((int)x + 1, (int)y + 1, (int)width - 2, (int)height - 2);
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	public static final Object3D getRootNode()
	{
		// Stays null until drawGraph first runs with drawEnabled set.
		return rootNode;
	}
	
	//---------------------------------------------------------------------------------------------------
	public static final int getSceneIndex()
	{
		return sceneIndex;
	}
}
