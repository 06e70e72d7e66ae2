/*
 * Holds a fixed three-component position vector and a uniform scale vector.
 */
package userapp;

class Menu3d
{
    static final float[] MODEL_POSITON = 
    {
        -(1.5f), 0f, -(8.2f)
    };
 
    
    static final float[] MODEL_SCALE = 
    {
        5f, 5f, 5f
    };
}
