/*
 * Draws one bowler's score sheet as a horizontal strip of score-cell images, with a triangle under
 * each cell, plus pin marks, running totals, frame numbers, the bowler's name and left and right
 * scroll arrows. The constructor lays out the cells from right to left in the inherited element
 * list. Each bowler's strip is stacked above the next one according to the bowler index.
 * setCurrentFrameNum, scrollH and setXCoord move every element together, either clamping the strip
 * to the screen or centring a strip that is narrower than it. draw paints the images, then
 * paintText reads this bowler's entry in game.scores; setVisible stamps the time that draw uses to
 * advance play by itself after two seconds.
 */
package userapp;

import vallevel.Graphics2D;
import vallevel.StringTable;

class FrameResultObject extends FlatObject
{
    public static final int TEXT_X_CORRECTION = -3;
    public static final int TEXT_Y_CORRECTION = 0;

  /**
   * Milliseconds a shown sheet waits in draw before it may press the centre key itself.
   */
  public static final int FRAME_RESULTS_AUTOHIDE_TIME = 2000;

  /**
   * Bit flags combined in m_arrowsFlag; paintText draws an arrow only while its bit is set.
   */
  public static final int FRAME_RESULTS_ARROW_LEFT = 1;
  public static final int FRAME_RESULTS_ARROW_RIGHT = 2;

  private int turkeyPhase;

  /**
   * Horizontal step between frames: the cell image width, or 1.5 times it in duck pins once the
   * constructor has finished.
   */
  private int cellSize;

  /**
   * Total strip width; when it is less than the screen width, the strip is centred and no arrows
   * are shown.
   */
  private int m_frameResultsWidth;

  private int m_bowlerIndex;

  private int m_arrowsFlag;

  /**
   * Static, so all sheets share it: each new instance resets it to false, and once any sheet's
   * paintText finds too little room above its cells, names are centred on every sheet.
   */
  private static boolean centerNames;

  private int m_font = 2;

  /**
   * Application time of the last setVisible(true), used by the autohide check in draw.
   */
  private int m_startTime;

