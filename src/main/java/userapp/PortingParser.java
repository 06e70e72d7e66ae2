/*
 * Walks an M3G scene graph depth first and hands each object to a callback: one tracks indentation
 * depth for logging, the other paints the tree as nested rectangles on a Graphics. printObjectTree
 * and drawObjectTree act only when PARSE or PAINT_TREE is set, and each builds a fresh parser
 * holding a single callback. A static selection (selectedObj, plus selected, its index among its
 * siblings) persists across calls and is moved by the select methods. drawObjectTree seeds that
 * selection with the root on first paint, and the paint callback highlights and describes it.
 */
package userapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;

/**
 * Code to parse the scene graph for debugging.
 * This class walks the scene graph and can paint an in application
 * version of it.
 */
class PortingParser {

   /**
    * Handles the way the tree is processed. Two main implementations are
    * logging and creating a visible graph in the applications graphics
    * output.
    */
   private class ParserCallBack {
      /**
       * parseObject calls processObject before the children, processChildCount once per Group,
       * processChildIndex before each child and postProcessObject after all children, so
       * subclasses override only the hooks they need.
       */
      public void processObject(Object3D d,boolean reftree){}
      public void postProcessObject(Object3D d,boolean reftree){}
      public void processChildCount(int c,boolean reftree){}
      public void processChildIndex(int i,boolean reftree){}
   }

   /**
    * Passed as reftree to every hook; both callbacks return at once when it is true, so they
    * change nothing during such a walk.
    */
   static boolean referenceWalk = false;

   private PaintTreeCallBack paintCallBack = null;

   private LogGraphCallBack logCallBack = null;

   /**
    * Index of selectedObj within its parent's children; every select method updates it together
    * with selectedObj so sibling moves start from the right place.
    */
   private static int selected = 0;
   private static Object3D selectedObj = null;
   
   public static boolean PARSE = false;
   public static boolean PAINT_TREE = false;
   
   /**
    * Will parse the tree with the log callback, if PARSE is set.
    */
   public static void printObjectTree(Object3D obj){
      if(PARSE){
         PortingParser p = new PortingParser();
         p.createLogGraphCallBack();
         p.parseObject(obj);
      }
   }
   
   /**
    * Will parse the tree with the paint callback, if PAINT_TREE is set.
    */
   public static void drawObjectTree(Object3D obj,Graphics g,int w,int h){
      if(PAINT_TREE){
         // The first paint selects the root, which draw relies on because it calls
         // selectedObj.equals.
         if ( selectedObj == null ) {
            selectedObj = obj;
         }
         PortingParser p = new PortingParser();
         p.createPaintTreeCallBack(g, w, h);
         p.parseObject(obj);
      }
   }

   /**
    * Toggles rendering of the selected object.
    */
   public static void hide(){
      if ( selectedObj != null ) {
         ((Node)selectedObj).setRenderingEnable
         (!((Node)selectedObj).isRenderingEnabled());
      }
   }

   /**
    * Moves the selection up one level and recomputes selected by scanning the grandparent's
    * children; if the parent is child 2 of the grandparent the loop stops at 2, and with no
    * grandparent selected stays 0.
    */
   public static void selectParent(){
      if ( selectedObj != null ) {
         if ( ((Node) selectedObj).getParent() != null) {
            selectedObj = ((Node) selectedObj).getParent();
            selected = 0;
            Node gp = ((Node) selectedObj).getParent();
            while ( gp != null && ((Group) gp).getChild(selected) != selectedObj ) {
               selected++;
            }
         }
      }
   }

   /**
    * Call this method with keys when you need to establish what
    * objects are what.
    */
   public static void selectFirstChild(){
      if(selectedObj!=null && selectedObj instanceof Group){
         if (((Group) selectedObj).getChildCount()>0
         && ((Group)selectedObj).getChild(0) != null ){
            selected = 0;
            selectedObj = ((Group)selectedObj).getChild(0);
         }
      }
   }

   /**
    * Call this method with keys when you need to establish what
    * objects are what.
    */
   public static void selectNextBrother(){
      // Advances only if a later sibling exists: with 3 children and selected 1, 3 > 2 holds and
      // the selection moves to index 2.
      if(selectedObj!=null
      && ((Node)selectedObj).getParent()!=null
      && ((Group)(((Node)selectedObj).getParent())).getChildCount()>selected+1){
         selected++;
         selectedObj = ((Group)(((Node)selectedObj).getParent()))
         .getChild(selected);
      }
   }

   /**
    * Call this method with keys when you need to establish what
    * objects are what.
    */
   public static void selectPredBrother(){
      // Stops at the first child, since selected must be above 0 to step back.
      if(selectedObj!=null
      && ((Node)selectedObj).getParent()!=null
      && selected>0){
         selected--;
         selectedObj = ((Group)(((Node)selectedObj).getParent()))
         .getChild(selected);
      }
   }

   /**
    * Returns the currently selected object.
    */
   public static Object3D getSelectedObject() {
      return selectedObj;
   }

   private void createLogGraphCallBack(){
      logCallBack = new LogGraphCallBack();
   }

   private void createPaintTreeCallBack(Graphics g,int w,int h){
      paintCallBack = new PaintTreeCallBack();
      paintCallBack.setGraphics(g);
      paintCallBack.setBounds(0, 0, w, h);
   }

// =============================================================================
//                               Tree CallBack Parser.
// =============================================================================

   private void parseObject(Object3D in){
      // Runs every callback this parser has created; the static entry points create only one each.
      if(logCallBack!=null) parseObject(in, logCallBack);
      if(paintCallBack!=null) parseObject(in, paintCallBack);
   }

