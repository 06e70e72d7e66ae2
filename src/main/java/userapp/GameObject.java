/*
 * Base for objects that hold a reference to the shared Game given at construction.
 */
package userapp;

class GameObject extends PortingUtils.MemoryChunck {

    protected Game game;

    public GameObject( Game g ) {
        game = g;
    }
}