  /**
   * Elements end up ordered from the rightmost frame to frame 0, so element 0 is the rightmost
   * image and element size()-2 is the leftmost cell, which setXCoord and paintText use as their
   * anchor.
   */
  public FrameResultObject( Game game, int bowlerIndex ) {
    super( game );

    // score cell
    FlatObject.TFlatElement frameTemplate = new TFlatElement();
    frameTemplate.isVisible = true;
    frameTemplate.imageId = Pictures.SCORE_CELL;

    // score cell triangle
    FlatObject.TFlatElement arrowTemplate = new TFlatElement();
    arrowTemplate.isVisible = true;
    arrowTemplate.imageId = Pictures.SCORE_CELL_TRIANGLE;

    m_bowlerIndex = bowlerIndex;

    int h = UserApp.getHeight();
    cellSize = Graphics2D.getWidth( Pictures.SCORE_CELL );
    // Counts this bowler and every bowler after it, so bowler 0 sits highest and the last bowler
    // sits on the bottom edge of the screen.
    int vertCellsCnt = game.getPlayersNum() - bowlerIndex;
    int cellHeight = Graphics2D.getHeight( Pictures.SCORE_CELL );

    int frameCorrection = vertCellsCnt == 2 ? 0 : 0;
    // Example: screen height 320, cell height 30, two players, bowler 0 gives 320 - 60 - 16 + 1 =
    // 245, leaving a gap of 5% of the screen height between strips.
    frameTemplate.yPos =
    h - vertCellsCnt * cellHeight -
        ( vertCellsCnt - 1 ) * 5 * UserApp.getHeight() / 100
        + 1 + frameCorrection;

    int arrowWidth = Graphics2D.getWidth( Pictures.SCORE_CELL_TRIANGLE );
    int arrowHeight = Graphics2D.getHeight( Pictures.SCORE_CELL_TRIANGLE );
    // Centres the triangle in the bottom third of the cell: two thirds down, plus half a third,
    // minus half the triangle height.
    arrowTemplate.yPos =
        frameTemplate.yPos + cellHeight / 3 * 2 + ( cellHeight / 6 - (arrowHeight >> 1) );

    if( game.gameMode != Consts.GAME_MODE_DUCK_PINS ) {
      // Starts half a cell to the right of the last frame's cell; outside precision mode an extra
      // cell image goes there to widen the last frame.
      frameTemplate.xPos = cellSize * ( game.numOfFrames - 1 ) + ( cellSize >> 1 );
      if( game.gameMode != Consts.GAME_MODE_PRECISION ) {
        elements.addElement( frameTemplate.duplicate() );
      }
      frameTemplate.xPos -= ( cellSize >> 1 );
      // Each pass adds a cell and its centred triangle, then steps one cell left, so frames are
      // added from last to first.
      for( int i = 0; i < game.numOfFrames; i++ ) {
        arrowTemplate.xPos = frameTemplate.xPos + ( ( cellSize - arrowWidth ) >> 1 );
        elements.addElement( frameTemplate.duplicate() );
        frameTemplate.xPos -= cellSize;
        elements.addElement( arrowTemplate.duplicate() );
      }
      if( game.gameMode != Consts.GAME_MODE_PRECISION ) {
        // Element 2 is the last frame's triangle; moving it a quarter cell centres it under that
        // frame's cell-and-a-half span, for example 6 pixels for a 24-pixel cell.
        getElement( 2 ).xPos += ( cellSize >> 2 );
      }
    } else {
      // Each duck-pins frame is two cells overlapping by half a cell, 1.5 cells wide in total,
      // with the triangle centred over that span.
      frameTemplate.xPos = cellSize * 14;
      for( int i = 0; i < game.numOfFrames; i++ ) {
        elements.addElement( frameTemplate.duplicate() );
        frameTemplate.xPos -= ( cellSize >> 1 );
        elements.addElement( frameTemplate.duplicate() );
        arrowTemplate.xPos = frameTemplate.xPos + ( ( ( cellSize >> 1 ) * 3 - arrowWidth ) >> 1 );
        elements.addElement( arrowTemplate.duplicate() );
        frameTemplate.xPos -= cellSize;
      }
      // From here on, cellSize is the 1.5-cell frame step used by the width and scroll
      // calculations.
      cellSize = (cellSize >> 1) * 3;
    }

    if( game.gameMode == Consts.GAME_MODE_DUCK_PINS || game.gameMode == Consts.GAME_MODE_PRECISION ) {
      m_frameResultsWidth = cellSize * game.numOfFrames;
    } else {
      // The extra half cell accounts for the widened last frame.
      m_frameResultsWidth = cellSize * game.numOfFrames + (cellSize >> 1);
    }
    setVisible( false );
    turkeyPhase = 0;
    m_arrowsFlag = FRAME_RESULTS_ARROW_LEFT | FRAME_RESULTS_ARROW_RIGHT;
    centerNames = false;
  }

  /**
   * Frames within the first screenful leave the strip at x 0; a later frame is placed in the last
   * whole slot. Example: width 240 and step 24 give 10 slots, so frame 12 gives targetX (10 - 1 -
   * 12) * 24 = -72.
   */
  public void setCurrentFrameNum( int frameNum ) {
    int targetX;
    if( frameNum < ( UserApp.getWidth() / cellSize ) ) {
      targetX = 0;
    } else {
      targetX = ( UserApp.getWidth() / cellSize - 1 - frameNum ) * cellSize;
    }

    // Every element using either score-cell picture is switched to image id 12, or to 13 in
    // precision mode; triangles are left unchanged.
    for( int i = 0; i < elements.size(); i++ ) {
      int imgId = 12;
      if( game.gameMode == Consts.GAME_MODE_PRECISION ) {
        imgId = 13;
      }
      if( getElement( i ).imageId == Pictures.SCORE_CELL_PRECISION ||
          getElement( i ).imageId == Pictures.SCORE_CELL ) {
        getElement( i ).imageId = imgId;
      }
    }
    setXCoord( targetX );
  }

