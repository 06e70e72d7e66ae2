/*
 * Runs the end-of-match results screen. In multiplayer it first shows the loser's stats, then the
 * winner's after a confirm key, then hands control to the winner results screen; in single-player
 * it shows only the winner. onStart computes ids, names and time scores once, guarded by init, and
 * later calls only reset the view. render2D picks the header and text from showWinner and draws
 * the stats. onKeyPressed steps through that sequence or leaves to the main menu, which clears
 * init so the next match recomputes everything.
 */
package userapp;

import vallevel.Debug;
import vallevel.Graphics2D;
import vallevel.StringTable;

class MenuDialogGameResults extends MenuBaseChoosePlayer {

    private int m_winnerId;
	private int m_loserId;
	/**
	 * Total time scores for world slots 0 and 1, captured in the first onStart; drawStats reads
	 * one of them through scoreId.
	 */
	private int m_timeScore[] = new int[2];
	/**
	 * True while the winner's stats are on screen; it drives the header, the text, the score slot
	 * and how keys behave.
	 */
	private boolean showWinner;

	private int playersNum;
	
	/**
	 * Once true, later onStart calls keep the cached ids, names and scores and only reset the
	 * view; goToMainMenu sets it back to false.
	 */
	public boolean init = false;

	private String winnerName = new String();
	private String loserName = new String();
	private String playerName = new String();
	
    /* ********************************************************************* */

    public MenuDialogGameResults( Game app )
    {
        super( app );
    }

    public void onStart()
    {
    	if(!init){
    	
    		super.onStart();
    	
    		// Cached so later entries can pick single or multiplayer handling without recomputing.
    		playersNum = super.game.playersNum;		
    		//disattivo la visualizzazione del winner e ricomparira dopo aver visto il player perdente
    		if(super.game.playersNum > 1){
    			// playerWon decides which world id is the loser. For example, playerWon true gives
    			// loser = opponent id and winner = player id.
    			m_loserId = (super.game.playerWon ? super.game.getGameWorld().getOpponentId() : super.game.getGameWorld().getPlayerId());
    			m_winnerId = (super.game.playerWon ? super.game.getGameWorld().getPlayerId() : super.game.getGameWorld().getOpponentId());
    			Debug.TRACE("m_loserId=" + m_loserId + " m_winnerId=" + m_winnerId);
    			
    			if(super.game.gameMode != Consts.GAME_MODE_HOTSEAT){
    				// Outside hotseat the names come from world name slot 0 or 1 by the same
    				// playerWon choice; hotseat uses string table entries 2 and 3 instead.
    				winnerName = super.game.getGameWorld().getPlayerName( (super.game.playerWon ? 0 : 1));
    				loserName = super.game.getGameWorld().getPlayerName( (super.game.playerWon ? 1 : 0));
    			}else{
    				winnerName = StringTable.get( (super.game.playerWon ? 2 : 3) );
    				loserName = StringTable.get( (super.game.playerWon ? 3 : 2) );
    			}
    				
    			Debug.TRACE("winnerName=" + winnerName + " loserName=" + loserName);
    		
    			// Multiplayer always opens on the loser; the winner only appears after a confirm
    			// key.
    			m_characterCurr = m_loserId;    		
    			showWinner = false;
    			//SETTO IL TESTO
    			if(super.game.gameMode == Consts.GAME_MODE_HOTSEAT)
    				playerName = loserName;
    			
    			
    		}else{
    			// Single-player has no loser, so the winner view is shown straight away.
    			m_winnerId = super.game.getGameWorld().getPlayerId();
    			m_characterCurr = m_winnerId;
    			showWinner = true;
    		}
    		
    		m_characterNext = -1;
    	
    		// Both slots are read even in single-player, where scoreId stays 0 and only slot 0 is
    		// shown.
    		m_timeScore[0] = super.game.getGameWorld().getTotalTimeScore( 0 );
    		m_timeScore[1] = super.game.getGameWorld().getTotalTimeScore( 1 );
    		
    		init = true;
    	}else{
    	//secondo ingresso
    		if(playersNum > 1){
    			// Later entries reuse the cached values and restart the sequence from the loser,
    			// or from the winner in single-player.
    			m_characterCurr = m_loserId;    		
    			showWinner = false;
    		//SETTO IL TESTO
	    		if(super.game.gameMode == Consts.GAME_MODE_HOTSEAT)
	    			playerName = loserName;
    		}else{
    			m_characterCurr = m_winnerId;
    			showWinner = true;
    		}
    		
    		m_characterNext = -1;	
    	}
    	
    }