   /**
    * Recurses once per child, so stack depth equals tree depth.
    */
   public static void parseObject(Object3D in, ParserCallBack cb){
      cb.processObject(in,referenceWalk);
      if(in instanceof Group){
         int c = ((Group)in).getChildCount();
         cb.processChildCount(c,referenceWalk);
         for(int i=0;i<c;i++){
            cb.processChildIndex(i,referenceWalk);
            parseObject(((Group)in).getChild(i),cb);
         }
      }
      cb.postProcessObject(in,referenceWalk);
   }

// =============================================================================
//                       LogGraphCallBack (Tracks Tree Depth)
// =============================================================================

   public class LogGraphCallBack extends ParserCallBack {

      private String spaces = new String
         ("                                                                ");
      private int currentOffset = 0;

      public LogGraphCallBack(){}

      public void processObject(Object3D in,boolean reftree){
         if(reftree) return;
         // Each level adds 2 and postProcessObject removes it, so the offset returns to 0 after a
         // full walk.
         currentOffset += 2;
      }

      public void postProcessObject(Object3D in,boolean reftree){
         if(reftree) return;
         currentOffset -= 2;
      }

      public void processChildCount(int i,boolean reftree){
         if(reftree) return;
      }

      public void processChildIndex(int i,boolean reftree){
         if(reftree) return;
      }

      /**
       * Returns currentOffset spaces, e.g. 6 at depth 3, capped one below the padding length.
       */
      private String offset(){
         return spaces.substring
            (0,currentOffset<spaces.length()?currentOffset:spaces.length()-1);
      }
   }

// =============================================================================
//                          PaintTreeCallBack (Paints Tree to Graphics)
// =============================================================================

   /**
    * Paints a visible graph on the Graphics passed to setGraphics.
    */
   private class PaintTreeCallBack extends ParserCallBack {

      /**
       * The current cell rectangle; kept as floats so repeated division by child counts keeps
       * fractional widths instead of truncating.
       */
      private float x, y;
      private float w = 200, h = 300;
      private int current;
      String classInfo = new String();
      String uidInfo = new String();
      String childInfo = new String();
      String hideInfo = new String();
      String posInfo = new String();
      private Graphics g;

      private PaintTreeCallBack(){}

      /**
       * Resets the count of objects processed so a new paint starts from zero.
       */
      public void setGraphics(Graphics g){
         this.g = g;
         current = 0;
      }

      /**
       * A Group with children draws itself in the top half of its cell, then moves down and splits
       * the width: in a 240x300 cell with 3 children the group gets 240x150 at y 0 and each child
       * an 80x150 cell starting at y 150; a leaf fills its whole cell.
       */
      public void processObject(Object3D in,boolean reftree){
         if(reftree) return;
         if(in instanceof Group && ((Group)in).getChildCount()>0){
            h = h/2.0f;
            draw(in);
            y += h;
            w = w/(float)((Group)in).getChildCount();
         } else draw(in);
         current++;
      }

      /**
       * Undoes processObject after the children: the last child left x shifted by w*(c-1), e.g.
       * 2*80 = 160, so subtracting restores the group's x, and w, y and h return to 240, 0 and
       * 300.
       */
      public void postProcessObject(Object3D in,boolean reftree){
         if(reftree) return;
         if(in instanceof Group && ((Group)in).getChildCount()>0){
            int c = ((Group)in).getChildCount();
            x -= w*(c-1);
            w = w*(float)c;
            y -= h;
            h = h*2.0f;
         }
      }

      public void processChildIndex(int i,boolean reftree){
         if(reftree) return;
         // The first child starts at the group's x; each later child shifts one cell width right.
         if(i>0) x += w;
      }

      public void setBounds(int x,int y,int w,int h){
         this.x = x; this.y = y; this.w = w; this.h = h;
      }

      /**
       * Fills the cell inset by one pixel: red for the selection, white for nodes that render,
       * gray for hidden ones.
       */
      private void draw(Object3D in){
         if(selectedObj.equals(in)) {
            g.setColor(0xff0000);
            g.fillRect((int)x+1, (int)y+1, (int)w-2, (int)h-2);
            classInfo = "unknown class";
            childInfo = "";
            uidInfo = "-1";
            hideInfo = "";
            if ( in instanceof Group   ) {
               classInfo = "Group";
               childInfo = ((Group)in).getChildCount() + " children";
            }
            if ( in instanceof Mesh    ) classInfo = "Mesh"    ;
            if ( in instanceof Sprite3D) classInfo = "Sprite3D";
            uidInfo = "id="+in.getUserID();
            // Casts to Node, so every painted object must be a scene node.
            if   ( ! ((Node)in).isRenderingEnabled()) hideInfo="X";
            float[] trans = new float[4];
            ((Node)in).getTranslation(trans);
            posInfo = "pos " + trans[0] + " " + trans[1] + " " + trans[2];
            g.setColor(0x000000);
            // Selection details go in a fixed column at the top left, 20 pixels apart, drawn over
            // the tree rather than inside the cell.
            g.drawString(selected + "." + classInfo , 5, 0, 0);
            g.drawString(uidInfo                    , 5, 20, 0);
            g.drawString(childInfo                  , 5, 40, 0);
            g.drawString(hideInfo                   , 5, 60, 0);
            g.drawString(posInfo                    , 5, 80, 0);
         } else {
            if   ( ((Node)in).isRenderingEnabled() ) g.setColor( 0xffffff );
            else                                     g.setColor( 0x555555);
            g.fillRect((int)x+1, (int)y+1, (int)w-2, (int)h-2);
         };
      }
   }

}
