/*
 * A one-item-at-a-time carousel menu over a shared 3D backdrop. Left and right keys slide between
 * entries of m_itemList, which are string table ids, and confirm keys hand the chosen index to
 * onItemSelect. onStart loads the static scene group once. Each frame, update advances application
 * time, which drives the slide, and refreshes the arrows. render3D draws the backdrop image and
 * scene, then render2D draws the header, item text, padlocks for demo-blocked items, arrows and
 * soft keys. Subclasses customise through the hooks onItemSelect, onItemChange and
 * drawExit/drawBack/drawSelect, and through the layout getters.
 */
package userapp;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

import vallevel.Debug;
import vallevel.Graphics2D;
import vallevel.ResourceManager;
import vallevel.SoundManager;
import vallevel.StringTable;

class MenuBaseSinglePlate
{
    /**
     * Looked up by user id in the loaded group and toggled by render3DLayer. Only the instance
     * whose loadGroup actually performs the load assigns them; other instances keep null and
     * render the scene without toggling.
     */
    protected Node effectsNode;
    protected Node allNode;
    
    /**
     * Index into m_itemList of the item at rest. m_itemNext is the index being slid in, and -1
     * means no slide is running.
     */
    protected int m_itemCurr;
    protected int m_itemNext;
    /**
     * Cached arrow visibility; update recomputes a flag only when it differs from isMostLeft or
     * isMostRight.
     */
    protected boolean m_lArrowIsHidden;
    protected boolean m_rArrowIsHidden;
    /**
     * String table ids shown instead of the item name (m_text) and on a second line (m_text2);
     * each is drawn only when greater than 0.
     */
    protected int m_text;
    protected int m_text2;
    /**
     * Literal text shown in place of the item name when m_text is not positive.
     */
    protected String m_textString;
    /**
     * Read after onItemSelect; onKeyPressed returns its negation.
     */
    protected boolean isExitFlag;
    protected int[] m_itemList;
    /**
     * Constructors take the count separately from the list, while tune uses list.length.
     */
    protected int m_itemNum;
    protected int m_header;
    /**
     * Marquee scroll in pixels: incremented every update, reset in onStart, and wrapped to -4 by
     * getTextOffset.
     */
    private int m_laneTextOffset;
    /**
     * Application time when the current slide began. Direction is -1 for the right key (the new
     * item enters from the right) and +1 for the left key.
     */
    private int m_itemScrollStartTime;
    private int m_itemScrollDirection;
    /**
     * Static, so the scene and camera are loaded once and shared by every menu.
     */
    protected static Group group;
    protected static Camera camera;
    protected Game game;
    /**
     * Static timestamps shared by all menus; 0 means not yet seeded, and update seeds both from
     * the first realTime it sees.
     */
    protected static int oldTime;
    protected static int realOldTime;
    /**
     * Used as pixels per 1000 time units in render2D, so a full 130-pixel slide lasts 325 units.
     */
    protected static int ITEM_SCROLL_SPEED_PIXEL_IN_MS = 400;
    protected static int ITEM_SCROLL_ITEMS_DISTANCE = 130;
    /**
     * When set, left and right only cycle promoteSplashNum through 0..3.
     */
    protected boolean promoteGames = false;
    protected int promoteSplashNum = 0;
    public static boolean demoEnabled = false;
    public static boolean upsellEnabled = false;
    public static boolean doDemoScreen = false;
    public static boolean demoSoftkey = false;
    public static boolean demoEndShowed = true;
    /**
     * render2D sets this to 2 once all demo frames have played.
     */
    public static byte whichDemoScreen = 1;
    /**
     * Gap in pixels between the text edge and each padlock.
     */
    private int padlocksOffsetX = 10;
    /**
     * While set and the main menu is not paused, confirm keys dismiss it and arrow keys are
     * swallowed.
     */
    protected boolean showEndScreen = false;    
    protected boolean canPlay = false;
    /**
     * Recomputed by render2D each frame from whether the shown or incoming item is blocked.
     */
    protected boolean graySoftkey = false;
    public static boolean allFramesPlayed = false;
    protected long demoScreenTime;
    /**
     * Item ids that cannot be selected. It is filled only in demo mode; otherwise all four entries
     * stay 0.
     */
    protected int[] blockedList = new int[4];
    private static final boolean DEBUG = false;
    
