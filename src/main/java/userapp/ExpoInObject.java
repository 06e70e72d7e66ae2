/*
 * A scrollable text box drawn as a horizontal band between two rows of tiled separator images,
 * with an optional portrait in the top-right corner. setText stores the text, and recalculate
 * word-wraps it into start offsets and lengths, then into textBoxLines; it also decides how many
 * lines fit and whether scrolling is on. draw and onKeyPressed share m_curLine to page through
 * those lines. The star key toggles a help screen: setContextText saves the current text,
 * visibility and portrait, and the next star press restores them. setEmotion moves the band edges
 * that recalculate reads, so it must run before setText.
 */
package userapp;

import java.util.Vector;

import vallevel.Graphics2D;
import vallevel.StringTable;

class ExpoInObject extends FlatObject {

  /**
   * Static and flipped on every star toggle; while true, onKeyPressed consumes every key except
   * star and the four scroll keys.
   */
  public static boolean isGameHelp = false;
  /**
   * Character count of each wrapped line, kept parallel to m_lines.
   */
  protected Vector m_lengths;
  /**
   * Integer start offsets into m_pText, one per wrapped line; recalculate writes one entry past
   * the last line.
   */
  protected Vector m_lines;
  /**
   * Clip rectangle for the text: x and y give its origin, dx and dy its width and height.
   * recalculate rebuilds it from the band edges.
   */
  AEERect m_rc;
  /**
   * Substrings cut once per recalculate, so draw does not have to slice m_pText on every frame.
   */
  private String[] textBoxLines;
  /**
   * When m_selectionRight exceeds m_selectionLeft, draw blinks a red column over this range and
   * centres each text line.
   */
  protected int m_selectionLeft;
  protected int m_selectionRight;
  /**
   * Pixel rows of the band's top and bottom separators; postProcess darkens the rows between them.
   */
  protected int m_topLineY;
  protected int m_bottomLineY;
  protected String m_pText;
  protected boolean m_hasScrolling;
  /**
   * Index of the first visible wrapped line; it ranges from 0 to m_linesAmount minus
   * m_drawingLines.
   */
  protected int m_curLine;
  protected int m_linesAmount;
  protected int m_drawingLines;
  /**
   * True while the star-key help text is shown; the three old* fields hold what to restore when it
   * closes.
   */
  private boolean showContext;
  private boolean oldVisibility;
  private String oldText;
  private int oldEmotion;

  class AEERect {
    int x;
    int dx;
    int y;
    int dy;
  }
  
  /**
   * Equals the 300 ms period that draw divides the clock by for the selection blink.
   */
  protected static final int BLINK_TIME = 300;
  
  public ExpoInObject(Game game) {
    super(game);
    m_rc = new AEERect();
    textBoxLines = null;
    showContext = false;
    oldVisibility = false;
    oldText = null;
    oldEmotion = 0;
    m_lines = new Vector();
    m_lengths = new Vector();
    int i = Graphics2D.getFontHeight(Fonts.MAIN_FONT);
    m_topLineY = Graphics2D.getHeight(Pictures.FACE_FRAME); // top
    // Example: a screen 320 high, a frame 60 high and a 12 px font give 320 - 60 + 24 = 284.
    m_bottomLineY = UserApp.getHeight() - m_topLineY + i * 2;
    m_rc.x = i;
    m_rc.dx = UserApp.getWidth() - i * 2;
    m_rc.y = m_topLineY + Graphics2D.getHeight(Pictures.INTRO_LINE) + i;
    m_rc.dy = m_bottomLineY - m_topLineY - (i * 2);
    // Element 0 is the portrait frame and element 1 the picture inside it, offset by 6 and 3
    // pixels. setEmotion swaps element 1's image. The template is duplicated on each add because
    // it is then changed for the next element.
    TFlatElement tFlatElement = new TFlatElement();
    tFlatElement.isVisible = true;
    tFlatElement.imageId = Pictures.FACE_FRAME;
    tFlatElement.xPos = UserApp.getWidth() - Graphics2D.getWidth(Pictures.FACE_FRAME); // right
    tFlatElement.yPos = 0; // top
    elements.addElement(tFlatElement.duplicate());
    tFlatElement.xPos = UserApp.getWidth() - Graphics2D.getWidth(Pictures.FACE_FRAME) + 6; // right
    tFlatElement.yPos = 3; // top
    tFlatElement.imageId = 19;
    elements.addElement(tFlatElement.duplicate());
    m_hasScrolling = true;
    // Starts hidden; nothing is drawn until setVisible(true) is called and text is set.
    setVisible(false);
  }

