/*
 * Builds a HUD widget as a list of flat elements (a field background, a triangle marker, ten small
 * pin sprites and one more element) and updates and labels it. resetPins places the ten pin
 * sprites relative to the triangle marker, using pin translations from the physics object, or
 * hides marker and pins in precision mode. paintText draws the current player's frame number and
 * closed-frame score beside the HUD bar. The order in which elements are added matters, because
 * pins are reached by index i + 2.
 */
package userapp;

import vallevel.Graphics2D;

class TriangleObject
extends FlatObject {

    public TriangleObject(Game __game) {
        super(__game);

        /* first element */
        TFlatElement element = new TFlatElement();
        element.isVisible = true;
        element.imageId = Pictures.PTS_FIELD;
        element.xPos = 0;
        element.yPos = 0;
        // Element 0, the background field.
        elements.addElement(element);

        /* pins */
        element = new TFlatElement();
        element.isVisible = true;
        element.imageId = Pictures.TRIANGLE_PIN_SMALL;
        element.imageId = Pictures.TRIANGLE_SMALL;
        element.xPos = 0;
        element.yPos = 15;
        // Element 1; resetPins finds it by the TRIANGLE_SMALL image and uses its position as the
        // origin for every pin.
        elements.addElement(element);

        // Elements 2 to 11, one per pin slot, so pin i is always element i + 2.
        for (int i = 0; i < 10; i++) {
            element = new TFlatElement();
            element.isVisible = true;
            element.imageId = Pictures.TRIANGLE_PIN_SMALL;
            element.xPos = 0;
            element.yPos = 0;
            elements.addElement(element);
        }

        /* element drawn before the score text */
        element = new TFlatElement();
        element.isVisible = true;
        element.imageId = 9;
        element.xPos = 0;
        element.yPos = 0;
        elements.addElement(element);


        /* make it visible */
        setVisible(true);
    }

    /** Updates the small pin elements. */
    public void resetPins() {
        /* check the game mode */
        if (game.gameMode != Consts.GAME_MODE_PRECISION) {
            /* get element with pins */
            int x = 0, y = 15;

            // The marker is found by image id, not index; if no element matches, the origin stays
            // at (0, 15).
            for (int j = 0; j < elements.size(); j++) {
                if (getElement(j).imageId == Pictures.TRIANGLE_SMALL) {
                    x = getElement(j).xPos;
                    y = getElement(j).yPos;
                    getElement(j).isVisible = true;
                    break;
                }
            }

            // k counts only pins that exist, in descending i order, and indexes lastFrameLeftPins
            // by that count rather than by slot.
            int k = 0;

            /* for every pin */
            for (int i = 9; i >= 0; i--) {
                /* check if there is a pin on the screen */
                if (game.lnkPhysics.hashedPins[i] == null) {
                    getElement(i + 2).isVisible = false;
                } else {
                    /* get position of the pin */
                    float[] ftransl = game.lnkPhysics.hashedPins[i].getTranslation();

                    /* set new pin position */
                    getElement(i + 2).xPos = x - 1 + (int) (ftransl[0] * Device.SCREEN_PINS_SMALL_POSITION_SCALE);
                    // Physics y is subtracted because screen y grows downward. Example with scale
                    // 10, translation (1.5, 2.0) and origin (0, 15): x = 0 - 1 + 15 = 14, y = 15 +
                    // 1 - 20 = -4.
                    getElement(i + 2).yPos = y + 1 - (int) (ftransl[1] * Device.SCREEN_PINS_SMALL_POSITION_SCALE);

                    // A placed pin is shown only if its flag from the last frame is set.
                    getElement(i + 2).isVisible = game.lnkPhysics.lastFrameLeftPins[k];
                    k++;
                }
            }
        } else {
            /* hide all pins */
            for (int j = 0; j < elements.size(); j++) {
                // The marker is hidden along with the pins.
                if ((getElement(j).imageId == Pictures.TRIANGLE_SMALL) ||
                        (getElement(j).imageId == Pictures.TRIANGLE_PIN_SMALL)) {
                    getElement(j).isVisible = false;
                }
            }
        }


        /* current frame */
        int currentFrame = game.scores[game.currentPlayer].currentFrame + 1;

        /* check if this is maximum frame */
        if (currentFrame > 10) {
            /* normalize it */
            currentFrame = 10;
        }

        int currentScore = 0;

        // A negative lastClosedFrame means no frame is closed yet, so the score is 0.
        if (game.scores[game.currentPlayer].lastClosedFrame < 0) {
            currentScore = 0;
        } else {
            currentScore = game.scores[game.currentPlayer].playerScore[game.scores[game.currentPlayer].lastClosedFrame];
        }
    }

    public void paintText(Graphics2D __g) {

        String text = new String();
        int __y = 1;

        /* current frame */
        int currentFrame = game.scores[game.currentPlayer].currentFrame + 1;

        /* check if this is maximum frame */
        if (game.lastFrame + 1 < currentFrame) {
            /* normalize it */
            currentFrame = game.lastFrame + 1;
        }

        int currentScore = 0;

        if (game.scores[game.currentPlayer].lastClosedFrame < 0) {
            currentScore = 0;
        } else {
            currentScore = game.scores[game.currentPlayer].playerScore[game.scores[game.currentPlayer].lastClosedFrame];
        }

        /* change font */
        __g.setFont(Fonts.MAIN_FONT);

        /* generate text */
        if (((currentScore < 100) && (currentFrame < 10)) || (currentScore < 10)) {
            text = "" + currentFrame + " - " + currentScore;
        } else {
            text = "" + currentFrame + "-" + currentScore;
        }

        /* draw text */
        __g.drawChars(text.toCharArray(), 0, text.length(),
                Graphics2D.getWidth(Pictures.HUD_BAR) + 2,
                __y, 20);

    }
}
