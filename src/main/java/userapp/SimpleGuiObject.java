/*
 * Draws the game's screen overlays: a pause picture with a status line, fault and power pictures,
 * spin and direction meters whose markers slide along a bar, and a ready banner. Positions are
 * stored as fractions of the screen size, and the two drawForegrownd helpers turn them into
 * pixels. The meter helper also adds a factor times a travel fraction to x. The ready banner shows
 * either a per-player string with a serve line or the text last passed to msgSet, chosen by the
 * game mode and the flag set through setMessageType.
 */
package userapp;

import vallevel.Graphics2D;
import vallevel.StringTable;

class SimpleGuiObject extends FlatObject {

    /**
     * Selects the taller two-line ready banner, but only in hotseat mode.
     */
    private boolean messageToggle = false;

    /**
     * Must be set through msgSet before drawReadyForegrownd takes its one-line branch, since the
     * string's length is read there.
     */
    private String readyString;

    /**
     * Each position holds x and y as fractions of the screen width and height; a third entry,
     * where present, is the fraction of screen width a marker can travel.
     */
    private static final float[] PIC_FAULT_POS = {0.5f, 0.33f};
    private static final float[] PIC_LEFT_ARROW_POS = {0.2f, 0.9f};
    private static final float[] PIC_RIGHT_ARROW_POS = {0.8f, 0.9f};
    private static final float[] PIC_PIN_MARKER_POS = {0.42f, 0.35f, 0.18f}; //x,y, width factor

    /**
     * Computed once at class load, so the screen and picture sizes must already be known then.
     * Travel is bar width minus marker width, and x starts half the leftover fraction in: on a 240
     * wide screen with a 200 bar and a 20 marker, travel is 0.75 and x is 0.125, so the marker
     * runs from 30 to 210 pixels.
     */
    private static final float[] PIC_DIR_MARKER_POS = {(1.0f - (Graphics2D.getWidth(Pictures.PIC_DIR_BAR) - (float) Graphics2D.getWidth(Pictures.PIC_DIR_MARKER)) / (float) UserApp.getWidth()) / 2.0f, 1.0f - Graphics2D.getHeight(Pictures.PIC_DIR_MARKER) / 2.0f / UserApp.getHeight(), (Graphics2D.getWidth(Pictures.PIC_DIR_BAR) - (float) Graphics2D.getWidth(Pictures.PIC_DIR_MARKER)) / (float) UserApp.getWidth()};  //x,y, x extra pos factor
    private static final float[] PIC_DIR_BAR_POS = {0.5f, 1.0f - (float) Graphics2D.getHeight(Pictures.PIC_DIR_BAR) / 2.0f / UserApp.getHeight()};  //x,y
    private static final float[] PIC_SPIN_BAR_POS = {0.5f, 0.6f + (float) Graphics2D.getHeight(Pictures.PIC_SPIN_BAR) / 2.0f / UserApp.getHeight()};  //x,y
    /**
     * Same travel as the direction marker, written as the centre minus half the travel, with y
     * half the marker's height below the 0.6 line.
     */
    private static final float[] PIC_SPIN_MARKER_POS = {0.5f - ((Graphics2D.getWidth(Pictures.PIC_SPIN_BAR) / 2.0f - Graphics2D.getWidth(Pictures.PIC_SPIN_MARKER) / 2.0f) / UserApp.getWidth()), 0.6f + Graphics2D.getHeight(Pictures.PIC_SPIN_MARKER) / 2.0f / UserApp.getHeight(), (Graphics2D.getWidth(Pictures.PIC_SPIN_BAR) - (float) Graphics2D.getWidth(Pictures.PIC_SPIN_MARKER)) / (float) UserApp.getWidth()};  //x,y, x extra pos factor

    public SimpleGuiObject(Game game) {
        super(game);
    }

    private void drawForegrownd(Graphics2D graphics2D, int image, float[] position) {
        graphics2D.drawImage(image, (int) (UserApp.getWidth() * position[0]), (int) (UserApp.getHeight() * position[1]), 3);
    }

