/*
 * Extends the physics object for a pin whose top position is tracked separately from its base.
 * When the pin is built from a world, it finds a dummy group by user ID and sets the pin node's Z
 * alignment target to that dummy's origin. Moving the dummy to the top position and calling align
 * then turns the pin toward it.
 */
package userapp;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

class PinObject extends PhysicObject {
	
	private float [] top_translation = new float[4];
	private float [] top_translation_old = new float[4];
	private Group alignDummy;
	private static final String ALIGN_DUMMY_NAME = new String("D_dummy_for_pin_alingTransform");
	public PinObject(Game game) {
		super(game);
	    
	}

	public PinObject(Game game, int objectID, World par, int index) {
		super(game, objectID, par, index);
	    
		// The dummy is looked up in the given world by the user ID derived from its name; the
		// one-argument constructor skips this and leaves alignDummy null.
		alignDummy = (Group) par.find(GameWorld.USERID(ALIGN_DUMMY_NAME));
		getSwerveObject().setAlignment(alignDummy, Node.ORIGIN, null, Node.NONE);
		
		RemoveDuckPin();
	}

	public void Duplicate(NodeObject ab) {

		super.Duplicate(ab);
	}
	
	public void Duplicate(NodeObject ab, World par ) {

		Duplicate(ab);
		// After the base copy, the dummy is looked up again in par and the alignment is reapplied.
		alignDummy = (Group) par.find(GameWorld.USERID(ALIGN_DUMMY_NAME));
		getSwerveObject().setAlignment(alignDummy, Node.ORIGIN, null, Node.NONE);	
	}

    public float[] getTopTranslation() { return top_translation; }
    public void setTopTranslation(float[] top_translation) { 
    	this.top_translation = top_translation; 
	        // set top physical position, too!
	        alignDummy.setTranslation(top_translation[0],top_translation[1],top_translation[2]);
	        // With the dummy already moved, align turns the node's Z axis toward the new top
	        // position; alignDummy must be non-null at this point.
	        getSwerveObject().align(alignDummy);
    }
    public float[] getOldTopTranslation() { return top_translation_old; }
    public void setOldTopTranslation(float[] f) { top_translation_old = f; };

    // shows the duck-pin model only in game mode 3, the regular pin otherwise
    public void RemoveDuckPin() {
    	
    	((Group)group.find( 410141926 )).setRenderingEnable( (game.gameMode == Consts.GAME_MODE_DUCK_PINS) );
    	((Group)group.find( 286544660 )).setRenderingEnable( !(game.gameMode == Consts.GAME_MODE_DUCK_PINS) );
    }
    

}
