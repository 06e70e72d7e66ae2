/*
 * Builds a screen overlay that shows the result of a throw: a pin triangle, its pins, a ring, a
 * cross, a face with its frame and a caption typed out one character at a time. The constructor
 * adds every element in a fixed order and records where each one sits in the list. resetPins
 * places the ten pins from the physics translations, sets the ring, cross and face for the game
 * mode and state, restarts the blink timer and picks the caption. getElement applies blinking as
 * elements are fetched, and paintText reveals the caption. setVisible(true) records the time that
 * paintText uses to dismiss the overlay on its own.
 */
package userapp;

import vallevel.Debug;
import vallevel.Graphics2D;
import vallevel.StringTable;

class ThrowResultObject extends FlatObject
{
	/**
	 * Blink state is shared by every blinking element. blinkShowOn flips after showTime or
	 * hideTime ms, and blinkCounter counts off-then-on cycles up to blinkAmount.
	 */
	private int blinkCounter;
	private int blinkAmount;
	private int timeOfLastBlink;
	private int showTime;
	private int hideTime;
	private boolean blinkShowOn;
	
	/**
	 * These indices are positions in the element list, fixed by the order in which the constructor
	 * adds the elements.
	 */
	private int m_faceFrameIndex;
	private int m_ringIndex;
	private int m_crossIndex;
	private int m_firstPinIndex;
	private int m_faceIndex;
	private int m_anim01Index;
	private int m_anim02Index;
	private int m_animFrameDelay ;

	private boolean m_animIsStarted;
	private String m_text = new String();
	private int m_triangleX;
	private int m_triangleY;
	
	/**
	 * Caption reveal state: the number of characters shown, the time of the last reveal step and
	 * the ms per character.
	 */
	private int m_symbCurrent;
	private int m_symbStartTime;
	private int m_symbAnimSpeed;
	
	/**
	 * Set by setVisible(true); paintText measures the auto-dismiss delay from this time.
	 */
	private int m_startTime;

	private static final int TRHOW_RESULTS_AUTOHIDE_TIME = 2000;

	
	public ThrowResultObject(Game game)
	{
		super(game);
		
		m_animFrameDelay = 100;
		
		blinkCounter = 0;
		blinkAmount = 3;
		timeOfLastBlink = Game.getApplicationTime();
		showTime = 300;
		hideTime = 300;
		blinkShowOn = true;
		
		TFlatElement tempElement = new TFlatElement();
		
		tempElement.isVisible = true;
		
		// Triangle
		m_triangleX = (UserApp.getWidth() - Graphics2D.getWidth(Pictures.TRIANGLE)) / 2;
		// The triangle is centred vertically in the space left below the face frame and above one
		// line of MAIN_FONT. For example, with a screen height of 320, a font height of 20, a
		// frame height of 60 and a triangle height of 140, this gives 60 + (320 - 20 - 60 - 140) /
		// 2 = 110.
		m_triangleY = Graphics2D.getHeight(Pictures.FACE_FRAME) + (UserApp.getHeight() - 
					Graphics2D.getFontHeight(Fonts.MAIN_FONT) - 
					Graphics2D.getHeight(Pictures.FACE_FRAME) -
					Graphics2D.getHeight(Pictures.TRIANGLE)) / 2;
		
		tempElement.imageId = Pictures.TRIANGLE;
		tempElement.xPos = m_triangleX;
		tempElement.yPos = m_triangleY;
		// Each add stores duplicate() of the one scratch element, which is then edited for the
		// next entry. Each stored index is read from size() just before its add.
		elements.addElement(tempElement.duplicate());
		
		// Pins
		tempElement.imageId = Pictures.TRIANGLE_PIN; 
		
		m_firstPinIndex = elements.size(); 
		
		// The ten pin slots start at 0,0; resetPins gives them their real positions.
		for (int i = 0; i < 10; i++)
		{
			tempElement.xPos = 0;
			tempElement.yPos = 0;
			elements.addElement(tempElement.duplicate());
		}
		
		// Ring
		tempElement.xPos = -200;
		// A position of -200 parks an element off screen. The ring and cross stay there until
		// resetPins places them.
		tempElement.yPos = -200;
		tempElement.imageId = Pictures.TRIANGLE_PIN_RING;
		m_ringIndex = elements.size();
		elements.addElement(tempElement.duplicate());

		// Cross
		tempElement.imageId = Pictures.TRIANGLE_PIN_CROSS;
		m_crossIndex = elements.size();
		elements.addElement(tempElement.duplicate());

		// Face frame
		tempElement.xPos = UserApp.getWidth() - Graphics2D.getWidth(Pictures.FACE_FRAME);
		tempElement.yPos = 0;
		tempElement.imageId = Pictures.FACE_FRAME;
		m_faceFrameIndex = elements.size();
		elements.addElement(tempElement.duplicate());
		
		// Face
		tempElement.xPos = UserApp.getWidth() - Graphics2D.getWidth(Pictures.FACE_FRAME) + 6;
		tempElement.yPos = 3;
		m_faceIndex = elements.size();
		tempElement.imageId = 19;
		elements.addElement(tempElement.duplicate());
		
		// Animation elements
		tempElement.xPos = m_triangleX;
		tempElement.yPos = m_triangleY;
		tempElement.imageId = 9;
		m_anim01Index = elements.size();
		// Both animation elements start at the triangle's corner, and resetPins hides them.
		elements.addElement(tempElement.duplicate());
		
		tempElement.xPos = m_triangleX;
		tempElement.yPos = m_triangleY;
		tempElement.imageId = 9;
		m_anim02Index = elements.size();
		elements.addElement(tempElement.duplicate());

	}
	
