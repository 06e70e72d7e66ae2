/*
 * Declares a final public class that has no fields or methods.
 */
package userapp;

final public class MascotM3G
{
}
