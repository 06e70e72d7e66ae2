/*
 * Runs a single-plate menu that picks either a bowler or a lane, chosen by the constructor flag.
 * It also shows a high-score view when the item count is five. onStart loads the character models
 * and restores the selection. update advances the animator and restarts the idle animation
 * whenever the shown character changes. render2D draws headers, stat bars or the lane picture,
 * then the base plate. Selection state sits in static fields, so the player menu and the lane menu
 * share the chosen character and lane. onItemSelect moves from the player menu to the lane menu
 * and then into playMatch, switching the app's active-menu flags before starting the next menu.
 */
package userapp;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

import vallevel.Debug;
import vallevel.Graphics2D;
import vallevel.StringTable;

class MenuBaseChoosePlayer extends MenuBaseSinglePlate
	{
	/**
	 * True when the items are characters, false when they are lanes. It decides which text sits on
	 * which plate and what onItemChange updates.
	 */
	protected boolean 		   	m_selectedItemCharacter;
	/**
	 * Used by the one-argument constructor, which starts with zero items.
	 */
	private static final int[]				EMPTY_LIST = {};
	/**
	 * Five entries, the item count at which showHighScore is true. In that view item 0 is the
	 * overall list and items 1 to 4 map to characters 0 to 3.
	 */
	public static final int[]				OVERALL_CHARACTER_LIST = {126, 57, 58, 59, 60};
	/**
	 * Indexed by m_characterCurr; the lane screen shows the entry for the current character as its
	 * second text.
	 */
	public static final int[]				CHARACTER_LIST = {57, 58, 59, 60};
	/**
	 * The lane constructor passes an item count of 6, matching the six pictures in
	 * LANE_IMAGE_LIST, which drawLane indexes with the same m_laneCurr.
	 */
	private static final int[]				LANE_LIST = {79, 80, 81, 82, 83, 84, 85};
	private static final int[] 				LANE_IMAGE_LIST = {32, 33, 34, 35, 36, 37};
	/**
	 * Ball node inside the current bowler model. update re-aligns it to the active camera each
	 * frame, and it is null while no bowler is animated.
	 */
	protected static Group 					ballInHands;
	boolean m_chooseJustPlayer;
	/**
	 * Set only when a character is confirmed on the path where the main menu's last item is 36.
	 */
	public static boolean characterSelected;
	/**
	 * Restored into m_characterCurr by onStart unless the high-score view is shown.
	 */
	public static int lastSelectedCharacter;
	/**
	 * Character whose idle animation is running, or -1 for none; update restarts the animation
	 * when it differs from m_characterCurr.
	 */
	protected static int					animatedCharacter = -1;
	protected static int					m_laneCurr;
	/**
	 * Static, so all instances share them. The two player fields stay -1 until chosen on the
	 * main-menu path 38.
	 */
	protected static int					m_characterCurr, m_firstPlayer, m_secondPlayer;
	protected int 							m_characterNext;
	/**
	 * When true, locked characters and lanes are drawn and selected as if unlocked.
	 */
	public static boolean					unlockCheatEnabled = false;
	
	public MenuBaseChoosePlayer(Game game, boolean selectedItemCharacter)
		{
		// Character mode passes the four-entry list with count 4; lane mode passes the lane list
		// with count 6. The third argument also differs between the two modes.
		super(selectedItemCharacter ? CHARACTER_LIST : LANE_LIST, selectedItemCharacter ? 4 : 6, selectedItemCharacter ? 67 : 68, -1);
		
		this.game = game;
		m_selectedItemCharacter = selectedItemCharacter;	
		// m_laneCurr is static, so this reset also applies to any other instance.
		m_laneCurr = 0;
		}
	
	public MenuBaseChoosePlayer(Game game)
		{
		// Starts with no items but is treated as a character menu.
		super(EMPTY_LIST, 0, 140, -1);
		
		this.game = game;
		m_selectedItemCharacter = true;
		
		m_laneCurr = 0;
		}
	
	public void onStart()
		{
		super.onStart();
		
		// All children of the scene group are hidden before the models are loaded, so only what
		// the world enables afterwards is rendered.
		canPlay = false;
		if(group != null)
			for(int i = 0; i < group.getChildCount(); i++)
				group.getChild(i).setRenderingEnable(false);
		
		// load characters
		if(m_selectedItemCharacter)
			{
			// The cast requires the menu's group to be a World.
			game.getGameWorld().loadModels((World)group, false);
			
			animatedCharacter = -1;
			m_firstPlayer = -1;
			m_secondPlayer = -1;
			
			characterSelected = false;
			
			// onItemChange runs before setItemCur so that m_characterCurr is set before the plate
			// changes. In the high-score view item 0, the overall list, comes first.
			if(showHighScore())
				{
				onItemChange(0);
				setItemCur(0);
				}
			else
				{
				m_characterCurr = lastSelectedCharacter;
				onItemChange(m_characterCurr);
				setItemCur(m_characterCurr);		
				}
			}
		
		// Demo mode always starts on the first character and the first lane, whatever was restored
		// above.
		if(demoEnabled)
			{
			m_characterCurr = 0;
			m_laneCurr = 0;
			
			m_itemCurr = 0;
			}
		}
	
	/**
	 * Undoes onStart and startBowlerAnim: it destroys models 0 to 3, puts back the camera that
	 * startBowlerAnim replaced, and clears the floating text.
	 */
	public void onHide()
		{		
		for(int i = 0; i < 4; i++)
			game.getGameWorld().destroyModel(i);
		
		((World)group).setActiveCamera(camera);
		Game.setApplicationTime(0);
		game.getGameWorld().expoInObj.setText(-1);
		
		// A zero oldTime keeps the next update from passing a stale time delta to the animator.
		oldTime = 0;
		}
		
	protected int getHeaderTop()
		{
		return Device.SCREEN_MENU_ONLY_HEADER_TOP;
		}
	
	protected boolean showHighScore()
		{
		return m_itemNum == 5;
		}
	
	protected boolean showOverall()
		{
		return showHighScore() && m_itemCurr == 0;
		}
	
	/**
	 * onePlate swaps the positions, so with a single plate the other fraction is used. Example:
	 * top 40+100=140, screen 320 and softkey 20 give height 160, so the header gives 140+80=220
	 * and the other gives 140+128=268.
	 */
	protected int getTextCenter(boolean header)
		{
		if(onePlate())
			header = !header;
		
		float coef = header ? 0.5f : 0.8f;
		
		int top = Graphics2D.getHeight(Pictures.MENU_TOP) + Graphics2D.getHeight(Pictures.MENU_CENTER);
		int height = UserApp.getHeight() - top - Graphics2D.getHeight(Pictures.PIC_SOFT_BOTTON);
		
		return top + (int)(height * coef);
		}
	
	protected int getTextCenter()
		{
		return getTextCenter(m_selectedItemCharacter);
		}
	
	protected int getText2Center()
		{
		return getTextCenter(!m_selectedItemCharacter);
		}
	
	protected int getArrowsOffset()
		{
		// Left edge at 48% of the plate width from the screen centre; a 320 screen and a 200 plate
		// give 160-96=64.
		return (UserApp.getWidth()/2) - ((Graphics2D.getWidth(Pictures.MENU_PLATE_LOW) * 48) / 100);
		}
	
	protected boolean resultScreen()
		{
		return this instanceof MenuDialogGameResults || this instanceof MenuDialogWinnerResults;
		}
	
	protected boolean onePlate()
		{
		// One plate on main-menu path 36, on result screens and in the high-score view; render2D
		// then skips the second plate.
		return game.m_app.mainMenu.getLastSelectedItem() == 36 || resultScreen() || showHighScore();
		}
	
	public void render2D(Graphics2D g)
		{
		if(PortingParser.PAINT_TREE)
			return;
		
		final int centerX = UserApp.getWidth()/2;
		
		// demo end screen
		if(showEndScreen)
			{
			// The demo end screen stays for 10 seconds. After that one frame clears it, re-enables
			// play and selects item 0.
			if(System.currentTimeMillis() - demoScreenTime < 10000)
				{
				g.drawImage(Pictures.PIC_MENU_BACK,UserApp.getWidth()/2,UserApp.getHeight()/2,3);	
				UserApp.whatToShow(false, g);
				}
			else
				{
				g.drawImage(Pictures.PIC_MENU_BACK,UserApp.getWidth()/2,UserApp.getHeight()/2,3);
				UserApp.whatToShow(false, g);
				showEndScreen = false;
				canPlay = true;
				onItemSelect(0);
				}
			return;
			}
		
		if(doDemoScreen)
			{
			UserApp.whatToShow(false, g);	
			}
		
		// headers
		if(!showOverall())
			{
			g.drawImage(Pictures.MENU_TOP, 0, 0, 20);
			g.drawImage(Pictures.MENU_CENTER, 0, Graphics2D.getHeight(Pictures.MENU_TOP), 20);
			
			// When the shown character is already taken, string 2 marks the first player and
			// string 3 the second.
			if((m_characterCurr == m_firstPlayer || m_characterCurr == m_secondPlayer))
				g.drawString(StringTable.get(m_characterCurr == m_firstPlayer ? 2 : 3), (UserApp.getWidth() + Graphics2D.getWidth(Pictures.MENU_CENTER)) / 2, Graphics2D.getHeight(Pictures.MENU_TOP) + Graphics2D.getHeight(Pictures.MENU_CENTER) / 2 - 5, 3);
			
			if(!game.m_app.records[m_characterCurr].unlocked && !resultScreen() && !unlockCheatEnabled)
				g.drawString(StringTable.get(131), (UserApp.getWidth() + Graphics2D.getWidth(Pictures.MENU_CENTER)) / 2, Graphics2D.getHeight(Pictures.MENU_TOP) + Graphics2D.getHeight(Pictures.MENU_CENTER) / 2 - 5, 3);
			}
		
		// arrows
		g.drawImage(Pictures.MENU_PLATE_LOW,centerX,getTextCenter(true),3);
		
		if(!onePlate())
			g.drawImage(Pictures.MENU_PLATE_LOW,centerX,getTextCenter(false),3);
		
		// statistics
		if(!resultScreen() && !showOverall())
			{
			if(m_selectedItemCharacter)
				{
				drawStats(g);
				
				// lane text
				if(game.m_app.mainMenu.getLastSelectedItem() != 36)
					setText2(LANE_LIST[m_laneCurr]);
				
				if(showHighScore())
					setText2(-1);
				}
			else
				drawLane(g);
			
			// character text
			if(!m_selectedItemCharacter)
				{
				setText2(CHARACTER_LIST[m_characterCurr]);
				}
			}
		
		super.render2D(g);
		}
	
	/**
	 * Rows split the middle picture evenly after one text height. Example: a 90 high picture and a
	 * 12 font with 2 rows give rowHeight (90-12)/2=39, with the first row 6 below the top picture.
	 */
	protected void drawStats(Graphics2D g)
		{	
		if(showOverall())
			return;
		
		int textHeight = Graphics2D.getFontHeight(Fonts.MAIN_FONT);
		int rows = showHighScore() ? 3 : 2;
		int rowHeight = (Graphics2D.getHeight(Pictures.MENU_CENTER) - textHeight) / rows;
		int[] rowOffsets = new int[rows];
		rowOffsets[0] = Graphics2D.getHeight(Pictures.MENU_TOP) + (int)(0.5f * textHeight);
		
		for(int i = 1; i < rows; i++)
			rowOffsets[i] = rowOffsets[i - 1] + rowHeight;
		
		int centerX = Graphics2D.getWidth(Pictures.MENU_CENTER) / 2;
		
		// bars BG
		for(int i = 0; i < rows; i++)
			{
			g.drawImage(Pictures.MENU_RECT,centerX,rowOffsets[i] + textHeight,17);
			}
			
		// bars FG
		
		// width of one 'bar fill'
		int barMargins = 2;
		// Four segments share the bar inside a 2-pixel margin each side; an 84 wide bar gives
		// (84-4)/4=20 per segment.
		int stepSize = (Graphics2D.getWidth(Pictures.MENU_RECT) - barMargins * 2) / 4;
		
		if(showHighScore())
			{
			g.drawString(StringTable.get(29), Device.SCREEN_MENU_CHOOSE_PLAYER_HEADER_X, Graphics2D.getHeight(Pictures.MENU_TOP) - textHeight, 20);			
			// Progress in whole percent out of 12; nextMatch 6 gives 6*100/12 = "50% ".
			g.drawString(new StringBuffer().append("").append(game.m_app.records[m_characterCurr].nextMatch * 100 / 12).append("% ").toString(), UserApp.getWidth(), Graphics2D.getHeight(Pictures.MENU_TOP) - textHeight, 24);
			}
		else
			{
			// barsData
			int[] barsData = new int[rows];
			barsData[0] = game.m_app.records[m_characterCurr].control;
			barsData[1] = game.m_app.records[m_characterCurr].power;
			
			if(rows > 2)
				barsData[2] = 0;
			
			int[] barsDataLimited = new int[rows];
			barsDataLimited[0] = game.m_app.defaultCharParams[m_characterCurr].control;
			barsDataLimited[1] = game.m_app.defaultCharParams[m_characterCurr].power;
			
			if(rows > 2)
				barsDataLimited[2] = 0;
			
			final int vstart = centerX - Graphics2D.getWidth(Pictures.MENU_RECT) / 2;
			
			// Each row draws four segments. Below the record value a segment uses 47, or 48 once
			// it reaches the default value, or 49 while locked. The rest use 46. Example: control
			// 3 with default 2 gives 47, 47, 48, 46.
			for(int j = 0; j < 4; j++)
				for(int i = 0; i < rows; i++)
					{
					int image = 46;
					
					if(j < barsData[i])
						{
						if(!game.m_app.records[m_characterCurr].unlocked && !unlockCheatEnabled)
							image = 49;
						else if(j >= barsDataLimited[i])
							image = 48;
						else
							image = 47;
						}
				
					g.drawImage(image,vstart + barMargins + j * stepSize,rowOffsets[i] + textHeight + Graphics2D.getHeight(Pictures.MENU_RECT) / 2,6);
					}
			}
		
		g.setFont(Fonts.MAIN_FONT);
		
		// headers
		if(showHighScore())
			g.drawString(StringTable.get(124), Device.SCREEN_MENU_CHOOSE_PLAYER_HEADER_X, rowOffsets[0] + 0, 20);
		else
			g.drawString(StringTable.get(69), Device.SCREEN_MENU_CHOOSE_PLAYER_HEADER_X, rowOffsets[0], 20);
		
		if(showHighScore())
			g.drawString(StringTable.get(145), Device.SCREEN_MENU_CHOOSE_PLAYER_HEADER_X, rowOffsets[1] + 0, 20);
		else
			g.drawString(StringTable.get(70), Device.SCREEN_MENU_CHOOSE_PLAYER_HEADER_X, rowOffsets[1], 20);
		
		if(rows > 2)
			g.drawString(StringTable.get(showHighScore() ? 64 : 71), Device.SCREEN_MENU_CHOOSE_PLAYER_HEADER_X, rowOffsets[2] + 0, 20);
		
		// Offsets move down to the bar middles so the record values line up beside their bars.
		if(showHighScore())
			{
			for(int i = 0; i < rows; i++)
				rowOffsets[i] += textHeight + Graphics2D.getHeight(Pictures.MENU_RECT) / 2;
			
			final int valX = (Graphics2D.getWidth(Pictures.MENU_CENTER) + Graphics2D.getWidth(Pictures.MENU_RECT)) / 2 - 2;
			
			g.drawString(new StringBuffer().append("").append(game.m_app.records[m_characterCurr].localMatchRecord).toString(), valX, rowOffsets[0] + 0, 10);
			g.drawString(new StringBuffer().append("").append(game.m_app.records[m_characterCurr].localTournRecord).toString(), valX, rowOffsets[1] + 0, 10);
			g.drawString(new StringBuffer().append("").append(game.m_app.records[m_characterCurr].localScore).toString(), valX, rowOffsets[2] + 0, 10);
			}
		}
	
	private void drawLane(Graphics2D g)
		{	
		final int centerX = Graphics2D.getWidth(Pictures.MENU_CENTER) / 2;	
		// The picture sits centred just below the top picture; the description below it is centred
		// in the space left over for three text lines.
		final int imageY = Graphics2D.getHeight(Pictures.MENU_TOP) + Graphics2D.getHeight(LANE_IMAGE_LIST[m_laneCurr]) / 2;
		
		g.drawImage(LANE_IMAGE_LIST[m_laneCurr],centerX,imageY,3);
		
		// A locked lane shows only the locked label over its picture.
		if(!game.m_app.settings.unlockedLanes[m_laneCurr] && !unlockCheatEnabled)
			{
			g.drawString(StringTable.get(131), centerX + 0, imageY, 3);
			return;
			}
		else
			{
			g.setFont(Fonts.MAIN_FONT);
			
			final int top = Graphics2D.getHeight(Pictures.MENU_TOP) + Graphics2D.getHeight(LANE_IMAGE_LIST[m_laneCurr]) + ((Graphics2D.getHeight(Pictures.MENU_CENTER) - Graphics2D.getHeight(LANE_IMAGE_LIST[m_laneCurr]) - 3 * Graphics2D.getFontHeight(Fonts.MAIN_FONT)) / 2);		
			final String text = StringTable.get(86 + m_laneCurr);
			
			// split the description at '|' and draw one line per part
			int pos = 0;
			int i = 0;
			final int count = text.length();
			
			for(int j = 0; j < count; j++)
				if(text.charAt(j) == '|')
					{
					g.drawChars(text.toCharArray(),pos,j - pos,centerX,
								top + i * Graphics2D.getFontHeight(Fonts.MAIN_FONT) + 0,17);
		
					pos = j + 1;
					i++;
					}
		
			g.drawChars(text.toCharArray(),pos,count - pos,centerX,
						top + i * Graphics2D.getFontHeight(Fonts.MAIN_FONT) + 0,17);
			
			g.setFont(Fonts.MAIN_FONT);
			}
		}
	
	public boolean onKeyPressed(int key)
		{	
		// demo keys on the second screen
		if(demoSoftkey)
			{
			if(whichDemoScreen == 1)
				{
				// left softkey
				if(key == Platform.KEY_SOFTPOSITIVE_CODE)
					{
					doDemoScreen = false;
					demoSoftkey = false;
					}
				
				// right softkey - back to the previous menu
				else if(key == Platform.KEY_SOFTNEGATIVE_CODE)
					{
					// Back steps one level: from the player menu to the main menu, or from the
					// lane menu to the player menu. The demo screen is closed first.
					if(game.m_app.m_playerMenuIsActive)
						{
						doDemoScreen = false;
						demoSoftkey = false;
						
						game.m_app.m_playerMenuIsActive = false;
						onHide();
						
						game.m_app.m_menuIsActive = true;
						game.m_app.mainMenu.onStart();
						}
					else if(game.m_app.m_laneMenuIsActive)
						{
						doDemoScreen = false;
						demoSoftkey = false;
						
						game.m_app.m_laneMenuIsActive = false;
						
						game.m_app.m_playerMenuIsActive = true;
						game.m_app.playerMenu.onStart();
						}
					
					return true;
					}
				}
			
			return true;
			}
		
		switch(key)
			{// if right softkey was pressed ...
			// Outside demo the back key does the same stepping; only this key is handled here.
			case Platform.KEY_SOFTNEGATIVE_CODE:
				if(game.m_app.m_playerMenuIsActive)
					{
					game.m_app.m_playerMenuIsActive = false;
					onHide();
				
					game.m_app.m_menuIsActive = true;
					game.m_app.mainMenu.onStart();
					}
				else if(game.m_app.m_laneMenuIsActive)
					{
					game.m_app.m_laneMenuIsActive = false;
					
					game.m_app.m_playerMenuIsActive = true;
					game.m_app.playerMenu.onStart();
					}
				
				break;
			
			default:
				return super.onKeyPressed(key);
			}
		
		return true;
		}
	
	public void update(int time)
		{
		// The menu freezes while the continue screen is active.
		if(game.m_app.m_continueScreenIsActive)
			return;
		
		game.lnkAnimator.update(time - oldTime);
		
		super.update(time);
		
		// An empty animator or a changed selection restarts the idle animation. Without the second
		// check, a new character would stand still.
		if(game.lnkAnimator.objAnimList.size() == 0 || m_characterCurr != animatedCharacter)
			startBowlerAnim();
		
		if(ballInHands != null)
			ballInHands.align(((World)group).getActiveCamera());
		
		// disable model when in overall list
		game.getGameWorld().setModelRendering(m_characterCurr, !showOverall());
		}
	
	public void setLaneCurr(int laneCurr)
		{
		m_laneCurr = laneCurr;
		}
	
	protected void unloadLanePicture()
		{
		}
	
	protected void unloadAllPictures()
		{
		}
	
	protected void startBowlerAnim()
		{
		// All running animations stop before the new bowler is set up, so two idle animations
		// never run at once.
		Debug.TRACE("startBowlerAnim " + m_characterCurr);
		
		// stop all anims
		game.lnkAnimator.stopAllAnim();
		
		// get character model
		NodeObject bowler = game.getGameWorld().hashedModels[m_characterCurr];
		// With no loaded model, or on the overall list, the ball and the animated marker are
		// cleared. update then keeps calling this method until a model is available.
		if(!(bowler != null && !showOverall()))
			{
			animatedCharacter = -1;
			ballInHands = null;
			
			return;
			}
		
		// initialize skeleton
		game.getGameWorld().initSkeleton(m_characterCurr);
		
		// ball held in the bowler's hands
		ballInHands = (Group)(bowler.getSwerveObject().find(821176503));
		// The ball node is turned toward the world's active camera; update repeats the alignment
		// every frame.
		ballInHands.setAlignment(null, Node.ORIGIN, (World)group, Node.Z_AXIS);
		ballInHands.setTranslation(Consts.BALL_IN_HANDS_POS[0],Consts.BALL_IN_HANDS_POS[1],Consts.BALL_IN_HANDS_POS[2]);
		
		((World)group).setActiveCamera((Camera)(bowler.getSwerveObject().find(GameWorld.USERID("Cam_menu2"))));
		
		// set idle animation
		AnimationObject anim = new AnimationObject(game, bowler, game.getGameWorld().bowlerParams[m_characterCurr].ids[13], 22, true);
		game.lnkAnimator.StartAnimation(anim, false);
		
		// Recorded last, so update stops restarting the animation once it is running.
		animatedCharacter = m_characterCurr;
		}
	
	protected void onItemChange(int itemCurr)
		{
		super.onItemChange(itemCurr);
		
		// -1 updates only the base menu and leaves the character and the lane unchanged.
		if(itemCurr == -1)
			return;
		
		if(m_selectedItemCharacter)
			{	
			game.getGameWorld().expoInObj.setText(-1);
			game.getGameWorld().expoInObj.setEmotion(-1);
			
			// The overall entry builds four lines such as "1. name 120|", each holding the higher
			// of the local score and the tournament record, and shows them in the floating text.
			if(itemCurr == 0 && showHighScore())
				{
				String content = new String();
				
				for(int i = 0; i < 4; i++)
					{
					content = new StringBuffer().append(content).append(i + 1).append(". ").append(StringTable.get(57 + i)).append(" ").append(Math.max(game.m_app.records[i].localScore,game.m_app.records[i].localTournRecord)).append("|").toString();
					}
					
				game.getGameWorld().expoInObj.setTopLineY(getHeaderTop() + Graphics2D.getFontHeight(Fonts.MAIN_FONT) * 2);
				game.getGameWorld().expoInObj.setText(content);
				game.getGameWorld().expoInObj.setVisible(true);	
				}
			else if(showHighScore())
				m_characterCurr = itemCurr - 1;
			else
				m_characterCurr = itemCurr;
			}
		else
			{
			// In lane mode the item index is the lane index directly.
			if(m_laneCurr != itemCurr)
				{		
				m_laneCurr = itemCurr; 
				}
			}
		}
	
	protected boolean drawSelect()
		{
		return !showHighScore();
		}
	
	protected boolean drawBack()
		{
		return true;
		}	
	
	protected void onItemSelect(int itemCur)
		{	
		// The high-score view lists records only, so selecting does nothing.
		if(showHighScore())
			return;
		
		if(game.m_app.m_playerMenuIsActive && (game.m_app.records[m_characterCurr].unlocked || unlockCheatEnabled) && game.m_app.mainMenu.getLastSelectedItem() != 36)
			{
			// On path 38 the first press stores player one. A different character then becomes
			// player two and opens the lane menu, and pressing player one again is ignored. On
			// other paths m_firstPlayer stays -1, so one press opens the lane menu.
			if(m_firstPlayer == -1 && game.m_app.mainMenu.getLastSelectedItem() == 38)
				{
				m_firstPlayer = m_characterCurr;
				return;
				}
			else if(m_firstPlayer != m_characterCurr)
				{
				if(game.m_app.mainMenu.getLastSelectedItem() == 38)
					m_secondPlayer = m_characterCurr;
				
				game.m_app.m_playerMenuIsActive = false;
				
				game.m_app.m_laneMenuIsActive = true;
				game.m_app.laneMenu.onStart();
				}
			
			return;
			}
		
		// Path 36 only records the character and returns to the main menu with state 36 set,
		// without choosing a lane.
		if(game.m_app.m_playerMenuIsActive && (game.m_app.records[m_characterCurr].unlocked || unlockCheatEnabled) && game.m_app.mainMenu.getLastSelectedItem() == 36)
			{	
			lastSelectedCharacter = m_characterCurr;
			
			characterSelected = true;
    		
			game.m_app.m_playerMenuIsActive = false;
			onHide();
			game.lnkAnimator.stopAllAnim();
			animatedCharacter = -1;
			
			game.m_app.m_menuIsActive = true;
			game.m_app.mainMenu.onStart();
			game.m_app.mainMenu.setState(36,false);
			
			return;
			}
				
		// A locked lane without the cheat ignores the press.
		if(game.m_app.m_laneMenuIsActive && (game.m_app.settings.unlockedLanes[m_laneCurr] || unlockCheatEnabled))
			{	
			game.m_app.m_laneMenuIsActive = false;
			onHide();
			// Both this class's and the base class's hide steps run, because the lane menu gives
			// way to the match here.
			super.onHide();

			game.lnkAnimator.stopAllAnim();
			animatedCharacter = -1;
			
			// Outside demo, the main-menu item chooses the mode, rounds and opponent argument.
			// Demo uses a separate table where item 337 starts a normal game with 3 and item 22
			// starts nothing.
			if(!demoEnabled)
				switch(game.m_app.mainMenu.getLastSelectedItem())
					{	
					case 22:
						game.playMatch(m_characterCurr,m_laneCurr,false,1,Consts.GAME_MODE_NORMAL,5);
						break;
				
					case 34:
						game.playMatch(m_characterCurr,m_laneCurr,false,0,Consts.GAME_MODE_PRECISION,10);
						break;
					
					case 35:
						game.playMatch(m_characterCurr,m_laneCurr,false,0,Consts.GAME_MODE_DUCK_PINS,10);
						break;
				
					case 38:
						// Hotseat passes both stored players instead of the current character.
						game.playMatch(m_firstPlayer,m_laneCurr,true,m_secondPlayer,Consts.GAME_MODE_HOTSEAT,10);
						break;
					}
			else
			switch(game.m_app.mainMenu.getLastSelectedItem())
				{	
				case 34:
					game.playMatch(m_characterCurr,m_laneCurr,false,0,Consts.GAME_MODE_PRECISION,10);
					break;
				
				case 35:
					game.playMatch(m_characterCurr,m_laneCurr,false,0,Consts.GAME_MODE_DUCK_PINS,10);
					break;
				
				case 38:
					game.playMatch(m_firstPlayer,m_laneCurr,true,m_secondPlayer,Consts.GAME_MODE_HOTSEAT,10);
					break;
				
				case 337:
					game.playMatch(m_characterCurr,m_laneCurr,false,1,Consts.GAME_MODE_NORMAL,3);
					break;
				}
			}
		}
	
	public void setCharacterNext(int characterNext)
		{
		// The value is only stored here.
		m_characterNext = characterNext;
		}
	}
