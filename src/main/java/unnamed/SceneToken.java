/*
 * An empty type, passed only as a constructor argument to SceneVisitor and DebugOverlay.
 */
package unnamed;

public final class SceneToken {

}
