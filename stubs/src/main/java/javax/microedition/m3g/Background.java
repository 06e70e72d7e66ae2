/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Background, written for this project because no
 * registry serves an M3G implementation. Clearing is a renderer's work: it only keeps its settings.
 */
package javax.microedition.m3g;

public class Background extends Object3D {

    private boolean colorClearEnable = true;
    private int color;

    public void setColorClearEnable(boolean enable) {
        colorClearEnable = enable;
    }

    public void setColor(int argb) {
        color = argb;
    }
}