    /**
     * Factor 0 draws at position[0] and factor 1 at the far end of the travel; the factor is not
     * clamped here.
     */
    private void drawForegrownd(Graphics2D graphics2D, int image, float[] position, float factor) {
        graphics2D.drawImage(image, (int) (factor * UserApp.getWidth() * position[2] + UserApp.getWidth() * position[0]), (int) (UserApp.getHeight() * position[1]), 3);
    }

    /**
     * Draws only for index 0, so the index-scaled y offsets are always zero; the status string is
     * added only in the physics state or one of the two result states.
     */
    public void drawPauzaForegrownd(Graphics2D graphics2D, int index) {
        if (index == 0) {
            graphics2D.drawImage(Pictures.PIC_PAUZA, UserApp.getWidth() - (Graphics2D.getWidth(Pictures.PIC_PAUZA) / 2), UserApp.getHeight() - (Graphics2D.getHeight(Pictures.PIC_PAUZA) * 3 / 2) - (index) * (Graphics2D.getHeight(Pictures.SCORE_CELL) + Graphics2D.getFontHeight(Fonts.MAIN_FONT)), 24);
            if (game.getGameWorld().getGameState() == Consts.GAME_STATE_FRAME_RESULTS || game.getGameWorld().getGameState() == Consts.GAME_STATE_PHISICS
                    || game.getGameWorld().getGameState() == Consts.GAME_STATE_THROW_RESULTS) {
                graphics2D.drawString(StringTable.get(0), UserApp.getWidth() / 2, UserApp.getHeight() - (index) * (Graphics2D.getHeight(Pictures.SCORE_CELL) + Graphics2D.getFontHeight(Fonts.MAIN_FONT)), 33);
            }

        }
    }

    public void drawFaultForegrownd(Graphics2D graphics2D) {
        drawForegrownd(graphics2D, 0, PIC_FAULT_POS);
    }

    public void drawSpinForegrownd(Graphics2D graphics2D) {
        // A dX of 50 gives factor 0.5, which puts the marker halfway along its travel.
        final float factor = game.getGameWorld().spinMeterObj.getDX() / 100.0f;
        drawForegrownd(graphics2D, 5, PIC_SPIN_BAR_POS);
        drawForegrownd(graphics2D, 3, PIC_SPIN_MARKER_POS, factor);
    }

    public void drawPowerForeground(Graphics2D graphics2D) {

        // The power bar is hidden whenever a sunWorld is present.
        if (game.getGameWorld().sunWorld == null) {
            graphics2D.drawImage(Pictures.PIC_POWER_BAR, UserApp.getWidth() - Graphics2D.getWidth(Pictures.PIC_POWER_BAR), 0, 20);
        }
    }

    public void drawPositionForegrownd(Graphics2D graphics2D) {
        float factor = (game.iniParams.posStep * 100.0f / 200.0f);

        float tmp;
        // The position over the full track width is shifted by 0.5, so the track centre maps to
        // mid-bar, and then clamped to 0..1: with halfOfTrack 50 and a position of 25, the factor
        // is 0.5 + 25/100 = 0.75.
        tmp = (game.lastStepPos + game.getPosInterpolationAdd()) / (TrackRecorder.halfOfTrack(false) * 2.0f);
        factor = 0.5f + tmp;
        if (factor > 1.0f) {
            factor = 1;
        }
        if (factor < 0.0f) {
            factor = 0;
        }
        drawForegrownd(graphics2D, 4, PIC_DIR_BAR_POS);
        // The pin marker always sits at the middle of its travel.
        drawForegrownd(graphics2D, 1, PIC_PIN_MARKER_POS, 0.5f);
        drawForegrownd(graphics2D, 2, PIC_DIR_MARKER_POS, factor);
    }

    public void setMessageType(final boolean messageToggle) {
        this.messageToggle = messageToggle;
    }

