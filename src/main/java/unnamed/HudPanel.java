/*
 * Draws HUD images and a centred banner, placing each one by fractions of the screen size. The
 * anchor arrays are computed once, when the class initialises, from DrawContext image sizes and
 * the GameCanvas2 screen size at that moment, so later size changes are not reflected. Two-element
 * anchors are [x, y] fractions; three-element ones add a span that drawScaledSprite multiplies by
 * a factor to slide an image along x. drawMeter and drawGauge read live values from the scene each
 * time they draw.
 */
package unnamed;

public final class HudPanel extends ItemList {

    /**
     * Read only by drawResultText, where together with mode 1 it selects the two-line banner.
     */
    public boolean highlighted;
    /**
     * Shown by the single-line banner in drawResultText, which needs it to be non-null.
     */
    public String   title;

    private static final float[] topAnchor;
    private static final float[] barAnchor;
    private static final float[] fillAnchor;
    private static final float[] titleAnchor;
    private static final float[] lowerAnchor;
    private static final float[] sliderAnchor;

    static {
        topAnchor = new float[]{0.5F, 0.33F};
        barAnchor = new float[]{0.42F, 0.35F, 0.18F};
        float[] leftMark = {0.2F, 0.9F};
        float[] rightMark = {0.8F, 0.9F};
        // Span = (width of image 4 minus width of image 2) / screen width, and x = half the
        // remaining margin. On a 240-pixel screen with widths 200 and 20, span is 0.75 and x is
        // 0.125, so factor 0 puts image 2 at 30 px and factor 1 puts it at 210 px. y is half image
        // 2's height above the bottom edge.
        fillAnchor = new float[]{(1.0F - (float) (DrawContext.imageWidth(4) -
                                                  DrawContext.imageWidth(2)) /
                                         GameCanvas2.screenWidth()) / 2.0F,
                                 1.0F -
                                 (float) DrawContext.imageHeight(2) / 2.0F /
                                 GameCanvas2.screenHeight(),
                                 (float) (DrawContext.imageWidth(4) -
                                          DrawContext.imageWidth(2)) /
                                 GameCanvas2.screenWidth()};
        // Horizontally centred, half image 4's height above the bottom edge.
        titleAnchor = new float[]{0.5F,
                                  1.0F -
                                  (float) DrawContext.imageHeight(4) / 2.0F /
                                  GameCanvas2.screenHeight()};
        lowerAnchor = new float[]{0.5F,
                                  0.75F +
                                  (float) DrawContext.imageHeight(5) / 2.0F /
                                  GameCanvas2.screenHeight()};
        // The span is the width of image 5 minus the width of image 3, and it starts half that
        // distance left of centre. Factors 0 and 1 therefore place image 3 symmetrically about the
        // centre, and 0.5 places it exactly on the centre. y is half image 3's height below the
        // three-quarter line.
        sliderAnchor = new float[]{0.5F -
                                   ((float) DrawContext.imageWidth(5) / 2.0F -
                                    (float) DrawContext.imageWidth(3) / 2.0F) /
                                   GameCanvas2.screenWidth(),
                                   0.75F +
                                   (float) DrawContext.imageHeight(3) / 2.0F /
                                   GameCanvas2.screenHeight(),
                                   (float) (DrawContext.imageWidth(5) -
                                            DrawContext.imageWidth(3)) /
                                   GameCanvas2.screenWidth()};
    }

    public HudPanel(GameContext gameContext) {
        super(gameContext);
        highlighted = false;
    }

    private static void drawSprite(DrawContext graphics, int sprite,
                                   float[] position) {
        graphics.drawImage(sprite,
                           (int) (GameCanvas2.screenWidth() *
                                  position[0]),
                           (int) (GameCanvas2.screenHeight() *
                                  position[1]), 3);
    }

    /**
     * x = (factor * span + start) * screen width, with the factor used unclamped; y is computed as
     * in drawSprite.
     */
    private static void drawScaledSprite(DrawContext graphics, int sprite,
                                         float[] position, float scaleFactor) {
        graphics.drawImage(sprite,
                           (int) (scaleFactor *
                                  GameCanvas2.screenWidth() * position[2] +
                                  GameCanvas2.screenWidth() *
                                  position[0]),
                           (int) (GameCanvas2.screenHeight() *
                                  position[1]), 3);
    }

    /**
     * This draws only for index 0, so every index * (...) offset below is zero. Image 45 goes half
     * its width left of the right edge and one and a half heights above the bottom. String 0 is
     * added at bottom centre only in phases 17, 18 and 19.
     */
    public final void drawHint(DrawContext graphics, int index) {
        if (index == 0) {
            graphics.drawImage(45,
                               GameCanvas2.screenWidth() -
                               DrawContext.imageWidth(45) / 2,
                               GameCanvas2.screenHeight() -
                               DrawContext.imageHeight(45) * 3 / 2 -
                               index *
                               (DrawContext.imageHeight(12) +
                             DrawContext.lineSpacing(2)), 24);
            if (super.scene.gameController.currentPhase == 19 ||
                super.scene.gameController.currentPhase == 17 ||
                super.scene.gameController.currentPhase == 18) {
                graphics.drawString(StringTable.getString(0),
                                    GameCanvas2.screenWidth() / 2,
                                    GameCanvas2.screenHeight() -
                                    index *
                                    (DrawContext.imageHeight(12) +
                                     DrawContext.lineSpacing(2)), 33);
            }
        }
    }

    public final void drawHeader(DrawContext graphics) {
        drawSprite(graphics, 0, topAnchor);
    }

