/*
 * Shows a full-screen language picker and applies the choice. The five names are drawn as a list
 * with the selected one boxed; up and down keys cycle langsel with wraparound, and confirm sets
 * the matching locale code and switches the app to the main menu. The class also carries general
 * menu scaffolding: update advances application time by the elapsed wall time, render3DLayer
 * toggles two scene nodes around a render, and the arrow state follows the current and next item
 * indices. Many of the hooks are empty.
 */
package userapp;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

import vallevel.Debug;
import vallevel.Graphics2D;
import vallevel.ResourceManager;

class MenuLanguageSelection
{

    /**
     * Parallel arrays: the same index gives a display name and its locale code, and langsel
     * indexes both.
     */
    private static final String _Language[] = {"English", "Français", "Italiano", "Deutsch", "Español"};
	private static final String _Lang[]     = {"en", "fr", "it", "de", "es"};

	/**
	 * Kept within 0..4 by the wraparound in onKeyPressed.
	 */
	public int   langsel = 0;

    protected Node effectsNode;
    protected Node allNode;

    protected int m_itemCurr;
    protected int m_itemNext;

    protected boolean m_lArrowIsHidden;
    protected boolean m_rArrowIsHidden;

    protected int m_text;
    protected int m_text2;
    protected String m_textString;

    protected boolean isExitFlag;

    protected int[] m_itemList;
    protected int m_itemNum;
    protected int m_header;
    private int m_laneTextOffset;
    private int m_itemScrollStartTime;
    private int m_itemScrollDirection;

    protected static Group group;
    protected static Camera camera;

    protected Game game;

    protected static int oldTime;
    protected static int realOldTime;

    protected static int ITEM_SCROLL_SPEED_PIXEL_IN_MS = 400;
    protected static int ITEM_SCROLL_ITEMS_DISTANCE = 130;

    protected boolean promoteGames = false;
    protected int promoteSplashNum = 0;

    private static final boolean DEBUG = false;

    // public Member Functions
    public MenuLanguageSelection()
    {
        super();

        // Resets text2 and the text offset for a new instance.
        onStart();
    }

    public void loadGroup(){
    }
    public void onStart()
    {
        m_text2 = -1;

        m_laneTextOffset = 0;     
    }

    public void onShow() {}

    public void onHide() {}

    public void update( int oldTime )
    {
        // While the continue screen is active, nothing advances and realOldTime is not updated, so
        // the next delta spans the skipped time.
        if ( game.m_app.m_continueScreenIsActive )
        {
            return;
        }

        // First call, with either static still zero, seeds both so that delta is 0.
        if ( realOldTime == 0 || this.oldTime == 0 )
        {
            realOldTime = this.oldTime = oldTime;
        }

        int deltaTime = 0;

        if ( realOldTime != 0 )
        {
            // Delta is the gap since the previous call; for example 1000 then 1040 gives 40.
            deltaTime = (int)( (float)( oldTime - realOldTime ) * 1 );
        }

        game.setApplicationTime( game.getApplicationTime() + deltaTime );

        // this.oldTime is the static field, because the parameter shadows it; both statics are
        // shared by all instances.
        this.oldTime += deltaTime;
        
        realOldTime = oldTime;

        ++m_laneTextOffset;
        // Arrows are refreshed only when their hidden flag no longer matches the edge test.
        if ( isMostLeft() != m_lArrowIsHidden )
        {
            updateArrows( true );
        }
        if ( isMostRight() != m_rArrowIsHidden )
        {
            updateArrows( false );
        }
    }

    public int getLangsel(){
    	return langsel;
    }
    
    public void clearBack(){
    	
    }
    
    public void render3DLayer( Graphics2D g, boolean ignoreStats ){
    	Graphics3D graph3D = Graphics3D.getInstance();
        graph3D.bindTarget( g.getGraphics() );
        
        try
        {
        	// ignoreStats true renders only allNode; false renders only effectsNode.
        	if ( effectsNode != null && allNode != null )
            {
                if ( ignoreStats )
                {
                	effectsNode.setRenderingEnable(false);
                	allNode.setRenderingEnable(true);
                }
                else
                {
                	effectsNode.setRenderingEnable(true);
                	allNode.setRenderingEnable(false);
                }
            }
        	// group must actually be a World, or the cast throws.
        	graph3D.render((World) group);
        	if ( effectsNode != null && allNode != null )
            {
                // Both nodes are re-enabled so later renders see the full scene.
                effectsNode.setRenderingEnable(true);
            	allNode.setRenderingEnable(true);
            }
        }
        catch ( IllegalStateException ise )
        {
            // On IllegalStateException it logs and returns; finally still releases the target.
            Debug.TRACE( "porting: GameWorld::render3D failed:" );
            Debug.TRACE( ise.toString() );

            return;
        }
        finally
        {
            // Runs on every path so the bind in this method is always paired with a release.
            graph3D.releaseTarget();
        }
    }
    