    /**
     * m_itemNum comes from num, not list.length. The third blocked slot holds 337 only after three
     * games have been played, and -1 otherwise.
     */
    public MenuBaseSinglePlate(final int[] list, final int num, final int header, final int text) {
        this.m_itemList = list;
        this.m_itemNum = num;
        this.m_text = text;
        this.m_text2 = -1;
        this.m_header = header;
        this.m_itemNext = -1;
        this.m_lArrowIsHidden = true;
        this.m_rArrowIsHidden = true;
        this.m_textString = null;
        if (demoEnabled) {
        	blockedList[0] = 45;
        	blockedList[1] = 152;
            if(UserApp.gamesPlayed >=3){
                blockedList[2] = 337;
            }
            else{
                blockedList[2] = -1;
            }
            blockedList[3] = 125;
        }
    }
    
    /**
     * m_text is -1, so render2D shows the given string instead of item names.
     */
    public MenuBaseSinglePlate(final int[] list, final int num, final int header, final String text) {
        this.m_itemList = list;
        this.m_itemNum = num;
        this.m_text = -1;
        this.m_text2 = -1;
        this.m_header = header;
        this.m_itemNext = -1;
        this.m_lArrowIsHidden = true;
        if (demoEnabled) {
        	blockedList[0] = 45;
        	blockedList[1] = 152;
            if(UserApp.gamesPlayed >=3){
                blockedList[2] = 337;
            }
            else{
                blockedList[2] = -1;
            }
            blockedList[3] = 125;
        }
        this.m_rArrowIsHidden = true;
        this.m_textString = text;
    }
    
    /**
     * Re-targets the menu at a new list; m_itemCurr is kept, so the caller must ensure it is below
     * list.length.
     */
    public void tune(final int[] list, final int header) {
        this.m_itemList = list;
        this.m_itemNum = list.length;
        this.m_text = -1;
        this.m_text2 = -1;
        this.m_header = header;
        this.m_itemNext = -1;
        this.m_lArrowIsHidden = true;
        this.m_rArrowIsHidden = true;
        this.m_textString = null;
    }
    
    /**
     * Starts with a slide target already set. m_itemScrollStartTime and the direction keep their
     * previous values, so the slide's progress is measured from the last scroll start.
     */
    public void tune(final int[] list, final int header, final int next) {
        this.m_itemList = list;
        this.m_itemNum = list.length;
        this.m_text = -1;
        this.m_text2 = -1;
        this.m_header = header;
        this.m_itemNext = next;
        this.m_lArrowIsHidden = true;
        this.m_rArrowIsHidden = true;
        this.m_textString = null;
    }
    
    public void loadGroup() {
        // Loaded once for all menus. Any failure is swallowed and leaves group null, in which
        // case render3D draws only the backdrop image and the next menu tries the load again.
        if (MenuBaseSinglePlate.group == null) {
            try {
                // Collects garbage and pauses around the load to free heap for the large resource.
                System.gc();
                Thread.sleep(50L);
                MenuBaseSinglePlate.group = (Group)ResourceManager.getM3GResource(86);
                effectsNode=(Node)group.find(395190240);
                allNode = (Node)group.find(233322159);
                PortingParser.printObjectTree(MenuBaseSinglePlate.group);
                MenuBaseSinglePlate.camera = ((World)MenuBaseSinglePlate.group).getActiveCamera();
                // clearBack then turns off colour clearing, so the backdrop image drawn before the
                // scene stays visible.
                OptimizationUtils.setupProjection(MenuBaseSinglePlate.camera, true);
                this.clearBack();
                Thread.sleep(50L);
            }
            catch (Throwable t) {
                MenuBaseSinglePlate.group = null;
            }
        }
    }
    