    public void drawReadyForegrownd(Graphics2D graphics2D) {
        final String text = StringTable.get(game.currentPlayer == 0 ? 2 : 3),
                subText = StringTable.get(16);

        if (game.gameMode == Consts.GAME_MODE_HOTSEAT && messageToggle) {
            // The band spans 42% to 56% of the height, which is 134 to 179 on a 320 high screen.
            final int y = (int) (UserApp.getHeight() * 42.0f / 100.0f), y1 = 0, y2 = (int) (UserApp.getHeight() * 56.0f / 100.0f);

            graphics2D.setFillColor(0x444444);
            graphics2D.setFillMode(1);
            graphics2D.drawRect(0, y, UserApp.getWidth(), y2 - y);

            //Band
            final int xSkip = Graphics2D.getWidth(Pictures.INTRO_LINE);
            final int ySkip = Graphics2D.getHeight(Pictures.INTRO_LINE);
            // One extra tile covers the remainder when the width is not a multiple of the tile:
            // 240 over 50 gives 5 tiles spanning 250.
            final int cnt = UserApp.getWidth() / xSkip + 1;

            for (int i = 0; i < cnt; i++)
            {
                graphics2D.drawImage(Pictures.INTRO_LINE, i * xSkip, (int) (UserApp.getHeight() * 41.0f / 100.0f), 20);
                graphics2D.drawImage(Pictures.INTRO_LINE, i * xSkip, (int) (UserApp.getHeight() * 56.0f / 100.0f), 20);
            }

            final String serveText = StringTable.get(335);
            // Centres the text within the clip width.
            int x = (graphics2D.getClipWidth() - Graphics2D.substringWidth(Fonts.MAIN_FONT, text, 0, text.length())) / 2;
            // The baseline sits halfway between the band top and the screen middle, plus 2: 160 −
            // 13 + 2 = 149 on a 320 high screen.
            graphics2D.drawChars(text.toCharArray(), 0, text.length(), x, (UserApp.getHeight() / 2) - ((UserApp.getHeight() / 2 - y) >> 1) + 2, 6);

            x = (graphics2D.getClipWidth() - Graphics2D.substringWidth(Fonts.MAIN_FONT, serveText, 0, serveText.length())) / 2;
            // The baseline sits halfway between the screen middle and the band bottom: 160 + 9 =
            // 169 on the same screen.
            graphics2D.drawChars(serveText.toCharArray(), 0, serveText.length(), x, (UserApp.getHeight() / 2) + ((y2 - UserApp.getHeight() / 2) >> 1), 6);


        } else {

            final int y = (int) (UserApp.getHeight() * 46.0f / 100.0f), y1 = 0, y2 = (int) (UserApp.getHeight() * 54.0f / 100.0f);

            graphics2D.setFillColor(0x444444);
            graphics2D.setFillMode(1);
            graphics2D.drawRect(0, y, UserApp.getWidth(), y2 - y);

            //Band
            final int xSkip = Graphics2D.getWidth(Pictures.INTRO_LINE);
            final int ySkip = Graphics2D.getHeight(Pictures.INTRO_LINE);
            final int cnt = UserApp.getWidth() / xSkip + 1;

            for (int i = 0; i < cnt; i++) {
                graphics2D.drawImage(Pictures.INTRO_LINE, i * xSkip, (int) (UserApp.getHeight() * 45.0f / 100.0f), 20);
                graphics2D.drawImage(Pictures.INTRO_LINE, i * xSkip, (int) (UserApp.getHeight() * 54.0f / 100.0f), 20);
            }

            final String text2 = readyString;
            int x2 = (graphics2D.getClipWidth() - Graphics2D.substringWidth(Fonts.MAIN_FONT, text2, 0, text2.length())) / 2;
            graphics2D.drawChars(text2.toCharArray(), 0, text2.length(), x2, UserApp.getHeight() / 2, 6);

        }
    }

    public void msgSet(String str) {
        readyString = str;
    }
}