  /**
   * targetX is the wanted x of the leftmost cell (element size()-2); every element moves by the
   * same amount, so the layout keeps its shape.
   */
  public void setXCoord( int targetX ) {
    int lastCellIndex = elements.size() - 1;
    int currentX = getElement( lastCellIndex - 1 ).xPos;
    int scrollX = targetX - currentX;
    // A strip narrower than the screen ignores targetX: the shift puts element 0's right edge at
    // the screen width minus half the spare width, which centres the strip, and both arrows are
    // cleared.
    if( m_frameResultsWidth < UserApp.getWidth() ) {
      scrollX += UserApp.getWidth() - getElement( 0 ).xPos - scrollX
          - Graphics2D.getWidth( getElement( 0 )
          .imageId ) - ( UserApp.getWidth() - m_frameResultsWidth ) / 2;
      for( int i = lastCellIndex; i >= 0; i-- ) {
        getElement( i ).xPos += scrollX;
      }
      m_arrowsFlag = 0;
      return;
    } else {
      m_arrowsFlag = FRAME_RESULTS_ARROW_LEFT | FRAME_RESULTS_ARROW_RIGHT;
    }
    // If the right edge would move inside the screen, it is pinned to the screen width; otherwise,
    // if the leftmost cell would leave a gap on the left, it is pinned to x 0.
    if( getElement( 0 ).xPos + scrollX + Graphics2D.getWidth( getElement( 0 ).imageId ) < UserApp.getWidth() ) {
      scrollX += UserApp.getWidth() - getElement( 0 ).xPos - scrollX
        - Graphics2D.getWidth( getElement( 0 ).imageId );
    } else if( currentX + scrollX > 0 ) {
      scrollX -= scrollX + currentX;
    }
    // An arrow is hidden only when its end sits exactly on the screen edge, so an arrow still
    // shows on each side that has more cells to scroll to.
    if( getElement( 0 ).xPos + scrollX + Graphics2D.getWidth( getElement( 0 ).imageId ) == UserApp.getWidth() ) {
      m_arrowsFlag &= ~FRAME_RESULTS_ARROW_RIGHT;
    }
    if( currentX + scrollX == 0 ) {
      m_arrowsFlag &= ~FRAME_RESULTS_ARROW_LEFT;
    }
    for( int i = lastCellIndex; i >= 0; i-- ) {
      getElement( i ).xPos += scrollX;
    }
  }

