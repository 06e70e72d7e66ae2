/*
 * Scrolling text banner drawn over two tiled picture strips. update moves the text left from the
 * right screen edge at m_speed pixels per second, and render2D draws it at m_xOffset. The banner
 * deactivates once the text has fully left the screen; with regular set, it starts again after
 * that many idle milliseconds. Both update and render2D do nothing while the menu is active.
 */
package userapp;

import vallevel.Graphics2D;
import vallevel.StringTable;

class RunningText {
	protected UserApp m_pApp;
	protected Graphics2D m_pG2D;

	protected int m_y;
	protected boolean m_active;
	protected int m_xOffset;
	protected int m_lastTime;
	protected int m_lastActiveTime;

	protected String m_pText;

	protected int m_speed;

	protected static final int RUNNING_TEXT_INFINITY = 999999;
	protected static final int RUNNING_TEXT_DEFAULT_SCROLLING_SPEED	= 50;
	protected int m_regularTime;
	protected boolean m_keyReset;


	public RunningText(UserApp pApp) {
		// RUNNING_TEXT_INFINITY is a sentinel: the next active update places the text at the
		// screen's right edge.
		m_xOffset = RUNNING_TEXT_INFINITY;
		m_active = false;

		m_pApp = pApp;

		m_regularTime = -1;
		
	    m_keyReset = true;

	}

	/**
	 * Storing the graphics here also enables update, which returns until render2D has run once.
	 */
	public void render2D(Graphics2D pG2D) {
		if(m_pApp.m_menuIsActive)
		    return;

		m_pG2D = pG2D;

		if (m_pG2D == null || m_pText == null || !m_active) {
			return;
		}

		m_pG2D.setFont(Fonts.MAIN_FONT);

		m_pG2D.setClip(0, 0, UserApp.getWidth(), UserApp.getHeight());
		
		int width = Graphics2D.getWidth(Pictures.INTRO_LINE);
		int height = Graphics2D.getHeight(Pictures.INTRO_LINE);

		m_pG2D.setFillColor(0x00444444);
		m_pG2D.setFillMode(1);

		m_pG2D.drawRect(0, m_y, UserApp.getWidth(), height
				+ Graphics2D.getFontHeight(Fonts.MAIN_FONT) * 2);

		
		// draw background
		int ballsNumber = UserApp.getWidth() / width + 1;
		
		for (int i = 0; i < ballsNumber; i++) {
			m_pG2D.drawImage (Pictures.INTRO_LINE, i * width, m_y, 20);
			m_pG2D.drawImage (Pictures.INTRO_LINE, i * width, m_y + height + Graphics2D.getFontHeight(Fonts.MAIN_FONT) * 2, 20);
		}
		
		drawText();

	}

	public void set(int resId) {
		set(resId, 0, RUNNING_TEXT_DEFAULT_SCROLLING_SPEED);
	}

	public void set(String pString) {
		set(pString, 0, RUNNING_TEXT_DEFAULT_SCROLLING_SPEED);
	}

	/**
	 * A resId of -1 is ignored. Loading the text and resetting the position does not activate it;
	 * start does.
	 */
	public void set(int resId, int y, int speed) {
		if (resId == -1) {
			return;
		}

		release();

		loadStringFromRes(resId);

		m_y = y;
		m_speed = speed;

		restart();

	}

	public void set(String pString, int y, int speed) {
		if (pString == null) {
			return;
		}

		release();
		m_pText = pString;

		m_y = y;
		m_speed = speed;

		restart();

	}

	/**
	 * Appends the resource string to the current text, which must already be set.
	 */
	void append ( int resId )
	{
		String prefix = new String (m_pText);
		loadStringFromRes (resId);
		m_pText = prefix + m_pText;
	}

	void append ( String text ) 
	{
		m_pText += text;
	}

	public void setPosition(int y) {
		m_y = y;
	}
	
	public void setSpeed(int speed) {
		m_speed = speed;
    }
    
	public void release() {
		m_pText = null;
		m_y = 0;
		m_speed = 0;
	}

	/**
	 * Timestamps come from the game's application time, not from ticks.
	 */
	public void update(int ticks) {
		int msDelta;
		int startTime = m_pApp.game.getApplicationTime();

		if (m_pApp.m_menuIsActive) 
		{
			m_lastTime = startTime;
			return;
		}
		
		// check regular
		if ( !m_active && m_regularTime != -1 && ((startTime - m_lastActiveTime) > m_regularTime) )
			start();

		if (m_pG2D == null) {
			return;
		}
		if (m_pText == null) {
			return;
		}
		if (!m_active) {
			return;
		}

		m_lastActiveTime = startTime;

		if (m_xOffset >= RUNNING_TEXT_INFINITY) {
			m_xOffset = UserApp.getWidth();
			m_lastTime = startTime;
		} else {
			// m_lastTime moves only when at least one pixel is shifted, so slow speeds still
			// advance: at 50 px/s, 15 ms frames give 0 until 30 ms have built up, which gives 1.
			msDelta = (startTime - m_lastTime);

			int dDelta = (m_speed * msDelta) / 1000;
			if (dDelta != 0) {
				m_xOffset = m_xOffset - dDelta;
				m_lastTime = startTime;

				int textWidth = Graphics2D.charsWidth(
						Fonts.MAIN_FONT, m_pText.toCharArray(), 0,
						m_pText.length());

				// Stops once the right end of the text passes the left screen edge.
				if (m_xOffset < -textWidth) {
					m_active = false;
					return;
				}
			}
		}
	}

	public boolean isActive() {
		return m_pText != null && m_active;
	}

	public void setActive ( boolean active )
	{
		m_active = active;
	}

	public int getLastActiveTime() {
		return m_lastActiveTime;
	}

	public void restart() {
		m_xOffset = RUNNING_TEXT_INFINITY;
		m_lastActiveTime = m_pApp.game.getApplicationTime();
	}

	public void start() {
		restart();
		m_active = true;
	}

	protected void loadStringFromRes(int resId) {
		m_pText = StringTable.get(resId);
	}

	protected void drawText() {
		if (m_pText != null) {
			m_pG2D.setFont(Fonts.MAIN_FONT);	
			m_pG2D.drawChars(m_pText.toCharArray(), 0, m_pText.length(),
				m_xOffset, m_y + Graphics2D.getHeight(Pictures.INTRO_LINE) + Graphics2D.getFontHeight(Fonts.MAIN_FONT)/2,
				20);
		}
	}
	
	// regular means 'run' in the case when nothing has been run in 'regular' ms
	void regular ( int m_regularTimes )
	{
		m_regularTime = m_regularTimes;
		m_lastActiveTime = m_pApp.game.getApplicationTime();
	}

	/**
	 * When m_keyReset is set, a key hides the banner. Every key restarts the idle timer, so
	 * regular mode waits its full period again. Always returns false.
	 */
	boolean onKeyPressed ( int keyCode )
	{
		if ( m_keyReset ) 
		{
			m_active = false;
			
		}

		m_lastActiveTime = m_pApp.game.getApplicationTime();

		return false;
	}
}