  public void setEmotion(int imageId) {
    int i = Graphics2D.getFontHeight(Fonts.MAIN_FONT);
    // With a portrait, the band starts below the frame. Without one (-1), the help screen uses 5%
    // to 95% of the screen height. Otherwise the band spans 5% to 85% of the height left after the
    // menu plate and soft-button image. Example: 320 - 20 - 20 = 280 gives rows 14 to 238. The
    // text is not re-wrapped here.
    if (imageId != -1) {
      super.getElement(1).imageId = imageId;
      super.getElement(0).xPos = UserApp.getWidth() - Graphics2D.getWidth(Pictures.FACE_FRAME);
      super.getElement(1).xPos = UserApp.getWidth() - Graphics2D.getWidth(Pictures.FACE_FRAME) + 6;
      m_topLineY = Graphics2D.getHeight(Pictures.FACE_FRAME);
      m_bottomLineY = UserApp.getHeight() - m_topLineY + i * 2;
    } else {
      if (showContext) {
        super.getElement(1).imageId = -1;
        m_topLineY = UserApp.getHeight() * 5 / 100;
        m_bottomLineY = UserApp.getHeight() * 95 / 100;
      } else {
        super.getElement(1).imageId = -1;
        int freeHeight = ((UserApp.getHeight() - Device.SCREEN_MENU_PLATE_HEIGHT) - Graphics2D
            .getHeight(Pictures.PIC_SOFT_BOTTON));
        m_topLineY = freeHeight * 5 / 100;
        m_bottomLineY = freeHeight * 85 / 100;
      }
    }
    super.getElement(1).isVisible = (imageId != -1);
    super.getElement(0).isVisible = (imageId != -1);
  }

  /**
   * Takes effect only on the next recalculate, which happens through setText.
   */
  public void setTopLineY(int i) {
    m_topLineY = i;
  }

  public void setText(String s) {
    m_pText = s;
    recalculate();
  }

  public void setText(int i) {
    // -1 clears the text, which makes draw and postProcess do nothing.
    m_pText = (i == -1 ? null : StringTable.get(i));
    recalculate();
  }

  public static String formatTextWithButtons(int textId) {
    // The nine looked-up strings are passed as substitution arguments for placeholders such as %2
    // and %3 in the chosen text.
    int[] buttonIds = { 321, 322, 323, 324, 325, 326, 327, 328, 330 };
    String[] buttons = new String[buttonIds.length];
    for (int i2 = 0; i2 < buttonIds.length; i2++) {
      buttons[i2] = StringTable.get(buttonIds[i2]);
    }
    return StringTable.get(StringTable.get(textId), buttons);
  }