    public void onStart() {
    	// Refilled here as well as in the constructors because gamesPlayed may have grown since
    	// construction.
    	if (demoEnabled) {
        	blockedList[0] = 45;
        	blockedList[1] = 152;
            if(UserApp.gamesPlayed >=3){
                blockedList[2] = 337;
            }
            else{
                blockedList[2] = -1;
            }
            blockedList[3] = 125;
        }
        this.m_text2 = -1;
        this.m_laneTextOffset = 0;
        // Other sounds are stopped unless menu music is already playing; then the menu sound is
        // started.
        if (!SoundManager.isPlaying(Sounds.MID_MENU)) {
            SoundManager.stopAllSounds();
        }
        this.loadGroup();
        this.game.m_app.playMenuSound();
    }
    
    public void onShow() {
    }
    
    /**
     * Releases the menu's images by index and stops sound 4 before a garbage collection.
     */
    public void onHide() {
        SoundManager.stopSound(4);
        Graphics2D.deallocate(59);
        Graphics2D.deallocate(38);
        Graphics2D.deallocate(39);
        Graphics2D.deallocate(40);
        Graphics2D.deallocate(41);
        Graphics2D.deallocate(42);
        Graphics2D.deallocate(43);
        Graphics2D.deallocate(44);
        Graphics2D.deallocate(45);
        Graphics2D.deallocate(50);
        Graphics2D.deallocate(51);
        Graphics2D.deallocate(52);
        System.gc();
    }
    
    public void update(final int realTime) {
        // While the continue screen is active, application time does not advance, so any slide
        // freezes.
        if (this.game.m_app.m_continueScreenIsActive) {
            return;
        }
        if (MenuBaseSinglePlate.realOldTime == 0 || MenuBaseSinglePlate.oldTime == 0) {
            MenuBaseSinglePlate.oldTime = (MenuBaseSinglePlate.realOldTime = realTime);
        }
        int diftime = 0;
        // The factor 1.0f keeps the step unscaled: with realOldTime 1000 and realTime 1040,
        // application time grows by 40.
        if (MenuBaseSinglePlate.realOldTime != 0) {
            diftime = (int)((realTime - MenuBaseSinglePlate.realOldTime) * 1.0f);
        }
        Game.setApplicationTime(Game.getApplicationTime() + diftime);
        MenuBaseSinglePlate.oldTime += diftime;
        MenuBaseSinglePlate.realOldTime = realTime;
        ++this.m_laneTextOffset;
        // Arrows are refreshed only when their cached state disagrees with the current position,
        // including a slide target.
        if (this.isMostLeft() != this.m_lArrowIsHidden) {
            this.updateArrows(true);
        }
        if (this.isMostRight() != this.m_rArrowIsHidden) {
            this.updateArrows(false);
        }
    }
    
    public void clearBack() {
        final Background back = new Background();
        back.setColorClearEnable(false);
        ((World)MenuBaseSinglePlate.group).setBackground(back);
    }
    
    /**
     * showAll true renders allNode without effectsNode, and false renders only effectsNode. Both
     * are re-enabled after rendering so the scene is left fully visible. releaseTarget runs in
     * finally, so the target is released even when render throws.
     */
    public void render3DLayer(final Graphics2D g2d, final boolean showAll) {
        final Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(g2d.getGraphics());
        try {
            if (this.effectsNode != null && this.allNode != null) {
            	if (showAll) {
                    this.effectsNode.setRenderingEnable(false);
                    this.allNode.setRenderingEnable(true);
            	 }
                else {
                	this.effectsNode.setRenderingEnable(true);
                    this.allNode.setRenderingEnable(false);
                }
            }
            g3d.render((World)MenuBaseSinglePlate.group);
            if (this.effectsNode != null && this.allNode != null) {
            	this.effectsNode.setRenderingEnable(true);
                this.allNode.setRenderingEnable(true);
            }
        }
        catch (IllegalStateException ise) {
            Debug.TRACE("porting: GameWorld::render3D failed:");
            Debug.TRACE(ise.toString());
        }
        finally {
            g3d.releaseTarget();
        }
    }
    
