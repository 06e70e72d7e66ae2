/*
 * Per-section profiling record: name, accumulated ms, sample count, last average and call count.
 */
package userapp;

class ProfileItem {
    int time;
    String name = new String();
    int fpsChar;
    int fpsCount;
    int calls;
}
