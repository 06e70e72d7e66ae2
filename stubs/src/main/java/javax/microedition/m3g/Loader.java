/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Loader, written for this project because no
 * registry serves an M3G implementation.
 */
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        throw new IOException("not loaded: " + name);
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        throw new IOException("not loaded");
    }
}