    public void render3D(final Graphics2D g2d) {
        PortingUtils.beginProf("renderMenu3D");
        // The backdrop is always drawn first; without a loaded group nothing else is drawn in 3D.
        g2d.drawImage(Pictures.PIC_MENU_BACK, UserApp.getWidth() / 2, UserApp.getHeight() / 2, 3);
        if (MenuBaseSinglePlate.group == null) {
            return;
        }
        if (!PortingParser.PAINT_TREE) {
            // The main menu gets a second, effects-only pass over the first and then its logo
            // image; other menus render once.
            render3DLayer(g2d,true);
            if (effectsNode != null && allNode != null&&this instanceof MenuDialogMainMenu) {
            	render3DLayer(g2d,false);
            }
            if (this instanceof MenuDialogMainMenu) {
            	g2d.drawImage(Pictures.PIC_MENU_AMF, UserApp.getWidth()/2, UserApp.getHeight()/3, 3);
               }
        }
        else{
            PortingParser.drawObjectTree((World)MenuBaseSinglePlate.group, g2d.getGraphics(), UserApp.getWidth(), UserApp.getHeight());
        }
        PortingUtils.endProf();
        // In demo mode string 341 is drawn near the top.
        if (demoEnabled) {
            g2d.drawString(StringTable.get(341), 120, 5, 17);
        }
    }
    
    /**
     * Returns the x centre for str and may set a clip as a side effect. Text that fits is centred
     * on screen. Wider text is clipped to the plate text area and scrolled left by
     * m_laneTextOffset. For example, with textLength 200, textWidth 160 and textStart 40, offset 0
     * puts the left edge at 40. When the offset reaches 46, 200-46+6 is 160, so the offset resets
     * to -4 and the marquee restarts.
     */
    protected int getTextOffset(final String str, final Graphics2D g2d) {
        final int textLength = Graphics2D.charsWidth(Fonts.MAIN_FONT, str.toCharArray(), 0, str.length());
        final int textWidth = Graphics2D.getWidth(Pictures.MENU_PLATE_LOW) - 40;
        final int textStart = (UserApp.getWidth() - textWidth) / 2;
        if (textLength > textWidth) {
            g2d.setClip(textStart, 0, textWidth, UserApp.getHeight());
            if (textLength - this.m_laneTextOffset + 6 <= textWidth) {
                this.m_laneTextOffset = -4;
            }
            return textStart - this.m_laneTextOffset + textLength / 2;
        }
        return UserApp.getWidth() / 2;
    }
    
    /**
     * Draws image 57 centred on x positions l and r, at the text centre line.
     */
    private void drawPadlocks(final Graphics2D g2d, final int l, final int r, final int offY) {
    	int imageIndex = 57;
        g2d.drawImage(imageIndex, l, this.getTextCenter(), 3);
        g2d.drawImage(imageIndex, r, this.getTextCenter(), 3);
    }
    
    /**
     * Linear search of the four ids; any match counts as blocked.
     */
    private boolean isBlocked(final int index) {
        for (int i = 0; i < this.blockedList.length; ++i) {
            if (this.blockedList[i] == index) {
                return true;
            }
        }
        return false;
    }
    