	public void resetPins(int playerId)
	{
		int i, j;
	
		// Triangle
		super.getElement(0).isVisible = true;
		
		// -1 hides the player face
		if (playerId != -1)
		{
			// The player id is used directly as the face image id.
			super.getElement(m_faceIndex).imageId = playerId;
		}
		
		// player face
		super.getElement(m_faceIndex).isVisible = playerId != -1;
		super.getElement(m_faceFrameIndex).isVisible = playerId != -1;
		
		// Restarting the blink cycle here lets getElement blink the new result from its first
		// phase.
		blinkCounter = 0;
		timeOfLastBlink = Game.getApplicationTime();
		blinkShowOn = true;
		
		// Animation elements
		super.getElement(m_anim01Index).isVisible = false;
		super.getElement(m_anim02Index).isVisible = false;
		m_animIsStarted = false;

		// Pin element i reads hashedPins[offset], and offset counts down from 9, so the slots are
		// filled in reverse physics order. j runs alongside i and is compared with precisionTarget
		// and getFirstPin().
		int offset = 9;
		
		i = 0;
		j = 0;
		
		while (i < 10)
		{
			float curTranslation[] = game.lnkPhysics.hashedPins[offset].getTranslation();
			
			// Physics x maps to screen x through SCALE plus DELTA_X, measured from the triangle
			// corner. Physics y is subtracted because screen y grows downward.
			super.getElement(i + m_firstPinIndex).xPos = 
				m_triangleX + Device.SCREEN_PINS_POSITION_DELTA_X
				+ (int)(curTranslation[0] * Device.SCREEN_PINS_POSITION_SCALE);
			
			super.getElement(i + m_firstPinIndex).yPos = 
				m_triangleY + Device.SCREEN_PINS_POSITION_DELTA_Y
				- (int)(curTranslation[1] * Device.SCREEN_PINS_POSITION_SCALE);
			
			// A pin is shown only if lastFrameLeftPins marks it as left standing.
			super.getElement(i + m_firstPinIndex).isVisible 
				= game.lnkPhysics.lastFrameLeftPins[i];

			if (game.gameMode == Consts.GAME_MODE_PRECISION)
			{
				// During exposition in precision mode, the frame is hidden, the ring sits on the
				// target pin and the cross is parked off screen.
				if (game.getGameWorld().getGameState() == Consts.GAME_STATE_EXPOSITION_IN)
				{
					// hide face frame
					super.getElement(m_faceFrameIndex).isVisible = false;

					// show ring
					if (j == game.precisionTarget)
					{
						super.getElement(m_ringIndex).xPos = m_triangleX + Device.SCREEN_PINS_POSITION_DELTA_X
								+ (int)(curTranslation[0] * Device.SCREEN_PINS_POSITION_SCALE);
						super.getElement(m_ringIndex).yPos = m_triangleY + Device.SCREEN_PINS_POSITION_DELTA_Y
								- (int)(curTranslation[1] * Device.SCREEN_PINS_POSITION_SCALE);
					}
					
					// hide cross
					super.getElement(m_crossIndex).xPos = -200;
				}
				else
				{
					// show face frame
					super.getElement(m_faceFrameIndex).isVisible = true;

					// draw cross if target is not hit
					if (game.lnkPhysics.getFirstPin() == game.precisionTarget)
					{
						// hide hit target.
						if (j == game.precisionTarget)
						{
							// A target pin that was hit is parked off screen instead of shown.
							super.getElement(i + m_firstPinIndex).xPos = -200;
						}
					} 
					else
					{
						// On a miss, the ring marks the target one pixel left of the pin position,
						// and the cross marks the pin that getFirstPin() reports.
						if (j == game.precisionTarget)
						{
							// Draw ring 
							super.getElement(m_ringIndex).xPos = m_triangleX + Device.SCREEN_PINS_POSITION_DELTA_X - 1
									+ (int)(curTranslation[0] * Device.SCREEN_PINS_POSITION_SCALE);
							super.getElement(m_ringIndex).yPos = m_triangleY + Device.SCREEN_PINS_POSITION_DELTA_Y
									- (int)(curTranslation[1] * Device.SCREEN_PINS_POSITION_SCALE);
						}

						if (j == game.lnkPhysics.getFirstPin())
						{
							// Draw cross
							super.getElement(m_crossIndex).xPos = m_triangleX + Device.SCREEN_PINS_POSITION_DELTA_X
									+ (int)(curTranslation[0] * Device.SCREEN_PINS_POSITION_SCALE);
							// The cross is shifted down by half the width difference between the
							// pin and cross images.
							super.getElement(m_crossIndex).yPos = m_triangleY + Device.SCREEN_PINS_POSITION_DELTA_Y
							+ (Graphics2D.getWidth(Pictures.TRIANGLE_PIN) - Graphics2D.getWidth(Pictures.TRIANGLE_PIN_CROSS)) / 2
							- (int)(curTranslation[1] * Device.SCREEN_PINS_POSITION_SCALE);
						} 
					}

				}
			}
		
			offset--;	

			i++;
			j++;
		}
		
		while (i < 10)
		{
			super.getElement(i + m_firstPinIndex).xPos = -200;
			super.getElement(i + m_firstPinIndex).yPos = -200;
			i++;
		}
		
		// Outside precision mode, or when the target was hit after exposition, neither the ring
		// nor the cross is shown.
		if ((game.gameMode != Consts.GAME_MODE_PRECISION) ||
			((game.lnkPhysics.getFirstPin() == game.precisionTarget) && 
				(game.getGameWorld().getGameState() != Consts.GAME_STATE_EXPOSITION_IN)))
		{
			// ring
			super.getElement(m_ringIndex).xPos = -200;
			
			// cross
			super.getElement(m_crossIndex).xPos = -200;
			
		}

		if ((game.gameMode != Consts.GAME_MODE_PRECISION) &&
				(game.getGameWorld().getGameState() == Consts.GAME_STATE_EXPOSITION_IN))
			{
				super.getElement(m_crossIndex).xPos = -200;
			}

		
		
		// Restarts the caption reveal at 100 ms per character.
		m_symbCurrent = 0;
		m_symbStartTime = Game.getApplicationTime();
		m_symbAnimSpeed = 100;
		
		// An empty caption makes symbAnimUpdate draw nothing.
		m_text = "";
		
		if ((game.gameMode == Consts.GAME_MODE_PRECISION) &&
			(game.lnkPhysics.getFirstPin() == game.precisionTarget) && 
			(game.getGameWorld().getGameState() != Consts.GAME_STATE_EXPOSITION_IN))
		{
			m_text = StringTable.get(56);
		}

		// In the other modes, a caption is chosen only when getThrowResult() is 0 and there was no
		// fault.
		if ((game.gameMode != Consts.GAME_MODE_PRECISION) &&
			(game.lnkPhysics.getThrowResult() == 0) && 
			(!game.getGameWorld().wasFault))
		{
			if (game.firstThrow)
			{
					// The streak count is read for the current bowler. Only counts of exactly 2
					// and 5 get their own strings.
					int strikesInARow = game.scores[game.getGameWorld().getCurrentBowler()].strikesInARow;

					//Start Multi-strike
					if(strikesInARow == 2 && game.throwResult == 0)
					{
						m_text = StringTable.get(114);
					}
					else if(strikesInARow == 5 && game.throwResult == 0)
					{
						m_text = StringTable.get(115);
					}
					else{
					//End Multi-strike

					m_text = StringTable.get(53);
					}
				}
			else
			{
				// On a later throw, currentThrow is compared with the current frame's entry in
				// playerFrames. A difference above 1 picks string 55; otherwise string 54 is used.
				if ((game.scores[game.currentPlayer].currentThrow - 
					 game.scores[game.currentPlayer].playerFrames[game.scores[game.currentPlayer].currentFrame]) > 1)
				{
					m_text = StringTable.get(55);
				}
				else 
				{
					m_text = StringTable.get(54);
				}
			}
		}

	}
	