    public void render2D( Graphics2D g )
    {
    	// Header is string 140 for the winner view and 139 for the loser view; -1 leaves no header
    	// in single-player.
    	if(super.game.playersNum > 1) setHeader( (showWinner ? 140 : 139) );
    	else setHeader(-1);
    	
    	setText((-1)); 
    	setText2((-1));
    	
    	// Outside hotseat the text id is the character id plus 57, so character 0 maps to string
    	// 57; hotseat shows the stored name instead.
    	if(super.game.gameMode != Consts.GAME_MODE_HOTSEAT)
    		setText( (showWinner ? m_winnerId : m_loserId )
                    + 57 );
    	else setTextString(playerName);
    	// The base screen is drawn first so the stats are painted over it.
    	super.render2D( g );
     	drawStats( g );
    }

    public boolean onKeyPressed( int nKeyCode )
    {
    	Debug.TRACE("GameRES::onKeyPressed");
    	
    	
        switch ( nKeyCode )
        {
            case -22:
            	
            	// In multiplayer modes, key -22 on the winner view steps back to the loser; on the
            	// loser view, or in single-player, it leaves to the main menu.
            	if( ((game.gameMode == Consts.GAME_MODE_NORMAL && game.playersNum > 1) || game.gameMode == Consts.GAME_MODE_HOTSEAT)
            			&&  showWinner){
            		m_characterCurr = m_loserId;    		
            		showWinner = false;
            		//SETTO IL TESTO
            		if(super.game.gameMode == Consts.GAME_MODE_HOTSEAT)
            			playerName = loserName;
            	}else{
            		goToMainMenu();            	
            	}
            
                return true;

            case -21:
            case -20:
            case 53:
            	
            	// Confirm keys move loser to winner; on the winner view they switch the
            	// active-menu flags and start the winner results screen.
            	if( (game.gameMode == Consts.GAME_MODE_NORMAL && game.playersNum > 1) || game.gameMode == Consts.GAME_MODE_HOTSEAT ){
            		if(showWinner){
            			// after the winner, show the winner results screen
            			super.game.m_app.m_gameResMenuIsActive = false;
            			super.game.m_app.m_winnerResMenuIsActive = true;
            			super.game.m_app.winnerResMenu.onStart();
            		}else{
            			m_characterCurr = m_winnerId;
    	    			showWinner = true;
    	    			//SETTO IL TESTO
    	    			if(super.game.gameMode == Consts.GAME_MODE_HOTSEAT)
    	    				playerName = winnerName;
            		}
            	}else{
            		goToMainMenu();
            	}
            
                return true;
        }

        return false;
    }
    
    private void goToMainMenu(){
    	// Clearing init makes the next visit to this screen recompute ids, names and scores.
    	onHide();
    	init = false;
    	super.game.m_app.m_gameResMenuIsActive = false;
        super.game.m_app.m_menuIsActive = true;
        super.game.m_app.mainMenu.onStart();
    	
    	super.game.m_app.mainMenu.setState( 142, false );
    }
    
    public boolean onItemSelect(){
    	return false;
    }

    // Protected Member Functions
    protected int getHeaderTop()
    {
        return Device.SCREEN_MENU_FIRST_HEADER_TOP +   Graphics2D.getFontHeight(Fonts.MAIN_FONT);
    }