    public void render2D(final Graphics2D g2d) {

    	// When the scene tree is being painted, no 2D overlay is drawn.
    	if (PortingParser.PAINT_TREE) {
    		return;
    	}
    	PortingUtils.beginProf("renderMenu2D");
        final int centerX = UserApp.getWidth() / 2;
        g2d.setFont(Fonts.MAIN_FONT);
        // The demo screen replaces the whole menu overlay.
        if(doDemoScreen){
        	UserApp.whatToShow(false, g2d);        	
        	if(allFramesPlayed) whichDemoScreen = 2;
        	demoEndShowed = false;
        }
        else {
            // The header is drawn twice, one pixel apart, for a shadow; with the system font the
            // lower copy uses the black font.
            if (this.m_header >= 0&&!allFramesPlayed) {
                final int headerTop = this.getHeaderTop();
                if (!UserApp.useSystemFont()) {
                	g2d.drawString(StringTable.get(this.m_header), 11, headerTop, 20);
                   }
                else{
                    g2d.setFont(Fonts.MAIN_FONT_BLACK);
                	g2d.drawString(StringTable.get(this.m_header), 11, headerTop, 20);
                	g2d.setFont(Fonts.MAIN_FONT);
                }
            	g2d.drawString(StringTable.get(this.m_header), 10, headerTop - 1, 20);
            }
            // Clips item text to the plate so sliding items are cut at its edges.
            g2d.setClip(centerX - Device.SCREEN_MENU_PLATE_TEXT_WIDTH / 2, 0, Device.SCREEN_MENU_PLATE_TEXT_WIDTH, UserApp.getHeight());
            int tmpDX = 0;
            // Slide progress is elapsed time times 400/1000, and the slide ends once it reaches
            // 130 pixels. The incoming item sits at centerX - dir*130 + tmpDX and the current item
            // at centerX + tmpDX. For example, after the right key (dir -1), 162 units gives tmpDX
            // 64, putting the incoming item at centerX+66 and the current item at centerX-64.
            if (this.m_itemNext >= 0) {
                final int len = Game.getApplicationTime() - this.m_itemScrollStartTime;
                tmpDX = len * MenuBaseSinglePlate.ITEM_SCROLL_SPEED_PIXEL_IN_MS / 1000;
                if (tmpDX >= MenuBaseSinglePlate.ITEM_SCROLL_ITEMS_DISTANCE) {
                    this.m_itemCurr = this.m_itemNext;
                    this.m_itemNext = -1;
                    tmpDX = 0;
                }
                else {
                    tmpDX *= this.m_itemScrollDirection;
                    graySoftkey = false;
                    if(isBlocked(m_itemList[m_itemNext])){
                        String stringWidth = StringTable.get(this.m_itemList[this.m_itemNext]);
                        int TextWidth = Graphics2D.charsWidth(Fonts.MAIN_FONT, stringWidth.toCharArray(), 0, stringWidth.length());
                        // A blocked incoming item grays the soft key unless its id is 125.
                        if(m_itemList[m_itemNext] != 125) graySoftkey = true;                        
                        drawPadlocks(g2d, centerX-m_itemScrollDirection*ITEM_SCROLL_ITEMS_DISTANCE+tmpDX-TextWidth/2-padlocksOffsetX,
                                centerX-m_itemScrollDirection*ITEM_SCROLL_ITEMS_DISTANCE+tmpDX+TextWidth/2+padlocksOffsetX, getTextCenter());
                        g2d.setFont(Fonts.MAIN_FONT);
                    }                    
                    g2d.drawString(StringTable.get(this.m_itemList[this.m_itemNext]), centerX-m_itemScrollDirection*ITEM_SCROLL_ITEMS_DISTANCE+tmpDX, this.getTextCenter(), 3);
                    g2d.setFont(Fonts.MAIN_FONT);
                }
            }
            if (this.m_text > 0) {
                final String str = StringTable.get(this.m_text);
                // While sliding, the text follows the slide offset instead of the marquee
                // position.
                g2d.drawString(str, (this.m_itemNext < 0) ? this.getTextOffset(str, g2d) : (centerX+tmpDX), this.getTextCenter() + 0, 3);
            }
            else {
                final String str2 = (this.m_textString != null) ? this.m_textString : StringTable.get(this.m_itemList[this.m_itemCurr]);
                // Padlocks for a blocked current item sit at the edges of the plate text area. The
                // clip is widened to 320 by 320 so the item clip does not cut them, then restored.
                if(this.m_textString == null && isBlocked(m_itemList[m_itemCurr])){
                    g2d.setFont(Fonts.MAIN_FONT);
                    int TextWidth = Graphics2D.charsWidth(Fonts.MAIN_FONT, str2.toCharArray(), 0, str2.length());
                    graySoftkey = true;                    
                    int clipX = g2d.getClipX(),
                        clipY = g2d.getClipY(),
                        clipWidth = g2d.getClipWidth(),
                        clipHeigth = g2d.getClipHeight();
                    g2d.setClip(0, 0, 320, 320);
                    drawPadlocks(g2d, centerX-(Graphics2D.getWidth(Pictures.MENU_PLATE_LOW) - 40)/2-padlocksOffsetX,
                            centerX+(Graphics2D.getWidth(Pictures.MENU_PLATE_LOW) - 40)/2+padlocksOffsetX, this.getTextCenter());
                    g2d.setClip(clipX, clipY, clipWidth, clipHeigth);
                }
                else{graySoftkey = false;}                
                if(this.m_textString == null && isBlocked(m_itemList[m_itemCurr])){
                    // The discarded first call applies the clip and may reset the marquee offset.
                    // Appending "AA" widens the measured text, which shifts the centre and the
                    // reset threshold of the second call.
                    getTextOffset(str2, g2d);
                    g2d.drawString(str2, (this.m_itemNext < 0) ? getTextOffset(str2.concat("AA"), g2d) : (centerX+tmpDX), this.getTextCenter() + 0, 3);
                }
                else{g2d.drawString(str2, (this.m_itemNext < 0) ? this.getTextOffset(str2, g2d) : (centerX+tmpDX), this.getTextCenter() + 0, 3);}
                g2d.setFont(Fonts.MAIN_FONT);            	
            }
            if (this.m_text2 > 0) {
                g2d.drawString(StringTable.get(this.m_text2), this.getTextOffset(StringTable.get(this.m_text2), g2d), this.getText2Center() + 0, 3);
            }
            // The full-screen clip is restored before the arrows and soft keys are drawn.
            g2d.setClip(0, 0, UserApp.getWidth(), UserApp.getHeight());
            final int dX = this.getArrowsOffset();
            final int dY = this.getTextCenter();
            if(!allFramesPlayed){            
                if(UserApp.useSystemFont()) g2d.setFont(Fonts.BASE_FONT);
                // Arrows are shown only when not hidden and the list has more than one item.
                if (!this.m_lArrowIsHidden&&m_itemNum>1) {
                    g2d.drawString("<", dX, dY, 6);
                }
                int itemWidth = (UserApp.useSystemFont()) ? Graphics2D.charWidth(Fonts.BASE_FONT, '<') : Graphics2D.charWidth(Fonts.MAIN_FONT, '<');
                // The right arrow is placed one character width in from the right edge, plus 2
                // pixels, minus the subclass inset.
                final int dX2 = UserApp.getWidth() - itemWidth + 2 - this.getArrowsOffset();
                if (!this.m_rArrowIsHidden&&m_itemNum>1) {
                    g2d.drawString(">", dX2, dY, 6);
                }
                if(UserApp.useSystemFont()) g2d.setFont(Fonts.MAIN_FONT);
            }               
            g2d.drawImage(Pictures.PIC_SOFT_BOTTON, centerX, UserApp.getHeight() - Graphics2D.getHeight(Pictures.PIC_SOFT_BOTTON), 17);

            // Back and exit labels go on the right and select on the left; each appears only when
            // the subclass hook returns true.
            if (this.drawBack()) {
            	this.drawSoftKey(g2d, StringTable.get(141), 0, false);
            }
            if (this.drawSelect()) {
            	this.drawSoftKey(g2d, StringTable.get(318), 0, true);
            }            
            if (graySoftkey) {
            	g2d.setFont(Fonts.MAIN_FONT);
            }
            if (this.drawExit()) {
                // After all demo frames, the right key reads "Next", or "Exit" on item 2, shifted
                // 7 pixels left.
                if(allFramesPlayed){
                    if(m_itemCurr!=2){
                    	this.drawSoftKey(g2d, "Next", -7, false);
                    }
                    else{
                    	this.drawSoftKey(g2d, "Exit", -7, false);
                    }
                }
                else{
                	this.drawSoftKey(g2d, StringTable.get(33), 0, false);
                }
            }
            PortingUtils.endProf();
        }
    }
    