    /**
     * power / 100 places the slider: 0 puts it at the left of its span, 100 at the right and 50 in
     * the centre. Nothing clamps values outside 0 to 100.
     */
    public final void drawMeter(DrawContext graphics) {
        float powerPercent = (float) super.scene.gameController.aimCamera.power /
                             100.0F;
        drawSprite(graphics, 5, lowerAnchor);
        drawScaledSprite(graphics, 3, sliderAnchor,
                         powerPercent);
    }

    public static void drawCorner(DrawContext graphics) {
        graphics.drawImage(6,
                           GameCanvas2.screenWidth() -
                           DrawContext.imageWidth(6), 0, 20);
    }

    public final void drawGauge(DrawContext graphics) {
        // Maps progress + total from [-bound, +bound] onto [0, 1] and clamps the result: a sum of
        // 0 gives 0.5, -bound gives 0, and anything past +bound gives 1.
        float speedRatio =
                (super.scene.progress + super.scene.getTotal()) /
                (Trajectory.getBound(false) * 2.0F) + 0.5F;
        if (speedRatio > 1.0F) {
            speedRatio = 1.0F;
        }
        if (speedRatio < 0.0F) {
            speedRatio = 0.0F;
        }
        drawSprite(graphics, 4, titleAnchor);
        // Image 1 stays at factor 0.5, the middle of its span; only image 2 follows the ratio.
        drawScaledSprite(graphics, 1, barAnchor, 0.5F);
        drawScaledSprite(graphics, 2, fillAnchor,
                         speedRatio);
    }

    public final void drawResultText(DrawContext graphics) {
        String pName = StringTable.getString(super.scene.specialLayout == 0
                                             ? 2 : 3);
        StringTable.getString(16);
        // The test reduces to mode == 1 && highlighted. That case draws a taller band (42% to 56%
        // of the height) with two centred lines; any other case draws a narrower band (46% to 54%)
        // with only title.
        if (super.scene.mode == 1 && (super.scene.mode != 1 || highlighted)) {
            int by = (int) ((float) (GameCanvas2.screenHeight() *
                          42) / 100.0F);
            int mh = (int) ((float) (GameCanvas2.screenHeight() *
                          56) / 100.0F);
            graphics.fillColor = 4473924;
            graphics.lineWidth = 1;
            graphics.fillRect(0, by, GameCanvas2.screenWidth(),
                              mh - by);
            int xWidth = DrawContext.imageWidth(31);
            int xHeight = DrawContext.imageHeight(31);
            // screenWidth / tile width + 1 tiles also cover the partial tile at the right edge: a
            // 240-pixel width with 50-pixel tiles draws 5 tiles over 0 to 250. The border rows sit
            // at 41% and 56% of the height.
            for (int index = 0; index < GameCanvas2.screenWidth() / xWidth + 1;
                                index++) {
                graphics.drawImage(31, index * xWidth,
                                   (int) ((float) (GameCanvas2.
                                                   screenHeight() *
                                                   41) /
                                          100.0F), 20);
                graphics.drawImage(31, index * xWidth,
                                   (int) ((float) (GameCanvas2.
                                                   screenHeight() *
                                                   56) /
                                          100.0F), 20);
            }
            String str = StringTable.getString(335);
            int w = (graphics.getWidth() - DrawContext.measureText(2, pName, 0,
                    pName.length())) / 2;
            // The name line sits midway between the band top and the screen centre, plus 2. For
            // height 320, by = 134, so y = 160 - (26 >> 1) + 2 = 149.
            graphics.drawChars(pName.toCharArray(), 0, pName.length(), w,
                               GameCanvas2.screenHeight() / 2 -
                               (GameCanvas2.screenHeight() / 2 - by >>
                                1) + 2, 6);
            w = (graphics.getWidth() - DrawContext.measureText(2, str, 0,
                    str.length())) / 2;
            // The second line sits midway between the screen centre and the band bottom: with mh =
            // 179, y = 160 + (19 >> 1) = 169.
            graphics.drawChars(str.toCharArray(), 0, str.length(), w,
                               GameCanvas2.screenHeight() / 2 +
                               (mh - GameCanvas2.screenHeight() / 2 >> 1),
                               6);
        } else {
            int by = (int) ((float) (GameCanvas2.screenHeight() *
                          46) / 100.0F);
            int mh = (int) ((float) (GameCanvas2.screenHeight() *
                          54) / 100.0F);
            graphics.fillColor = 4473924;
            graphics.lineWidth = 1;
            graphics.fillRect(0, by, GameCanvas2.screenWidth(),
                              mh - by);
            int width = DrawContext.imageWidth(31);
            int height = DrawContext.imageHeight(31);
            // Same tiling as above, with border rows at 45% and 54% of the height.
            for (int index = 0; index < GameCanvas2.screenWidth() / width + 1;
                                index++) {
                graphics.drawImage(31, index * width,
                                   (int) ((float) (GameCanvas2.
                                                   screenHeight() *
                                                   45) /
                                          100.0F), 20);
                graphics.drawImage(31, index * width,
                                   (int) ((float) (GameCanvas2.
                                                   screenHeight() *
                                                   54) /
                                          100.0F), 20);
            }
            String title = this.title;
            // Centred on the DrawContext width, at half the screen height.
            graphics.drawChars(title.toCharArray(), 0, title.length(),
                               (graphics.getWidth() -
                                DrawContext.measureText(2, title, 0,
                                              title.length())) / 2,
                               GameCanvas2.screenHeight() / 2, 6);
        }
    }
}