  public static String formatTextWithButtons(int textId, int langsel) {
    int[] buttonIds = { 321, 322, 323, 324, 325, 326, 327, 328, 330 };
    String[] buttons = new String[buttonIds.length];
    for (int i2 = 0; i2 < buttonIds.length; i2++) {
      buttons[i2] = StringTable.get(buttonIds[i2]);
    }
    // For text 159 with language selection 3, an inline string replaces the table entry but goes
    // through the same substitution.
    if (textId == 159 && langsel == 3) {
      return StringTable
          .get(
              "Hier dreht sich alles um Pr\u00e4zision!|Triff das blinkende Ziel, um Punkte zu erhalten! Du hast 10 Versuche, um den Zielkegel zu treffen. Bewege dich links oder rechts mit der Navi-Taste oder %2 und %4, w\u00e4hle die Richtung mit %3. Mit der Navi-Taste oder %2 und %4 gibst du der Kugel Drall. Dr\u00fccke %3, wenn du zufrieden bist. Nochmaliges %3-Dr\u00fccken wirft dir Bowlingkugel. Um die Kraft festzulegen, dr\u00fccke %3 bevor die Kugel den oberen Kreis der Anzeige passiert. Zu sp\u00e4tes Dr\u00fccken gilt als Fehlwurf. Achtung, triffst du den Zielkegel nicht, erh\u00e4lst du 0 Punkte! Zus\u00e4tzliche Punkte erh\u00e4lst du, f\u00fcr jeden Kegel, der nach dem Zielkegel f\u00e4llt, und wenn alle Kegel fallen.",
              buttons);
    }
    return StringTable.get(StringTable.get(textId), buttons);
  }

  private void setContextText() {
    showContext = true;
    // Saves the state before it is overwritten so the next star press can restore it.
    oldText = m_pText;
    oldVisibility = isVisible;
    oldEmotion = super.getElement(1).imageId;
    String s = null;
    // An active menu takes priority over the game mode when choosing the help text.
    if (game.m_app.isAnyMenuActive()) {
      s = formatTextWithButtons(154);
    } else {
      switch (game.gameMode) {
      case Consts.GAME_MODE_HOTSEAT:
        s = StringTable.get(156);
        break;
      case Consts.GAME_MODE_DUCK_PINS:
        s = formatTextWithButtons(158);
        break;
      case Consts.GAME_MODE_PRECISION:
        s = formatTextWithButtons(159, game.m_app.langMenu.langsel);
        break;
      case Consts.GAME_MODE_NORMAL:
        if (game.playersNum == 1) {
          s = formatTextWithButtons(155);
        } else {
          s = formatTextWithButtons(160);
        }
        break;
      default:
        s = StringTable.get(161);
        break;
      }
    }
    // The order matters: showContext is already true, so setEmotion(-1) picks the 5%-95% band, and
    // setText runs last so that recalculate wraps the text to that band.
    setSelection(0, 0);
    setVisible(true);
    setEmotion(-1);
    setText(s);
  }

  public static final int RGB2Int(int r, int g, int b) {
    // Packs r, g and b into a 0xRRGGBB value with no alpha; for example, (255, 128, 0) gives
    // 0xFF8000. Channels above 255 spill into their neighbours because the parts are added.
    return (((r << 16) + (g << 8)) + b);
  }

  public static final void Int2ARGB(int c, int[] argb) {
    // The alpha channel uses a signed shift, so any alpha of 0x80 or more comes out negative; for
    // example, 0xFF000000 gives -1.
    argb[0] = ((~0xffffff & c) >> 24);
    argb[1] = ((16711680 & c) >> 16);
    argb[2] = ((65280 & c) >> 8);
    argb[3] = (255 & c);
  }

  // Darkens the screen rows covered by the text box.
  public int[] postProcess(int[] data) {
    // Treats data as row-major pixels of screen width and darkens rows m_topLineY up to
    // m_bottomLineY (exclusive) to a quarter of their brightness. For example, 0xFF8040 becomes
    // 0x3F2010, and alpha is dropped. data must hold at least width * m_bottomLineY entries.
    if (m_pText != null && isVisible) {
      int k = 0;
      int[] ocolor = new int[4];
      for (k = UserApp.getWidth() * m_topLineY; k < UserApp.getWidth()
          * m_bottomLineY; k++) {
        Int2ARGB(data[k], ocolor);
        data[k] = RGB2Int(ocolor[1] >> 2, ocolor[2] >> 2, ocolor[3] >> 2);
      }
      return data;
    }
    return data;
  }