	public void paintText(Graphics2D g)
	{
		// In normal mode with bowler 1 current, once more than 2000 ms have passed since
		// setVisible(true), a centre key press is fed to the game and nothing is drawn on this
		// call.
		int curTime = Game.getApplicationTime();
		if (curTime - m_startTime > TRHOW_RESULTS_AUTOHIDE_TIME
			&& game.gameMode == Consts.GAME_MODE_NORMAL
			&& game.getGameWorld().getCurrentBowler() == 1)
		{
			Debug.TRACE("auto hiding for AI");
			game.onKeyPressed(Platform.KEY_CENTER_CODE);
			return;
		}
		symbAnimUpdate(g);
	}

	/**
	 * Overrides the base lookup and edits the returned element's visibility or position for
	 * blinking. The blink clock flips only once per interval, however many elements are fetched in
	 * that time.
	 */
	public FlatObject.TFlatElement getElement(int index)
	{
		TFlatElement retElement = super.getElement(index);
		
		if (game.gameMode == Consts.GAME_MODE_PRECISION)
		{
		// During exposition in precision mode, the element at precisionTarget + 1 is hidden before
		// any blink logic runs.
		if ((game.getGameWorld().getGameState() == Consts.GAME_STATE_EXPOSITION_IN)
				&& (index == (game.precisionTarget + 1)))
			{
			// Hide the target pin.
				retElement.isVisible = false;
	
				return retElement;
	
			 }
			 
		// && binds before ||, so this matches the ring during exposition, or else the cross or the
		// first pin hit outside exposition. A getFirstPin() value below 0 excludes the pin case.
		if( ((index == m_ringIndex) && (game.getGameWorld().getGameState() == Consts.GAME_STATE_EXPOSITION_IN)) 
			|| (index == m_crossIndex || 
				(index == (game.lnkPhysics.getFirstPin() + m_firstPinIndex) 
					&& game.lnkPhysics.getFirstPin() >= 0)) 
				&& (game.getGameWorld().getGameState() != Consts.GAME_STATE_EXPOSITION_IN))
			{
				// With the defaults of 3 blinks and 300 ms each way, the element hides at 300 ms
				// and shows again at 600 ms with the count at 1. The count reaches 3 at 1800 ms,
				// after which blinkShowOn stays true.
				if (blinkCounter < blinkAmount)
				{
					{
						int curTime = Game.getApplicationTime();
		
						if ((curTime - timeOfLastBlink) >= (blinkShowOn ? showTime : hideTime))
						{
							timeOfLastBlink = Game.getApplicationTime();
							blinkShowOn = !blinkShowOn;
		
							if (blinkShowOn)
							{
								blinkCounter++;
							}
						}
					}
	
					if (game.gameMode == Consts.GAME_MODE_PRECISION)
					{
						retElement.isVisible = blinkShowOn;
					}
					else
					{
						if (!blinkShowOn)
						{
							retElement.xPos = -200;
						}
					}
				}
	
			}
		}
		else if (index >= m_firstPinIndex && index < 10 + m_firstPinIndex && game.gameMode != Consts.GAME_MODE_PRECISION)
		{
			// In the other modes, each pin slot first takes its lastFrameLeftPins flag. While
			// blinks remain, standing pins then follow blinkShowOn.
			retElement.isVisible = game.lnkPhysics.lastFrameLeftPins [index - m_firstPinIndex];
			
			if (blinkCounter < blinkAmount)
			{
				{
					int curTime = Game.getApplicationTime();
	
					if ((curTime - timeOfLastBlink) >= (blinkShowOn ? showTime : hideTime))
					{
						timeOfLastBlink = Game.getApplicationTime();
						blinkShowOn = !blinkShowOn;
	
						if (blinkShowOn)
						{
							blinkCounter++;
						}
					}
				}
				
				// Make the left pins blink
				if (game.lnkPhysics.lastFrameLeftPins [index - m_firstPinIndex])
				{
					retElement.isVisible = blinkShowOn;
				}
			}			
		} 

		return retElement;
	}