    protected void drawStats( Graphics2D g )
    {
        final int fontH = Graphics2D.getFontHeight( Fonts.MAIN_FONT );
        // Usable height is MENU_CENTER minus 5 px of padding at top and bottom, split into three
        // rows. For example, 160 gives h 150 and dh 50.
        final int h = Graphics2D.getHeight( Pictures.MENU_CENTER ) - 5 * 2;
        final int dh = h / 3;

        int[] y = { 0, 0, 0 };

        y[0] = Graphics2D.getHeight( Pictures.MENU_TOP ) + 5 + 0;
        y[1] = y[0] + dh;
        y[2] = y[1] + dh;

        final int x = Graphics2D.getWidth( Pictures.MENU_CENTER ) / 2;
        g.drawImage(Pictures.MENU_RECT, x, y[0] + 0, 17);
        g.drawImage(Pictures.MENU_RECT, x, y[1] + 0, 17);
        g.drawImage(Pictures.MENU_RECT, x, y[2] + 0, 17);

        int scoreId = 0;

        // Slot 0 belongs to the winner when playerWon is true. For example, playerWon false with
        // showWinner true gives slot 1.
        if ( game.playersNum > 1 )
        {
            if ( game.playerWon )
            {
                scoreId = ( showWinner ? 0 : 1 );
            }
            else
            {
                scoreId = ( showWinner ? 1 : 0 );
            }
        }

        // + binds tighter than >>, so dx = (center width + rect width) / 2 - 2. For example, 176
        // and 100 give 136.
        final int dx = ( Graphics2D.getWidth( Pictures.MENU_CENTER ) + Graphics2D.getWidth( Pictures.MENU_RECT ) >> 1 ) - 2;

        g.setFont( Fonts.MAIN_FONT );
        g.setColor( 0xFFFFFF );
        // labels go above the lamps
        for (int i = 0; i < y.length; i++) {
        	// Each label moves up one font height so it sits above its rect; the first row moves
        	// one extra pixel.
        	if(i == 0) y[i] -= (fontH + 0 + 1);
            else y[i] -= fontH + 0;
        }
        
        g.drawString( StringTable.get(61), Device.SCREEN_MENU_CHOOSE_PLAYER_HEADER_X,Device.SCREEN_MENU_FIRST_HEADER_TOP, 20 );
        g.drawString( StringTable.get(62), 10, y[0], 20 );
        g.drawString( StringTable.get(63), 10, y[1], 20 );
        g.drawString( StringTable.get(64), 10, y[2], 20 );
        for (int i = 0; i < y.length; i++) {
            // Moves each row back below its label to half the rect height plus 1, where the values
            // are drawn.
            y[i] += fontH + Graphics2D.getHeight(Pictures.MENU_RECT) / 2 + 1;
        }

        // Time is in milliseconds. For example, 3725000 gives s 3725, hour 1, min 2 and sec 5,
        // shown as "1:02:05".
        int s = m_timeScore[scoreId] / 1000;
        int sec = s % 60;
        int min = ( s / 60 ) % 60;
        int hour = ( s / 60 / 60 ) % 60;

        String str = new String();
        // The score is taken from the last closed frame of the chosen slot.
        g.drawString( "" + game.scores[scoreId].playerScore[game.scores[scoreId].lastClosedFrame], dx-1, y[0], 10 );
        g.drawString( ""+str + hour + ":" + zero(min) + min + ":" + zero(sec) + sec , dx, y[1], 10 );
        // The record is looked up by m_characterCurr, the shown character, not by scoreId.
        g.drawString( str + game.m_app.records[m_characterCurr].localScore, dx, y[2], 10 );
    }

    private static String zero( int n )
    {
        // Returns the padding that makes single digits two wide, e.g. 7 becomes "07".
        return ( n < 10 ? "0" : "" );
    }
    
    

}