  /**
   * Text follows the thirds of a cell: pin marks go in the top row, running totals in the middle
   * row and frame numbers in the bottom row, with each mark column half a cell (itemWidth) wide.
   */
  public void paintText( Graphics2D g ) {
    String str = new String();
    int oldFont = 2;
    g.setFont( m_font );
    int stringHeight = Graphics2D.getFontHeight( m_font );
    int index = elements.size() - 2;
    int itemWidth = Graphics2D.getWidth( Pictures.SCORE_CELL ) >> 1;
    int itemHeight = Graphics2D.getHeight( Pictures.SCORE_CELL ) / 3;
    int addWidth = itemWidth / 2 - 1;
    int addHeight = itemHeight / 2;
    if( !isVisible() ) {
      return;
    }

    /* Print results */
    int i = 0;
    // Frames are drawn up to the current frame or game.lastFrame, whichever is lower.
    int maxFrame = Math.min( game.scores[m_bowlerIndex].currentFrame, game.lastFrame );
    // Subtraction binds before >>, so this is half the space left around an X glyph; for example,
    // itemWidth 12 and a glyph width of 8 give 2.
    int halfExtra = itemWidth - Graphics2D.substringWidth( Fonts.MAIN_FONT, "X", 0, 1 ) >> 1;
    int halfExtraV = itemHeight - stringHeight >> 1;
    int baseX = getElement( index ).xPos + halfExtra;
    int baseY = getElement( index ).yPos + halfExtraV;
    int currX = baseX;
    int currY = baseY + itemHeight;
    while( i <= maxFrame ) {
      g.setColor( 0xffffff );
      if( i <= game.scores[m_bowlerIndex].lastClosedFrame ) {
        // The last frame reads its total at lastClosedFrame rather than at its own index.
        int frameScore = game.scores[m_bowlerIndex].playerScore[
            i != game.numOfFrames - 1 ? i : game.scores[m_bowlerIndex].lastClosedFrame ];

        int specialX = 0;
        // Duck pins and the widened last frame shift the total half a column right to centre it
        // over the wider span.
        if( game.gameMode == Consts.GAME_MODE_DUCK_PINS ||
            ( i == game.numOfFrames - 1 && game.gameMode != Consts.GAME_MODE_PRECISION ) ) {
          specialX = addWidth;
        }
        if( i <= game.lastFrame ) {
          String numStr = "" + frameScore;
          g.drawChars( numStr.toCharArray(), 0, numStr.length(), currX + itemWidth + specialX - 1 + TEXT_X_CORRECTION, currY + addHeight + TEXT_Y_CORRECTION, 3 );

          currX += cellSize;
        }
      }

      // playerFrames[i] is the index of the frame's first throw; when it equals currentThrow, that
      // throw has not happened yet, so drawing stops.
      if( game.scores[m_bowlerIndex].playerFrames[i] == game.scores[m_bowlerIndex].currentThrow ) {
        break;
      }

      if( game.gameMode == Consts.GAME_MODE_PRECISION ) {
        int bowlingX = baseX + itemWidth;
        // A precision frame shows only an X, when its single throw scored, and advances a full
        // cell.
        if( game.scores[m_bowlerIndex].playerThrows[game.scores[m_bowlerIndex].playerFrames[i]] > 0 ) {
          String resStr = "X";
          g.drawChars( resStr.toCharArray(), 0, resStr.length(), bowlingX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );
        }
        baseX = bowlingX + itemWidth;
      } else {
        String resStr = resultToString( game.scores[m_bowlerIndex].playerFrames[i], true );
        g.drawChars( resStr.toCharArray(), 0, resStr.length(), baseX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );

        baseX += itemWidth;
        // Stops after the first mark while the second throw is still to come.
        if( game.scores[m_bowlerIndex].playerFrames[i] + 1 == game.scores[m_bowlerIndex].currentThrow ) {
          break;
        }
        if( isStrike( game.scores[m_bowlerIndex].playerFrames[i] ) ) {
          // Final-frame strike bonuses depend on how far currentFrame has gone past lastFrame: one
          // past shows the second ball; two past adds the third ball as a spare or count unless
          // the second ball was a strike; three past shows both following balls as first-ball
          // marks.
          if( i == game.lastFrame ) {
            int secondRollIndex = game.scores[m_bowlerIndex].playerFrames[i] + 1;
            if( game.scores[m_bowlerIndex].currentFrame == game.lastFrame + 1 ) {
              resStr = resultToString( secondRollIndex, true );
              g.drawChars( resStr.toCharArray(), 0, resStr.length(), baseX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );
            } else if( game.scores[m_bowlerIndex].currentFrame == game.lastFrame + 2 ) {
              resStr = resultToString( secondRollIndex, true );
              g.drawChars( resStr.toCharArray(), 0, resStr.length(), baseX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );

              if( !isStrike( secondRollIndex ) ) {
                baseX += itemWidth;
                resStr = resultToString( secondRollIndex, false );
                g.drawChars( resStr.toCharArray(), 0, resStr.length(), baseX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );
              }
            } else if( game.scores[m_bowlerIndex].currentFrame == game.lastFrame + 3 ) {
              resStr = resultToString( secondRollIndex, true );
              g.drawChars( resStr.toCharArray(), 0, resStr.length(), baseX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );

              baseX += itemWidth;
              resStr = resultToString( secondRollIndex + 1, true );
              g.drawChars( resStr.toCharArray(), 0, resStr.length(), baseX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );
            }
          } else if( i < 9 ) {
            // A strike outside the final frame leaves its second box empty, and also the third box
            // in duck pins.
            baseX += itemWidth;
            if( game.gameMode == Consts.GAME_MODE_DUCK_PINS ) {
              baseX += itemWidth;
            }
          }
        } else {
          resStr = resultToString( game.scores[m_bowlerIndex].playerFrames[i], false );
          g.drawChars( resStr.toCharArray(), 0, resStr.length(), baseX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );

          baseX += itemWidth;
          // A final-frame spare shows its bonus ball, two throws after the first, once
          // currentFrame is two past lastFrame.
          if( isSpare( game.scores[m_bowlerIndex].playerFrames[i] ) && i == game.lastFrame ) {
            int secondRollIndex = game.scores[m_bowlerIndex].playerFrames[i] + 1;
            if( game.scores[m_bowlerIndex].currentFrame == game.lastFrame + 2 ) {
              resStr = resultToString( secondRollIndex + 1, true );
              g.drawChars( resStr.toCharArray(), 0, resStr.length(), baseX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );
            }
          }
          // Duck-pins frames show a third ball unless the first two made a spare; a zero shows F
          // on a fault and a dash otherwise.
          if( game.gameMode == Consts.GAME_MODE_DUCK_PINS ) {
            if( game.scores[m_bowlerIndex].playerFrames[i] + 2
                == game.scores[m_bowlerIndex].currentThrow ) {
              break;
            }
            if( !isSpare( game.scores[m_bowlerIndex].playerFrames[i] ) ) {
              int value = game.scores[m_bowlerIndex].playerThrows[game.scores[m_bowlerIndex].playerFrames[i] + 2];
              boolean fault = game.scores[m_bowlerIndex].playerFaults[game.scores[m_bowlerIndex].playerFrames[i] + 2];
              if( value == 0 ) {
                resStr = fault ? "F" : "-";
              } else {
                resStr = "" + value;
              }
              g.drawChars( resStr.toCharArray(), 0, resStr.length(), baseX + addWidth + TEXT_X_CORRECTION, baseY + addHeight + TEXT_Y_CORRECTION, 3 );
            }
            baseX += itemWidth;
          }
        }
      }
      i++;
    }

    int oldClipWidth = g.getClipWidth();
    int oldClipHeight = g.getClipHeight();
    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int startX = getElement( index ).xPos;
    int startY = getElement( index ).yPos + ( itemHeight << 1 ) + addHeight / 2;
    // Frame numbers are clipped to the band between the widths of the < and > glyphs, so they
    // never draw over the scroll arrows.
    g.setClip( Graphics2D.substringWidth( m_font, "<", 0, 1 ), startY, oldClipWidth - Graphics2D.substringWidth( m_font, ">", 0, 1 ) - Graphics2D.substringWidth( m_font, "<", 0, 1 ) - 2, stringHeight );
    for( i = 0; i < game.numOfFrames; i++ ) {
      g.setColor( 0xffffff );
      String numStr = "" + (i + 1);
      int specialX = 0;
      // Centre of cell i; duck pins use the 1.5-cell step, and the widened last frame moves its
      // number a quarter cell right.
      int startWidth = startX + ( i * (itemWidth << 1) + (itemWidth) );
      if( game.gameMode == Consts.GAME_MODE_DUCK_PINS ) {
        startWidth = startX + ( i * (itemWidth * 3) + (itemWidth + addWidth) );
      } else {
        if( i == game.numOfFrames - 1 && game.gameMode != Consts.GAME_MODE_PRECISION ) {
          specialX = itemWidth >> 1;
        }
      }
      g.drawChars( numStr.toCharArray(), 0, numStr.length(), startWidth + specialX + TEXT_X_CORRECTION + 2, startY + TEXT_Y_CORRECTION, 17 );
      currX += cellSize;
    }
    g.setClip( oldClipX, oldClipY, oldClipWidth, oldClipHeight );

    // When the name line would come within the small triangle height plus 15 pixels of the top,
    // names switch to centred on every sheet.
    if( getElement( index ).yPos - stringHeight
        < Graphics2D.getHeight( Pictures.TRIANGLE_SMALL ) + 15 ) {
      centerNames = true;
    }
    int offsetX = 0;
    if( m_frameResultsWidth < UserApp.getWidth() ) {
      offsetX = ( UserApp.getWidth() - m_frameResultsWidth ) / 2;
    }
    // The name's StringTable id is the player's id offset by 57.
    int textId = game.getGameWorld().players[m_bowlerIndex].playerId + 57;
    if( centerNames ) {
      g.drawString( StringTable.get( textId ),
          UserApp.getWidth() / 2,
          getElement( index ).yPos - stringHeight, 17 );
    } else {
      g.drawString( StringTable.get( textId ),
          offsetX,
          getElement( index ).yPos - stringHeight, 20 );
    }

    startX = 0;
    // Arrows are centred vertically in the bottom third of the cell.
    startY = getElement( index ).yPos + ( itemHeight << 1 ) + ( itemHeight - stringHeight >> 1 );
    String tempStr = "<";
    if( ( m_arrowsFlag & FRAME_RESULTS_ARROW_LEFT ) > 0 ) {
      g.drawChars( tempStr.toCharArray(), 0, tempStr.length(), startX, startY, 20 );
    }

    tempStr = ">";
    // The > arrow is right-aligned to the clip width, measured in MAIN_FONT.
    startX = g.getClipWidth() - Graphics2D.substringWidth( Fonts.MAIN_FONT, tempStr, 0, tempStr.length() );
    if( ( m_arrowsFlag & FRAME_RESULTS_ARROW_RIGHT ) > 0 ) {
      g.drawChars( tempStr.toCharArray(), 0, tempStr.length(), startX, startY, 20 );
    }

    g.setFont( oldFont );
  }