    /**
     * The left label is at 5% of the screen width and the right label at 95%, both vertically
     * centred in the soft button strip.
     */
    protected void drawSoftKey(final Graphics2D g2d, final String text, final int xOffset, final boolean left) {
        if (left) {
        	g2d.drawString(text, UserApp.getWidth() * 5 / 100 + xOffset + 0, UserApp.getHeight() - Graphics2D.getHeight(Pictures.PIC_SOFT_BOTTON) / 2, 6);
        }
        else {
        	g2d.drawString(text, UserApp.getWidth() * 95 / 100 + xOffset + 0, UserApp.getHeight() - Graphics2D.getHeight(Pictures.PIC_SOFT_BOTTON) / 2, 10);
        }
    }
    
    /**
     * Hooks returning false by default; subclasses enable the matching soft key.
     */
    protected boolean drawExit() {
        return false;
    }
    
    protected boolean drawBack() {
        return false;
    }
    
    protected boolean drawSelect() {
        return false;
    }
    
    protected void setHeader(final int header) {
        this.m_header = header;
    }
    
    protected void setTextString(final String str) {
        this.m_textString = str;
    }
    
    protected void setText(final int text) {
        this.m_text = text;
    }
    
    protected void setText2(final int text) {
        this.m_text2 = text;
    }
    
