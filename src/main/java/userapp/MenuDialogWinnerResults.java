/*
 * Runs the winner results screen that follows the game results screen. onStart picks a cup image
 * from the final score and chooses which character to show. render2D draws the score with either
 * the cup and win text or the lose text. Keys either go back by flipping menu flags, or close this
 * screen and restart the main menu, with states chosen from the shown character's nextMatch
 * record.
 */
package userapp;

import vallevel.Debug;
import vallevel.Graphics2D;
import vallevel.StringTable;

class MenuDialogWinnerResults extends MenuBaseChoosePlayer
{
    /**
     * Only set when the player won or in hotseat, which are the only cases where render2D draws
     * it.
     */
    private int m_cupImageId;

    // Public Member Functions
    public MenuDialogWinnerResults( Game app )
    {
        super( app );
    }

    public void onStart()
    {
        Debug.TRACE("MenuDialogWinnerResults::onStart " + super.game.lnkAnimator.objAnimList.size());

        if ( super.game.playerWon || super.game.gameMode == Consts.GAME_MODE_HOTSEAT )
        {
        	// Slot 0 holds the winner's score when playerWon is true; only a hotseat loss reaches
        	// slot 1 here.
        	int sc = ( super.game.playerWon ? 0 : 1 );

            final int s = super.game.scores[sc].playerScore[super.game.scores[sc].lastClosedFrame];

            // Score above 250 gives image 50, 181 to 250 gives 51, and anything lower gives 52.
            // For example, 200 gives 51.
            if ( s > 250 )
            {
                m_cupImageId = 50;
            }
            else
            {
                if ( s > 180 )
                {
                    m_cupImageId = 51;
                }
                else
                {
                    m_cupImageId = 52;
                }
            }
        }
        if(super.game.gameMode == Consts.GAME_MODE_HOTSEAT){
        	// Hotseat shows whichever side won; other modes always show the local player id.
        	if(super.game.playerWon) m_characterCurr = super.game.getGameWorld().getPlayerId();	
        	else m_characterCurr = super.game.getGameWorld().getOpponentId();
        }
        else m_characterCurr = super.game.getGameWorld().getPlayerId();
        
        m_characterNext = -1;
    }

    public void render2D( Graphics2D g )
    {
    	setHeader( 61 );
    	setText((-1)); 
    	setText2((-1));
        // Same mapping as the game results screen: character id plus 57.
        setText( m_characterCurr + 57 );
    	
        super.render2D( g );

        final int dx = ( Graphics2D.getWidth( Pictures.MENU_CENTER ) + Graphics2D.getWidth( Pictures.MENU_RECT ) ) >> 1;

        
        
        g.setFont( Fonts.MAIN_FONT );
        g.setColor( 0xFFFFFF );


        int scoreId = 0;
        String s;
        
        // Slot 0 unless hotseat ended with playerWon false, which uses slot 1, matching onStart.
        if ( super.game.gameMode == Consts.GAME_MODE_HOTSEAT )
            scoreId = ( super.game.playerWon ? 0 : 1 );

        s = new String();

        // The label sits one font height below MENU_TOP and the score sits two font heights down,
        // less 2 px.
        g.drawString( StringTable.get( 62 ), Graphics2D.getWidth( Pictures.MENU_CENTER )/2, Graphics2D.getHeight( Pictures.MENU_TOP ) + Graphics2D.getFontHeight( Fonts.MAIN_FONT )  + 0, 17 );
        g.drawString( s + super.game.scores[scoreId].playerScore[super.game.scores[scoreId].lastClosedFrame], Graphics2D.getWidth( Pictures.MENU_CENTER )/2, Graphics2D.getHeight( Pictures.MENU_TOP ) + 2*Graphics2D.getFontHeight( Fonts.MAIN_FONT ) + 0 - 2, 17 );
        if ( super.game.gameMode != Consts.GAME_MODE_HOTSEAT )
        {
            if ( super.game.playerWon )
            {
                g.drawString( StringTable.get( 65 ), Graphics2D.getWidth( Pictures.MENU_CENTER )/2, Graphics2D.getHeight( Pictures.MENU_TOP ) + 0, 33 );
                g.drawImage( m_cupImageId, Graphics2D.getWidth( Pictures.MENU_CENTER )/2, Graphics2D.getHeight( Pictures.MENU_TOP ) + Graphics2D.getHeight( Pictures.MENU_CENTER )-8, 33 );
            }
            else
            {
                g.drawString( StringTable.get( 66 ), Device.SCREEN_MENU_CHOOSE_PLAYER_HEADER_X, Graphics2D.getHeight( Pictures.MENU_TOP ) + 0, 36 );
            }
        }
        else
        {
            // The hotseat winner name (string 2 or 3) is passed as the parameter of template
            // string 4.
            String[] p = { super.game.playerWon ? StringTable.get( 2 ) : StringTable.get( 3 ) };
            
            s = StringTable.get( StringTable.get( 4 ), p );
            
            g.drawString( s, Device.SCREEN_MENU_CHOOSE_PLAYER_HEADER_X, Graphics2D.getHeight( Pictures.MENU_TOP ), 36 );
            g.drawImage( m_cupImageId, Graphics2D.getWidth( Pictures.MENU_CENTER )/2, Graphics2D.getHeight( Pictures.MENU_TOP ) + Graphics2D.getHeight( Pictures.MENU_CENTER )-8, 33 );
        }

    }
    
    protected int getHeaderTop()
    {
        return Device.SCREEN_MENU_ONLY_HEADER_TOP;
    }

    public boolean onKeyPressed( int nKeyCode )
    {
        switch ( nKeyCode )
        {
        	
            case -22:
              
            	// Going back only flips the flags; the results screen's onStart is not called, so
            	// it keeps its current view.
            	super.game.m_app.m_winnerResMenuIsActive = false;
                super.game.m_app.m_gameResMenuIsActive = true;
                
                return true;
            case -21:
            case -20:
            case 53:
            	//vai alla prossima partita o al menu
            	if(super.game.m_app.records[ m_characterCurr ].nextMatch < 12 && super.game.gameMode != Consts.GAME_MODE_HOTSEAT && super.game.playersNum != 1 ){
            		onHide();
            		// Cleared so the game results screen recomputes on its next match.
            		super.game.m_app.gameResMenu.init = false;
            		super.game.m_app.m_menuIsActive = true;
            		super.game.m_app.m_winnerResMenuIsActive = false;
            		super.game.m_app.mainMenu.onStart();
            		super.game.m_app.playerMenu.characterSelected = true;
            		super.game.m_app.mainMenu.setState( 142, false );
            		super.game.m_app.mainMenu.setState( 36, false );
            	}else{
	            	//GOTO MAIN MENU	
		            onHide();
		            super.game.m_app.gameResMenu.init = false;
		            super.game.m_app.m_menuIsActive = true;
		            super.game.m_app.m_winnerResMenuIsActive = false;
		            super.game.m_app.mainMenu.onStart();
		            // In this branch, state 65 is used once nextMatch has reached 12, otherwise
		            // 142, both with true.
		            super.game.m_app.mainMenu.setState( (super.game.m_app.records[ m_characterCurr ].nextMatch >= 12 ? 65 : 142), true );
            	}
                return true;
            
        }
        return false;
    }
    
    public boolean onItemSelect(){
    	return false;
    }

}