  private boolean isStrike( int frame ) {
    // The argument is a throw index into playerThrows, not a frame number; 10 pins down is a
    // strike.
    return game.scores[m_bowlerIndex].playerThrows[frame] == 10;
  }

  private boolean isSpare( int frame ) {
    // Also reads the following throw, so the argument must not be the last index in the array.
    return game.scores[m_bowlerIndex].playerThrows[frame]
            + game.scores[m_bowlerIndex].playerThrows[frame + 1] == 10;
  }

  /**
   * First ball shows X for 10, F or - for 0 according to its fault flag, otherwise the count;
   * second ball shows / when the pair totals 10, otherwise F, - or the count using the second
   * throw's fault. Example: throws 7 and 3 give 7 and /.
   */
  private String resultToString( int frame, boolean isFirst ) {
    int val1 = game.scores[m_bowlerIndex].playerThrows[frame];
    int val2 = game.scores[m_bowlerIndex].playerThrows[frame + 1];
    boolean fault = game.scores[m_bowlerIndex].playerFaults[isFirst ? frame : frame + 1];
    String resStr = new String();
    if( isFirst ) {
      if( val1 == 10 ) {
        resStr = "X";
      } else if( val1 == 0 ) {
        resStr = fault ? "F" : "-";
      } else {
        resStr = "" + val1;
      }
    } else {
      if( val1 + val2 == 10 ) {
        resStr = "/";
      } else if( val2 == 0 ) {
        resStr = fault ? "F" : "-";
      } else {
        resStr = "" + val2;
      }
    }
    return resStr;
  }