    /**
     * The header sits above the plate, which rests on the soft button strip, raised by the device
     * header offset.
     */
    protected int getHeaderTop() {
        return UserApp.getHeight() - Device.SCREEN_MENU_PLATE_HEIGHT - Graphics2D.getHeight(Pictures.PIC_SOFT_BOTTON) - Device.SCREEN_MENU_PLATE_HEADER_OFFSET_Y;
    }
    
    /**
     * Subclasses that set m_text2 override this to place the second line.
     */
    protected int getText2Center() {
        return 0;
    }
    
    /**
     * Vertical centre of the plate that sits directly above the soft button strip.
     */
    protected int getTextCenter() {
        return UserApp.getHeight() - Device.SCREEN_MENU_PLATE_HEIGHT / 2 - Graphics2D.getHeight(Pictures.PIC_SOFT_BOTTON);
    }
    
    protected int getArrowsOffset() {
        return 0;
    }
    
    public boolean onKeyPressed(final int key) {
        switch (key) {
            case Platform.KEY_CENTER_CODE:
            case Platform.KEY_SOFTPOSITIVE_CODE:
            case Platform.KEY_NUM5: {
                // Dismisses the end screen and moves to item 1; a player-choice menu also allows
                // play and selects item 0.
                if (showEndScreen && !MenuDialogMainMenu.isPaused) {
                    m_itemCurr = 1;
                    showEndScreen = false;
                    if (this instanceof MenuBaseChoosePlayer) {
                        this.canPlay = true;
                        this.onItemSelect(0);
                    }
                    return true;
                }
                // In the demo, soft key -21 on item 125 starts getTheGame(0) instead of selecting it.
                if (key == Platform.KEY_SOFTPOSITIVE_CODE && demoEnabled && !allFramesPlayed&&m_itemList[this.m_itemCurr]==125) {
                	this.game.m_app.getTheGame(0);
                }
                else if (key == Platform.KEY_CENTER_CODE || key == Platform.KEY_SOFTPOSITIVE_CODE || key == Platform.KEY_NUM5) {
                    // Blocked items, and item 337 once three games have been played, ignore
                    // confirmation; control falls to break and returns false.
                    if (!isBlocked(m_itemList[this.m_itemCurr]) && !(UserApp.gamesPlayed>=3&&m_itemList[this.m_itemCurr]==337)){
                    // After all demo frames, the soft key on item 27 opens getTheGame(0) instead
                    // of selecting.
                    if (key == Platform.KEY_SOFTPOSITIVE_CODE&&allFramesPlayed&&m_itemList[this.m_itemCurr] == 27) {
                    	this.game.m_app.getTheGame(0);
                        return true;
                    }
                    // Confirming during a slide selects the target immediately, ending the
                    // animation.
                    if (this.m_itemNext >= 0) {
                        this.m_itemCurr = this.m_itemNext;
                        this.m_itemNext = -1;
                    }
                    this.onItemSelect(this.m_itemCurr);
                    return !this.isExitFlag;
                    }
                }
                break;
            }
            case Platform.KEY_RIGHT_CODE:
            case Platform.KEY_NUM6: {
                if (showEndScreen && !MenuDialogMainMenu.isPaused) {
                    return true;
                }
                // After all demo frames, arrows do nothing unless promoting games.
                if (allFramesPlayed&&!promoteGames) {
                    return true;
                }
                if (promoteGames) {
                    // Pre-increments and wraps 4 back to 0, so the splash index stays in 0..3.
                    promoteSplashNum = ((++promoteSplashNum == 4) ? 0 : promoteSplashNum);
                    return true;
                }
                // A press during a slide first jumps to its target, so repeated presses chain.
                if (this.m_itemNext >= 0) {
                    this.m_itemCurr = this.m_itemNext;
                }
                // Past the last item the target becomes -1, meaning no slide. onItemChange still
                // receives -1 and the start time is reset.
                if ((this.m_itemNext = this.m_itemCurr + 1) >= this.m_itemNum) {
                    this.m_itemNext = -1;
                }
                this.m_itemScrollStartTime = Game.getApplicationTime();
                this.m_itemScrollDirection = -1;
                this.onItemChange(this.m_itemNext);
                return true;
            }
            case Platform.KEY_LEFT_CODE:
            case Platform.KEY_NUM4: {
                if (showEndScreen && !MenuDialogMainMenu.isPaused) {
                    return true;
                }
                if (allFramesPlayed&&!promoteGames) {
                    return true;
                }
                if (promoteGames) {
                    promoteSplashNum = ((--promoteSplashNum < 0) ? 3 : promoteSplashNum);
                    return true;
                }
                if (this.m_itemNext >= 0) {
                    this.m_itemCurr = this.m_itemNext;
                }
                // There is no lower bound check: at item 0 the target becomes -1, which render2D
                // and isMostLeft treat as no slide.
                this.m_itemNext = this.m_itemCurr - 1;
                this.m_itemScrollStartTime = Game.getApplicationTime();
                this.m_itemScrollDirection = 1;
                this.onItemChange(this.m_itemNext);
                return true;
            }
        }
        return false;
    }
    
