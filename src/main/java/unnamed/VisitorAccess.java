/*
 * Empty final class that is passed, always as null in the code shown, to the ObjectVisitor and
 * TreeDrawer constructors.
 */
package unnamed;

public final class VisitorAccess {}