  public void draw(Graphics2D g) {
    if (m_pText == null || !isVisible) {
      return;
    }
    // The caller's clip is saved because the text is clipped to m_rc, and it is restored before
    // the frame is drawn.
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    if (game.m_app.useStrips) {
      g.setFillColor(0x444444);
      g.setFillMode(1);
      g.drawRect(0, m_topLineY, UserApp.getWidth(), m_bottomLineY
          - m_topLineY);
    }
    if (m_selectionRight > m_selectionLeft) {
      // Dividing the clock by 300 ms and testing for even gives 300 ms on, 300 ms off.
      if ((int) (System.currentTimeMillis() / 300L) % 2 == 0) {
        g.setFillColor(0xff0000);
        g.setFillMode(1);
        g.drawRect(m_selectionLeft, m_topLineY, m_selectionRight
            - m_selectionLeft, m_bottomLineY - m_topLineY);
      }
    }
    
    g.setFont(Fonts.MAIN_FONT);
    // Scroll markers appear only when some lines do not fit: "^" when lines lie above and "_" when
    // lines lie below.
    if (m_drawingLines != m_linesAmount && m_hasScrolling) {
      if (UserApp.useSystemFont()) {
        g.setFont(Fonts.BASE_FONT);
      }
      if (m_curLine > 0) {
        g.drawString("^", UserApp.getWidth() >> 1, m_topLineY
            + Graphics2D.getHeight(Pictures.INTRO_LINE), 17);
      }
      if (m_curLine + m_drawingLines < m_linesAmount) {
        g.drawString("_", UserApp.getWidth() >> 1, m_bottomLineY
            - Graphics2D.getFontHeight(Fonts.MAIN_FONT), 17);
      }
      if (UserApp.useSystemFont()) {
        g.setFont(Fonts.MAIN_FONT);
      }
    }
    int tileWidth = Graphics2D.getWidth(Pictures.INTRO_LINE);
    // Rounds up so the last tile covers any remainder; for example, a 240 px screen with 50 px
    // tiles needs 5.
    int tileCount = UserApp.getWidth() / Graphics2D.getWidth(Pictures.INTRO_LINE)
        + (UserApp.getWidth() % Graphics2D.getWidth(Pictures.INTRO_LINE) != 0 ? 1 : 0);
    for (int i1 = 0; i1 < tileCount; i1++) {
      g.drawImage(Pictures.INTRO_LINE, i1 * tileWidth, m_topLineY, 20);
      g.drawImage(Pictures.INTRO_LINE, i1 * tileWidth, m_bottomLineY, 20);
    }
    g.setClip(m_rc.x, m_rc.y, m_rc.dx, m_rc.dy);
    for (int i = 0; i < m_drawingLines; i++) {
      int x = 0, y = 0;
      if (m_selectionRight > m_selectionLeft) {
        // The width is measured over the line's range in m_pText, which matches
        // textBoxLines[m_curLine + i].
        x = (m_rc.dx - Graphics2D.charsWidth(Fonts.MAIN_FONT, m_pText.toCharArray(),((Integer) m_lines.elementAt(m_curLine + i)).intValue(),((Integer) m_lengths.elementAt(m_curLine + i)).intValue())) / 2;
      } else {
        x = m_rc.x;
      }
      y = m_rc.y + i * (Graphics2D.getFontHeight(Fonts.MAIN_FONT) + 2);
      g.drawString(textBoxLines[m_curLine + i], x, y, 20);
    }

    g.setClip(clipX, clipY, clipWidth, clipHeight);
    // The frame and portrait are drawn after the text, so they cover it where they overlap.
    super.draw(g);
  }