    public boolean onKeyReleased(final int key) {
        return false;
    }
    
    /**
     * Returns the string table id of the resting item, not the index.
     */
    public int getCurrentItemName() {
        return this.m_itemList[this.m_itemCurr];
    }
    
    /**
     * Uses the slide target when there is one, so the arrows change as soon as a slide starts.
     */
    public boolean isMostLeft() {
        return (this.m_itemNext == -1) ? (this.m_itemCurr == 0) : (this.m_itemNext == 0);
    }
    
    public boolean isMostRight() {
        return (this.m_itemNext == -1) ? (this.m_itemCurr == this.m_itemNum - 1) : (this.m_itemNext == this.m_itemNum - 1);
    }
    
    public void updateArrows(final boolean left) {
        if (left) {
            this.m_lArrowIsHidden = this.isMostLeft();
        }
        if (!left) {
            this.m_rArrowIsHidden = this.isMostRight();
        }
    }
    
    public void hideArrows() {
    }
    
    /**
     * No bounds check; the index must be below m_itemNum.
     */
    public void setItemCur(final int item_cur) {
        this.m_itemCurr = item_cur;
    }
    
    protected void onItemSelect(final int item) {
    }
    
    /**
     * Receives the new target index, or -1 when a key press reaches either end of the list.
     */
    protected void onItemChange(final int item) {
    }
}