  public void draw( Graphics2D g ) {
    if( !isVisible ) {
      return;
    }
    // A centred, narrower strip gets a black band across the bottom of the screen, which clears
    // the margins on both sides.
    if( m_frameResultsWidth < UserApp.getWidth() ) {
      g.getGraphics().setColor( 0 );
      int height = Graphics2D.getHeight( Pictures.SCORE_CELL );
      g.getGraphics().fillRect( 0, UserApp.getHeight() - height + 1, UserApp.getWidth(), height - 1 );
    }
    // After two seconds on screen, in normal mode, when bowler 1 is up and the throw result is not
    // 10, a non-strike first ball triggers a centre key press and this frame is not painted.
    if( Game.getApplicationTime() - m_startTime > FRAME_RESULTS_AUTOHIDE_TIME &&
        game.gameMode == Consts.GAME_MODE_NORMAL && game.getGameWorld().getCurrentBowler() == 1 &&
        game.throwResult != 10 ) {
      int availableThrowIndex = game.scores[game.currentPlayer].currentThrow - 1;
      // The throw just made counts only if it is the first ball of the current frame or of the
      // previous frame.
      int checkIndex = game.scores[game.currentPlayer].playerFrames[game.scores[game.currentPlayer].currentFrame];
      if( checkIndex != availableThrowIndex && game.scores[game.currentPlayer].currentFrame > 0 ) {
        checkIndex = game.scores[game.currentPlayer].playerFrames[game.scores[game.currentPlayer].currentFrame - 1];
      }
      if( checkIndex == availableThrowIndex
          && game.scores[game.currentPlayer].playerThrows[availableThrowIndex] != 10 ) {
        game.onKeyPressed( Platform.KEY_CENTER_CODE );
        return;
      }
    }
    int size = elements.size();
    for( int i = 0; i < size; i++ ) {
      int oldClipWidth = g.getClipWidth();
      int oldClipHeight = g.getClipHeight();
      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      // Triangles are clipped to the band between the arrows, one font height tall from their top.
      if( getElement( i ).imageId == Pictures.SCORE_CELL_TRIANGLE ) {
        // Clipping boundaries
        g.setClip( Graphics2D.substringWidth( m_font, "<", 0, 1 ), getElement( i ).yPos,
            oldClipWidth - Graphics2D.substringWidth( m_font, ">", 0, 1 )
                - Graphics2D.substringWidth( m_font, "<", 0, 1 ) - 2, Graphics2D.getFontHeight( m_font ) );
      }
      if( getElement( i ).isVisible ) {
        g.drawImage( getElement( i ).imageId, getElement( i ).xPos, getElement( i ).yPos,
          20 );
      }
      g.setClip( oldClipX, oldClipY, oldClipWidth, oldClipHeight );
    }
    paintText( g );
  }

  public void setVisible( boolean visible ) {
    super.setVisible( visible );
    if( visible ) {
      // Only showing the sheet restarts the autohide timer.
      m_startTime = Game.getApplicationTime();
    }
  }

  public void scrollH( int delta ) {
    // Scrolls relative to the leftmost cell's current x; setXCoord applies the clamping.
    setXCoord( getElement( elements.size() - 2 ).xPos + delta );
  }
}