  /**
   * Returns true when the key is consumed. While help is open, unhandled keys are consumed too,
   * through the final return showContext.
   */
  public boolean onKeyPressed(int keyCode) {
    if (UserApp.m_LangSelIsActive || UserApp.m_SoundPoundOffScreen
        || UserApp.m_splashIsActive) {
      return false;
    }
    // With no visible text, only the star key goes on, so help can still be opened.
    if (!(m_pText != null && isVisible) && keyCode != Platform.KEY_STAR) {
      return false;
    }
    if (isGameHelp && keyCode != Platform.KEY_STAR && keyCode != Platform.KEY_NUM2 && keyCode != Platform.KEY_NUM8
        && keyCode != Platform.KEY_UP_CODE && keyCode != Platform.KEY_DOWN_CODE) {
      return true;
    }
    switch (keyCode) {
    case Platform.KEY_STAR:
      if (showContext) {
        isGameHelp = !isGameHelp;
        showContext = false;
        setEmotion(oldEmotion);
        setText(oldText);
        setVisible(oldVisibility);
        UserApp.gameFreeze = false;
      } else {
        setContextText();
        isGameHelp = !isGameHelp;
        UserApp.gameFreeze = true;
      }
      return true;
    case Platform.KEY_UP_CODE:
    case Platform.KEY_NUM2:
      if (m_curLine > 0) {
        m_curLine--;
        return true;
      }
      break;
    case Platform.KEY_DOWN_CODE:
    case Platform.KEY_NUM8:
      // Example: 10 lines with 4 visible lets m_curLine reach 6, which puts the last line at the
      // bottom.
      if (m_drawingLines != m_linesAmount
          && m_curLine < m_linesAmount - m_drawingLines) {
        m_curLine++;
        return true;
      }
      break;
    }
    return showContext;
  }

