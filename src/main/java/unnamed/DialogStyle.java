/*
 * Declares nothing of its own; all its members, including the static constants read elsewhere, are
 * inherited.
 */
package unnamed;

public final class DialogStyle extends DialogBase {

}