    public void render3D(Graphics2D g){
    	g.setColor(0x000000);
    	g.fillRect(0,0,UserApp.getWidth(),UserApp.getHeight());
    }
    protected int getTextOffset( String src, Graphics2D g )
    {
        return 0;
    }
    public void render2D( Graphics2D g )
    {
        g.setFont( Fonts.MAIN_FONT );

        g.setColor( 0x000000 );
  
        g.fillRect(0,0,UserApp.getWidth(),UserApp.getHeight());
        
        g.setFillColor( 50 );
        g.fillRect(0,0,UserApp.getWidth(),UserApp.getHeight());
        
        for(int i=0; i<5; i++){
        	// Rows are 15 px apart, starting 50 px above the vertical middle. For example, height
        	// 320 puts rows at 110, 125 and so on.
        	g.drawString( _Language[i], UserApp.getWidth()/2, UserApp.getHeight()*2/4-50+i*15, 1 );
        	if(langsel == i){
        		g.setFillColor( 0x842829 );
        		g.setFillMode( 1 );
        		// The box is 8 px wider than the name, starts 4 px left of it, sits 1 px above the
        		// row and is 13 px tall.
        		g.drawRect( UserApp.getWidth()/2-Graphics2D.stringWidth( Fonts.MAIN_FONT, _Language[i] )/2-4, g.getHeight()*2/4-3-50+i*15+2, Graphics2D.stringWidth( Fonts.MAIN_FONT, _Language[i] )+8, 13 );
        		// Redrawn so the selected name appears over its box.
        		g.drawString( _Language[i], UserApp.getWidth()/2, UserApp.getHeight()*2/4-50+i*15, 1 );
        	}
        }
        g.drawString( "Select", 5, UserApp.getHeight()-16, 4 );
        
        	
              
    }

    protected void drawSoftKey( Graphics2D g, String src, int softKey, boolean isArg )
    {
    	;
    }

    protected boolean drawExit()
    {
        return false;
    }

    protected boolean drawBack()
    {
        return false;
    }

    protected boolean drawSelect()
    {
        return false;
    }

    protected void setHeader( int text )
    {
        m_header = text;
    }

    protected void setTextString( String text )
    {
        m_textString = text;
    }

    protected void setText( int text )
    {
        m_text = text;
    }

    protected void setText2( int text )
    {
        m_text2 = text;
    }

    protected int getHeaderTop()
    {
        return UserApp.getHeight() - Device.SCREEN_MENU_PLATE_HEIGHT - Graphics2D.getHeight( Pictures.PIC_SOFT_BOTTON ) - Device.SCREEN_MENU_PLATE_HEADER_OFFSET_Y;
    }

    protected int getText2Center()
    {
        return 0;
    }

    protected int getTextCenter()
    {
        return UserApp.getHeight() - Device.SCREEN_MENU_PLATE_HEIGHT / 2 - Graphics2D.getHeight( Pictures.PIC_SOFT_BOTTON );
    }

    protected int getArrowsOffset()
    {
        return 0;
    }

	    public boolean onKeyPressed( int nKeyCode )
	    {
	    	switch ( nKeyCode )
	        {
	            case -21:
	            case -20:
	            case 53:
	            	// Uses the code at the same index as the shown name; it returns true unless
	            	// isExitFlag is set.
	            	ResourceManager.setLocale(_Lang[langsel]);
	            	game.m_app.m_menuIsActive = true;
	            	UserApp.m_LangSelIsActive = false;
	        		
	                return !isExitFlag;
	            case -6:
	            case 56:
	            	// Next wraps 4 to 0; previous wraps 0 to 4.
	            	++langsel;
	                if ( langsel > 4 )
	                	langsel = 0;
	                return true;
	            case -1:
	            case 50:
	                --langsel;
	                if ( langsel < 0 )
	                	langsel = 4;
	                return true;
	        }
	        return false;
	    }
    public boolean onKeyReleased( int nKeyCode )
    {
        return false;
    }

    public int getCurrentItemName()
    {
        return m_itemList[m_itemCurr];
    }

    public boolean isMostLeft()
    {
        // While a move is pending (m_itemNext not -1), the destination index is tested. For
        // example, m_itemNum 3 with next 2 counts as most right.
        return m_itemNext == -1 ? m_itemCurr == 0 : m_itemNext == 0;
    }

    public boolean isMostRight()
    {
        return m_itemNext == -1 ? m_itemCurr == m_itemNum - 1 : m_itemNext == m_itemNum - 1;
    }

    public void updateArrows( boolean leftSide )
    {
        if ( leftSide )
        {
            // Only the requested side is updated on each call.
            m_lArrowIsHidden = isMostLeft();
        }
        if ( !leftSide )
        {
            m_rArrowIsHidden = isMostRight();
        }
    }

    public void hideArrows()
    {
        ;
    }

	protected void onItemSelect( int itemIdx )
    {
        ;
    }

    protected void onItemChange( int itemIdx )
    {
        ;
    }

	public void setItemCur( int itemIdx )
    {
        m_itemCurr = itemIdx;

    }

}