  protected void recalculate() {
    if (m_pText == null) {
      return;
    }
    m_lines.setSize(0);
    m_lengths.setSize(0);
    m_lines.ensureCapacity(100);
    m_lengths.ensureCapacity(100);
    m_curLine = 0;
    m_linesAmount = 0;
    m_drawingLines = 0;
    m_lines.addElement(new Integer(0));
    m_linesAmount++;
    m_lengths.addElement(new Integer(0));
    int font = Fonts.MAIN_FONT;
    int i = m_pText.length();
    int minLen = 0;
    int maxLen = 0;
    int maxLenPos = 0;
    int breakPos = 0;
    boolean breakFound = false;
    boolean forcedBreak = false;
    int fontHeight = Graphics2D.getFontHeight(Fonts.MAIN_FONT);
    // The text area begins half a font height below the top separator and is 1.5 font heights
    // shorter than the band.
    m_rc.x = fontHeight;
    m_rc.dx = UserApp.getWidth() - fontHeight * 2;
    m_rc.y = m_topLineY + Graphics2D.getHeight(Pictures.INTRO_LINE) + fontHeight / 2;
    m_rc.dy = m_bottomLineY - m_topLineY - fontHeight * 3 / 2;
    // i counts the characters still to place. Each pass wraps one line that starts at maxLenPos
    // and ends at maxLen, where a space or '|' is consumed as the separator.
    while (i > 0) {
      minLen = 0;
      maxLen = -1 + maxLenPos;
      // Extend the line word by word until it no longer fits or hits a line break.
      while (minLen <= m_rc.dx) {
        for (maxLen++; maxLen < m_pText.length()
            && m_pText.charAt(maxLen) != ' ' && m_pText.charAt(maxLen) != '|'; maxLen++) {
        }
        if (m_pText.length() > 0) {
          if (maxLen < m_pText.length()) {
            minLen = Graphics2D.charsWidth(font, m_pText.toCharArray(), maxLenPos, maxLen
                - maxLenPos);
          } else {
            minLen = Graphics2D.charsWidth(font, m_pText.toCharArray(), maxLenPos,
                m_pText.length() - maxLenPos);
          }
        } else {
          minLen = 0;
        }
        if (maxLen >= m_pText.length() || m_pText.charAt(maxLen) == '|') {
          break;
        }
      }
      // The line stopped at a space because it overflowed. Backing up to the previous space,
      // breakFound keeps the longest prefix narrower than the box, in case there is no space to
      // break at.
      if (maxLen < m_pText.length() && m_pText.charAt(maxLen) != '|'
          || minLen > m_rc.dx) {
        for (maxLen--; m_pText.charAt(maxLen) != ' ' && maxLen != maxLenPos; maxLen--) {
          if (Graphics2D.charsWidth(font, m_pText.toCharArray(), maxLenPos, maxLen
              - maxLenPos) < m_rc.dx
              && !breakFound) {
            breakPos = maxLen;
            breakFound = true;
          }
        }
        // A single word wider than the box is cut at the last position that fits.
        if (maxLen == maxLenPos) {
          maxLen = breakPos;
          forcedBreak = true;
        }
      }
      if (m_linesAmount + 1 > m_lines.size()) {
        m_lines.setSize(m_linesAmount + 1);
      }
      if (m_linesAmount + 1 > m_lengths.size()) {
        m_lengths.setSize(m_linesAmount + 1);
      }
      // The next line starts just past the separator (maxLen + 1); a forced break has no separator
      // to skip.
      if (!forcedBreak) {
        m_lines
            .setElementAt(new Integer(
                ((Integer) m_lines.elementAt(m_linesAmount - 1)).intValue() + maxLen
                    - maxLenPos + 1), m_linesAmount);
      } else {
        m_lines
            .setElementAt(new Integer(
                ((Integer) m_lines.elementAt(m_linesAmount - 1)).intValue() + maxLen
                    - maxLenPos), m_linesAmount);
      }
      m_lengths.setElementAt(new Integer(maxLen - maxLenPos), m_linesAmount - 1);
      m_linesAmount++;
      // Counts down the remaining characters, including the skipped separator, if any.
      i -= maxLen - maxLenPos + (forcedBreak ? 0 : 1);
      if (!forcedBreak) {
        maxLenPos = maxLen + 1;
      } else {
        maxLenPos = maxLen;
      }
      breakFound = false;
      forcedBreak = false;
    }
    m_linesAmount--;
    // Each line takes font height plus 2 pixels; for example, a 200 px area with a 12 px font fits
    // 14 lines.
    m_drawingLines = m_rc.dy / (Graphics2D.getFontHeight(font) + 2);
    // When all lines fit, the bottom edge shrinks to the text. Example: top 14, font 12 and 3
    // lines give 14 + 12 + 14 * 3 = 68.
    if (m_drawingLines >= m_linesAmount) {
      m_hasScrolling = false;
      m_drawingLines = m_linesAmount;
      m_bottomLineY = m_topLineY + fontHeight + (Graphics2D.getFontHeight(Fonts.MAIN_FONT) + 2) * m_linesAmount;
    } else {
      m_hasScrolling = true;
    }
    if (m_hasScrolling) {
      // Scrolling text moves down half a font height to make room for the "^" marker, so the
      // visible line count is recomputed.
      m_rc.y += Graphics2D.getFontHeight(Fonts.MAIN_FONT) / 2;
      m_rc.dy -= Graphics2D.getFontHeight(Fonts.MAIN_FONT) / 2;
      m_drawingLines = (m_rc.dy) / (Graphics2D.getFontHeight(font) + 2);
    }
    textBoxLines = new String[m_linesAmount];
    for (int k = 0; k < m_linesAmount; k++) {
      int start = ((Integer) m_lines.elementAt(k)).intValue();
      int length = ((Integer) m_lengths.elementAt(k)).intValue();
      // Zero-length lines, such as those from two '|' in a row, become empty strings. Empty text
      // yields no lines at all, so draw paints only the band.
      textBoxLines[k] = length != 0 ? m_pText.substring(start, start + length) : "";
    }

  }

  /**
   * Passing (0, 0) turns off both the blink and the centring.
   */
  public void setSelection(int left, int right) {
    m_selectionLeft = left;
    m_selectionRight = right;
  }

  public boolean contextActive() {
    return showContext;
  }

  public boolean isVisible() {
    return isVisible && m_pText != null;
  }

}
