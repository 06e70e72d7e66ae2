/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Mesh, written for this project because no registry
 * serves an M3G implementation. The game only tests for it with instanceof; it draws nothing.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
}