	/**
	 * The start time is stamped only when the overlay is shown, so hiding it leaves the
	 * auto-dismiss clock unchanged.
	 */
	public void setVisible(boolean isVisble)
	{
		super.setVisible(isVisble);
		if(isVisble)
		{
			m_startTime = Game.getApplicationTime();
		}
	}
	
	public void setBlinkingTime(int showTime, int hideTime)
	{
		this.showTime = showTime;
		this.hideTime = hideTime;
	}
	
	public void setBlinksAmount(int blinkAmount)
	{
		this.blinkAmount = blinkAmount;
	}
	
	private void symbAnimUpdate(Graphics2D g)
	{
		int curTime = Game.getApplicationTime();
		
		// While the animation flag is set, only the timer rolls forward and nothing is drawn.
		if (m_animIsStarted)
		{
			if (curTime - m_symbStartTime >= m_animFrameDelay)
			{
				m_symbStartTime = curTime;
			}
		}
		else
		{
			if (m_text.length() == 0)
			{
				return;
			}
			
			// One more character is revealed each m_symbAnimSpeed ms until the whole caption is
			// out.
			if (curTime - m_symbStartTime >= m_symbAnimSpeed)
			{
				if (m_symbCurrent < m_text.length())
				{
					m_symbStartTime = curTime;
					m_symbCurrent++;
				}
				
			}
			int x_ = UserApp.getWidth() / 2 - 3;
			int y_ = m_triangleY + Graphics2D.getWidth(Pictures.TRIANGLE) / 5;
			
			// The jiggle time is twice the ms since the last reveal, so at 30 ms it is 60 and the
			// letters alternate. Once the full text is out, the time is no longer reset, and past
			// 400 ms the value exceeds 800 and the string is drawn plain. Anchor 17 has bit 1 set,
			// so the text is centred on x_.
			Tools.drawJigglingString(g, (curTime - m_symbStartTime) * 2, 2, m_text.substring(0, m_symbCurrent),
				x_, y_, 17);
		}
	}


}
