/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Object3D, written for this project because no
 * registry serves an M3G implementation. Only the members the game calls; animate() has no visual effect.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {

    private int userID;
    Vector tracks = new Vector();

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void addAnimationTrack(AnimationTrack track) {
        tracks.addElement(track);
    }

    /** Applying animations is a renderer's work: the stand-in changes nothing and asks for no refresh. */
    public int animate(int worldTime) {
        return -1;
    }

    /** Adds the objects this one refers to, in the order the file format lists them. */
    void references(Vector out) {
        for (int i = 0; i < tracks.size(); i++) {
            out.addElement(tracks.elementAt(i));
        }
    }

    /** This object, else the first object with the id among everything reachable through references. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Vector v = new Vector();
        references(v);
        for (int i = 0; i < v.size(); i++) {
            Object3D found = ((Object3D) v.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A copy with the same user id; a Node's descendants are copied too, other references are shared. */
    public Object3D duplicate() {
        try {
            Object3D copy = (Object3D) clone();
            copy.tracks = (Vector) tracks.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
