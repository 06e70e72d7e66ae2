/*
 * Adds a position, a previous position, an orientation and a mass to a scene node object, and
 * pushes the position to its scene group when it is set.
 */
package userapp;

import javax.microedition.m3g.World;

class PhysicObject extends NodeObject {

	/**
	 * These are four-element arrays; the setters store the caller's array itself rather than a
	 * copy.
	 */
	private float[] translation = new float[4];
	private float[] translation_old = new float[4];
	private float[] orientation = new float[4];
    private float mass;

	public PhysicObject(Game game, int num, World world, int objectID) {
		super(game, num, world, objectID);
	}

	public PhysicObject(Game game, int num, World world, int objectID, boolean renderImmediate) {
		super(game, num, world, objectID, renderImmediate);
	}

	public PhysicObject(Game game) {
		super(game);
	}
	
    public float[] getTranslation() { return translation; }
    /**
     * Only the first three entries reach the group, and only when group is non-null.
     */
    public void setTranslation(float[] f) { translation = f; if (null != group) group.setTranslation(translation[0], translation[1], translation[2]); }
    public float[] getOldTranslation() { return translation_old; }
    public void setOldTranslation(float[] f) { translation_old = f; }
    public float[] getOrientation() { return orientation; }
    public void setOrientation(float[] f) { orientation = f; }
    public float getMass() { return mass; }
    public void setMass(float f) { mass = f; }
}
