/*
 * Drives a percentage value, progress, from elapsed time or from direct setters, and in mode 1
 * turns it into the scale and horizontal offset of two model groups under the game's camera
 * transform. update does nothing while startTime is zero and otherwise derives progress from the
 * time since startTime. setProgress, advance and shift clamp the value into 0..99, while
 * resetPosition snaps values close to 0, 50 or 100 onto them.
 */
package unnamed;

import javax.microedition.m3g.Group;

public final class ProgressAnimator extends Panel
{

    private int mode;
    public int period;
    public int startTime;
    public float progress;

    public ProgressAnimator(Game game, int mode)
    {
		super(game);
        this.period = 1500;
        this.game = game;
        this.mode = mode;
        this.setVisible(false);
    }

    public final void update(int time)
    {
        // A zero startTime leaves progress at whatever value it last had.
        if (startTime == 0)
        {
            return;
        }

        time -= startTime;

        switch (mode)
        {

            // Mode 0 runs once, rising from 0 to 100 over period milliseconds and then holding at
            // 100.
            case 0:
                if (time > period)
                {
                    time = period;
                }

                break;

            // Mode 1 goes back and forth: with period 1500 and 2000 ms elapsed, 2000 % 3000 is
            // 2000, which folds back to 1000 and gives progress of about 66.7.
            case 1:
                time = time %= period * 2;

                if (time > period)
                {
                    time = 2 * period - time;
                }

                break;

            // Other modes leave time unclamped, so progress can grow past 100.
            default:
                break;
        }

        progress = (100.0F * time) / period;
    }

    private static boolean isNear(float a, float b, float tolerance)
    {
        if (Math.abs(a - b) < tolerance)
        {
            return true;
        }

        return false;
    }

    private void moveTowards(float target, float tolerance)
    {
        if (isNear(progress, target, tolerance))
        {
            progress = target;
        }
    }

    public final void resetPosition()
    {
        boolean flag = false;
        // k is taken before any snapping, and it is zero only for progress from about 46.2 to just
        // under 53.8. That case forces 50, a wider band than the 3-point snap below.
        int k = (int)((progress * 13.0F) / 100F) - 6;
        moveTowards(50F, 3F);
        moveTowards(0.0F, 7F);
        // This can leave progress at exactly 100, above the 99 that setProgress allows.
        moveTowards(100F, 7F);

        if (k == 0)
        {
            progress = 50F;
        }
    }

    public final void setProgress(float value)
    {
        progress = value;

        // Values at or above 100 are held at 99.
        if (progress >= 100F)
        {
            progress = 99F;
        }

        if (progress < 0.0F)
        {
            progress = 0.0F;
        }
    }

    public final void advance(float delta)
    {
        setProgress((float)(progress + delta));
    }

    public final void shift(int k)
    {
        boolean flag = false;
        // The value rounds down to a multiple of 7 and then steps k sevens. For example, progress
        // 20 with k 1 truncates 20/7 to 2, giving 14 and then 21.
        setProgress((int)(progress / 7) * 7);
        advance(k * 7);
    }

    public final void render(Painter painter)
    {
        if (visible && mode == 1)
        {
            float translation[] = new float[4];
            Group group=(Group)game.modelSprite.cameraTransform.group.find(848439943);
            int k = 0;
            group.getTranslation(translation);

            // Only at exactly 50 does k sway. Once a second it climbs from -50 to about 37 over
            // 700 ms, then falls back toward -50 over the remaining 300 ms.
            if ((float)progress * 2.0F == 100)
            {
                int j;

                if ((j = Game.getTimeMillis() % 1000) < 700)
                {
                    k = (int)(j / 8 - 50);
                }
                else
                {
                    k = (int)((700 + (700 - j) * 700 / 300) / 8 - 50);
                }
            }

            // The two groups get opposite offsets. At progress 50 with k 0, both factors are 0.5,
            // giving scale 0.375 and x offsets of -0.17 and 0.17. The y and z values are kept from
            // each group's current translation.
            float leftFactor = 1.0F - (float)(progress - k) / 100F;
            float scale = 0.25F * (1.0F + leftFactor);
            group.setScale(scale, scale, scale);
            group.setTranslation(-(0.15F + leftFactor * 0.04F), translation[1], translation[2]);
            float rightFactor = (float)(progress + k) / 100F;
            Group group1=(Group)game.modelSprite.cameraTransform.group.find(238539955);
            scale = 0.25F * (1.0F + rightFactor);
            group1.getTranslation(translation);
            group1.setTranslation(0.15F + rightFactor * 0.04F, translation[1], translation[2]);
            group1.setScale(scale, scale, scale);
        }
    }
}
