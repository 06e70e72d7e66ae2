/*
 * Runs the app shell around the game: on start it builds a translucent shadow tile, loads the demo
 * counter and saved preferences, creates the game, loader bar and main menu, and opens language
 * selection. Each update, key press and paint is routed to the first screen whose boolean flag is
 * set (splash, result menus, main, player or lane menu, language selection), otherwise to the
 * game. Splash loading is staged: loadApp advances the loader bar at most once per two seconds,
 * creating the running text, the menus and the game world along the way. Preferences go to a
 * record store as a fixed byte layout ending in an additive checksum, and a separate one-byte
 * record counts demo games played.
 */
package userapp;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import vallevel.Application;
import vallevel.Debug;
import vallevel.Graphics2D;
import vallevel.SoundManager;
import vallevel.StringTable;

public final class UserApp extends Application
{
  /**
   * A 32x32 tile of semi-transparent black that whatToShow tiles over the demo screen; it stays
   * null if image creation throws, and whatToShow then skips the tiling.
   */
  private static Image shadow;

  public static boolean gameFreeze = false; //debug

  /**
   * Per-character default control and power, indexed like records; loadPrefs fills the slots and
   * erasePrefs copies them into records when progress is reset.
   */
  public DefaultCharacterRecord defaultCharParams[] = new DefaultCharacterRecord[4];

  /**
   * Holds the two default values, narrowed from int to byte by the constructor.
   */
  class DefaultCharacterRecord
  {
    byte control, power;
    public DefaultCharacterRecord( int c, int p )
    {
      control = (byte)c;
      power = (byte)p;
    }
  }

  /**
   * Global options persisted by savePrefs; the six lane flags match the loops that save, read and
   * reset them.
   */
  class Settings
  {
    boolean unlockedLanes[] = new boolean[6];
    boolean soundOn, musicOn, vibOn;

    short xxx;
  }

  /**
   * Per-character progress. When saved, short fields take two bytes with the low byte first, byte
   * fields take one byte and booleans become 0 or 1.
   */
  class CharacterRecord
  {
    short localScore;
    short localMatches;
    short localMatchRecord;
    short localTournRecord;
    byte nextMatch;
    byte precisionSequence;
    byte tournamentsUnlocked;
    byte control, power;
    boolean unlockedStats[][] = new boolean[2][3];
    boolean unlocked;
    boolean ballWon;
    boolean goldenBallWon;

    short xxx;

    /**
     * Any nextMatch below 12 allows continuing, so the first test adds nothing; for example 11
     * gives true and 12 gives false.
     */
    public boolean canContinue() { if ( nextMatch == 0 ) return true; return nextMatch < 12; }

    /**
     * Clears only match position, tournament unlocks and score; records, stats and unlock flags
     * are kept.
     */
    public void reset()
    {
      nextMatch = 0;
      tournamentsUnlocked = 0;
      localScore = 0;
    }

    /**
     * For nextMatch 1 to 11 it joins a prefix entry, the match number within its group of three, a
     * separator entry and a group entry at 118 plus nextMatch/3. For example nextMatch 4 gives
     * match (4%3)+1 = 2 and group entry 119. A value of 0, or 12 and above, returns entry 118
     * alone.
     */
    public String progressSubscript()
    {
      if ( canContinue() ) {

        if ( nextMatch == 0 )
        {
          return StringTable.get(118);
        }
        else
        {
          return StringTable.get(122) + ((nextMatch % 3) + 1) + StringTable.get(123) + StringTable.get(118+ nextMatch / 3);
        }
      }

      return StringTable.get(118);
  }

  }

  public Game game;
  public MenuDialogGameResults gameResMenu;
  public MenuDialogWinnerResults winnerResMenu;
  public MenuDialogMainMenu mainMenu;
  public MenuBaseChoosePlayer playerMenu;
  public MenuBaseChoosePlayer laneMenu;
  public MenuLanguageSelection langMenu;
  public LoaderBar m_pLoaderBar;
  public RunningText m_pRunningText;

  /**
   * Four slots, created in loadPrefs before any read or reset touches their fields.
   */
  public CharacterRecord records[] = new CharacterRecord[4];
  public Settings settings = new Settings();

  /**
   * Set by onPause when a running match was paused; the continue key then resets the main menu to
   * state 144, restarts it and clears this flag.
   */
  public  boolean initMainMenu_after_continueScreen = false;
  public  boolean m_continueScreenIsActive = false;
  public  boolean m_gameResMenuIsActive    = false;
  public  boolean m_winnerResMenuIsActive  = false;
  public  boolean m_laneMenuIsActive       = false;
  public  boolean m_playerMenuIsActive     = false;
  public  boolean m_menuIsActive           = false;
  public static boolean m_splashIsActive   = false;
  /**
   * Ensures resource 38 is freed only once per switch into game rendering; every loader or menu
   * frame clears it again.
   */
  private boolean   menubackWasDeallocated = false;
  public  static boolean m_LangSelIsActive = false;
  /**
   * While true the pound key does not toggle audio; it starts true.
   */
  public  static boolean m_SoundPoundOffScreen = true;
  /**
   * Loaded from the "demo_mode" record; the demo screens show 3 minus this value as the games
   * left.
   */
  public static byte gamesPlayed = 0;

  /**
   * Off-screen frame buffer, rebuilt when the screen size changes and dropped in onPause so the
   * next paint recreates it.
   */
  private static Graphics2D pic = null;
  /**
   * Pixel copy of the buffer for post-processing, reused while its length still equals width times
   * height.
   */
  private static int rgbData[] = null;

  private final int CHECK_CODE = 13;
  /**
   * The whole array is written, although the fields and checksum fill only its first 98 bytes; the
   * rest stay zero.
   */
  private final int DATA_SIZE = 1072;
  private RecordStore rs;
  private int currentCheatKey;
  private int beginSplashTime;
  /**
   * Minimum time in milliseconds each loader stage stays on screen; a key press during the splash
   * subtracts it to skip the remaining wait.
   */
  private final int SPLASH_SLEEP_TIME = 4 * 500;

  public boolean gameReady = false;

  private final int cheatsSequenceSize = 12;
  private final int[] cheatsSequence = { -1, -1, -6, -6,
                               -2, -5, -2, -5,
                               49, 51, 49, 51 };
  public boolean cheatsEnabled = false;
  public boolean specialAnimCheatEnabled = false;

  public boolean useStrips = false;

  public final static int AMF_BOWLING = 0;
  public final static int BLOX = 1;
  public final static int CAPONE = 2;
  public final static int SCUBA = 3;

  /**
   * While true, playSound does nothing, key releases are ignored unless the continue screen is up,
   * and paint skips post-processing and the expo-in overlay.
   */
  public static boolean precacheState = false;

  /**
   * Audio and progress must be loaded before the game and menus are created; the splash does not
   * start here, language selection is shown first.
   */
  protected void onStart()
  {
    try {
      // 1024 pixels, each black with alpha 0x8F, so the tile darkens whatever it is drawn over
      // without hiding it.
      int[] rgb = new int[32*32];
      for ( int i=0; i<rgb.length; i++ ) {
        rgb[i] = 0x8F000000;
      }
      shadow = Image.createRGBImage( rgb, 32, 32, true );
    } catch ( Throwable e ) {
    }

    // Sets gamesPlayed, creating the record with 0 if the store is empty.
    getDemoCounter();

    loadPrefs();

    game = new Game( this );

    if ( game == null )
      return;

    m_pLoaderBar = new LoaderBar( this );

    if ( m_pLoaderBar == null )
    return;

    // paint reads expoInObj.isVisible without a null check, so the object has to exist before the
    // first frame.
    game.getGameWorld().expoInObj = new ExpoInObject( game );

    mainMenu = new MenuDialogMainMenu( game );

    game.m_app.mainMenu.onStart();

    langMenu = new MenuLanguageSelection();
    langMenu.game = game;

    // This becomes the active screen because no other menu flag is set yet.
    m_LangSelIsActive = true;

    gameReady = true;
  }

  /**
   * Hands control from the main menu to the splash path: update then calls loadApp and renderAll
   * draws renderSplashes.
   */
  public void startSplashScreens()
  {
    m_menuIsActive = false;
    m_splashIsActive = true;
    m_pLoaderBar.start( 4 );
  }

  /**
   * Called every update while the splash is active. Nothing happens until SPLASH_SLEEP_TIME has
   * passed since beginSplashTime; then the work for the current loader state runs and the state
   * advances. Each case restarts the timer, so with a start at t=0 state 0 runs at t=2000 and
   * state 1 no earlier than t=4000.
   */
  private void loadApp()
  {
    // A beginSplashTime of 0 counts as not yet started; the int-truncated times are only compared
    // by difference.
    int currentTime = (int)System.currentTimeMillis();
    if ( beginSplashTime == 0 ) {
      beginSplashTime = currentTime;
    }
    if ( currentTime - beginSplashTime < SPLASH_SLEEP_TIME ) return;

    switch ( m_pLoaderBar.getState()) {

      case 0:

        beginSplashTime = currentTime;
        m_pRunningText = new RunningText( this );
        break;

      case 1:

        beginSplashTime = currentTime;
        playerMenu = new MenuBaseChoosePlayer( game, true );
        laneMenu = new MenuBaseChoosePlayer( game, false );
        gameResMenu = new MenuDialogGameResults( game );
        winnerResMenu = new MenuDialogWinnerResults( game );
        break;

      case 2:

        beginSplashTime = currentTime;
        game.m_app.mainMenu.loadGroup();
        game.m_app.mainMenu.setState( 142, false );
        break;

      // The last stage initialises the game, stops the loader, switches to the main menu and frees
      // the four splash images drawn for states 0 to 3, then returns so the state does not advance
      // again.
      case 3:
        beginSplashTime = currentTime;
        game.init();
        m_pLoaderBar.stop();
        m_splashIsActive = false;
        m_menuIsActive = true;
        game.m_app.mainMenu.onStart();

        Graphics2D.deallocate( 56 );
        Graphics2D.deallocate( 55 );
        Graphics2D.deallocate( 53 );
        Graphics2D.deallocate( 54 );

        return;
    }
    // Reached by states 0 to 2 and any state not listed above.
    m_pLoaderBar.nextState();
  }

  /**
   * Always returns 0. The continue screen freezes all updates until a key dismisses it.
   */
  protected int update( int timeDelta )
  {
    if ( m_continueScreenIsActive )
      { return 0; }

    if ( !PortingUtils.PROFILE )
    {
      PortingUtils.beginProf( "UPDATE", true );
      Game.pickUpdateTime();

      if ( isAnyMenuActive() && settings.musicOn ) {
        try {
          Thread.sleep( 10 ); // short pause while menu music is on
        } catch ( Throwable e ) {
        }
      }
      // Update order differs from key routing: the winner results menu wins over the game results
      // menu, and both win over the main menu.
      if ( m_splashIsActive )
      {
        loadApp();
      }
      else if ( m_winnerResMenuIsActive )
        winnerResMenu.update( timeDelta );
      else if ( m_gameResMenuIsActive )
        gameResMenu.update( timeDelta );
      else if ( m_menuIsActive )
        mainMenu.update( timeDelta );
      else if ( m_playerMenuIsActive )
        playerMenu.update( timeDelta );
      else if ( m_laneMenuIsActive )
        laneMenu.update( timeDelta );
      else if ( m_LangSelIsActive )
        langMenu.update( timeDelta );
      else if ( !gameFreeze )
        game.update( timeDelta );

     // Camera and running text update every frame, whatever screen is active.
     PortingUtils.updateCamera();

      if ( m_pRunningText != null )
        m_pRunningText.update( timeDelta );

      PortingUtils.endProf( true );
    }
    return 0;
  }

  /**
   * Stops every sound first, so at most one sound started here plays at a time, always at volume
   * 30.
   */
  public void playSound( int soundId, boolean looping )
  {
      if ( !settings.soundOn || precacheState )
        return;

      SoundManager.stopAllSounds();
      SoundManager.setSoundVolume( 30 );
      SoundManager.playSound( soundId, looping);
  }

  /**
   * Does nothing while sound is off, mirroring playSound.
   */
  public void stopSound(int soundID)
  {
      if ( !settings.soundOn ) return;
      SoundManager.stopSound(soundID);
  }

  /**
   * Starts the looping menu music only if it is not already playing, so repeated calls do not
   * restart it; it stays silent while the main menu is paused.
   */
  public void playMenuSound()
  {
    if ( settings.musicOn && isAnyMenuActive() && !m_splashIsActive && !m_continueScreenIsActive && SoundManager.isPlaying( Sounds.MID_MENU ) == false )
    {
      SoundManager.setSoundVolume( 30 );
      if (!MenuDialogMainMenu.isPaused)
        SoundManager.playSound( Sounds.MID_MENU, true );
    }
  }

  /**
   * While demo soft keys are active, keys go only to the demo handling: screen 1 forwards them to
   * the player menu, screen 2 opens the "ms-demoUrl" link or dismisses the screen, and screen 3
   * calls getTheGame or exits. Otherwise the continue screen, cheat toggle, pound mute key,
   * expo-in object, splash skip and active screen are tried in that order.
   */
  protected void onKeyPressed( int keyCode )
  {
    if ( MenuBaseSinglePlate.demoSoftkey ) {

      if ( MenuBaseSinglePlate.whichDemoScreen == 1 )
        playerMenu.onKeyPressed( keyCode );
      else if ( MenuBaseSinglePlate.whichDemoScreen == 2 )
      {
        if ( keyCode == Platform.KEY_SOFTPOSITIVE_CODE ) {
          MenuBaseSinglePlate.doDemoScreen = false;
          MenuBaseSinglePlate.demoSoftkey = false;
          try {
            // destroy runs again after the try, so the app exits whether the platform request
            // succeeds, fails or throws.
            if ( Application.platformRequest( Application.getProperty( "ms-demoUrl" ) ) )
            {
              destroy();
            }
          } catch ( Throwable e ) { }
          destroy();
        }
        else if ( keyCode == Platform.KEY_SOFTNEGATIVE_CODE ) {
          MenuBaseSinglePlate.doDemoScreen = false;
          MenuBaseSinglePlate.demoSoftkey = false;
        }
      }
      else if ( MenuBaseSinglePlate.whichDemoScreen == 3 )
      {
        if ( keyCode == Platform.KEY_SOFTPOSITIVE_CODE ) {
          MenuBaseSinglePlate.doDemoScreen = false;
          MenuBaseSinglePlate.demoSoftkey = false;
          getTheGame(0);
        }
        else if ( keyCode == Platform.KEY_SOFTNEGATIVE_CODE ) {
          destroy();
          MenuBaseSinglePlate.doDemoScreen = false;
         	MenuBaseSinglePlate.demoSoftkey = false;
        }
      }
    }
    else
    {
      // Only centre or 5 leaves the continue screen; every other key is swallowed.
      if ( m_continueScreenIsActive )
      {
        if ( keyCode == Platform.KEY_CENTER_CODE || keyCode == Platform.KEY_NUM5 )
        {
          m_continueScreenIsActive = false;

          if ( initMainMenu_after_continueScreen )
          {
            game.m_app.mainMenu.setState( 144, false );
            game.m_app.mainMenu.onStart();
            initMainMenu_after_continueScreen = false;
          }
          playMenuSound();
        }
        return;
      }

      if ( m_menuIsActive ) {
        // The toggle does not return, so the same key still reaches the main menu below.
        if ( mainMenu.isAbout() && keyCode == Platform.KEY_NUM1 && cheatsEnabled ) {
          specialAnimCheatEnabled = !specialAnimCheatEnabled;
        }
      }

      // Mute key is handled before the key reaches the exposure object.
      if ( keyCode == Platform.KEY_POUND && (settings.soundOn || settings.musicOn) && !m_LangSelIsActive && !m_SoundPoundOffScreen)
      {
        // Reached if either sound or music is on, so mixed states mute both; for example sound on
        // and music off mutes both.
        settings.soundOn = false;
        settings.musicOn = false;
        SoundManager.stopAllSounds();
        return;
      }
      if ( keyCode == Platform.KEY_POUND && (!settings.soundOn || !settings.musicOn) && !m_LangSelIsActive && !m_SoundPoundOffScreen)
      {
        // Only reached when both are off, because the mute branch above returns.
        settings.soundOn = true;
        settings.musicOn = true;
        playMenuSound();

        if(!isAnyMenuActive())
        {
          // In a match, the crowd loop restarts only if the game is in its ready state.
          if(game.getGameWorld().getGameState() == Consts.GAME_STATE_READY)
          {
            playSound( Sounds.CROWD_DRUM1, true );
          }
        }
        return;
      }

      // key press is passed to the ExpoIn object before it is passed to menu or game stuff
      if ( game != null && game.getGameWorld().expoInObj != null && game.getGameWorld().expoInObj.onKeyPressed( keyCode ) )
      {
        return;
      }

      if ( m_splashIsActive )
      {
        // Moves the start time back so the next loadApp check sees the wait as elapsed and runs
        // the current stage at once.
        beginSplashTime -= SPLASH_SLEEP_TIME;
        return;
      }

      // The running text sees every key in addition to the active screen.
      if ( m_pRunningText != null )
        m_pRunningText.onKeyPressed( keyCode );

      // Unlike update, the main menu is checked before the result menus here.
      if ( m_menuIsActive )
        mainMenu.onKeyPressed( keyCode );
      else if ( m_gameResMenuIsActive )
        gameResMenu.onKeyPressed( keyCode );
      else if ( m_winnerResMenuIsActive )
        winnerResMenu.onKeyPressed( keyCode );
      else if ( m_playerMenuIsActive )
        playerMenu.onKeyPressed( keyCode );
      else if ( m_laneMenuIsActive )
        laneMenu.onKeyPressed( keyCode );
        else if ( m_LangSelIsActive )
        langMenu.onKeyPressed( keyCode );
      else if ( game != null )
        game.onKeyPressed( keyCode );
        }
  }

  /**
   * Only the game receives key releases, and only when no menu, splash or language screen is
   * active.
   */
  protected void onKeyReleased( int keyCode )
  {
    if ( precacheState && !m_continueScreenIsActive )
    return;

    if ( game != null && !isAnyMenuActive() )
    game.onKeyReleased( keyCode );
  }

  /**
   * Covers the splash and language selection but not the continue screen, which has its own flag.
   */
  public boolean isAnyMenuActive()
  {
    return m_menuIsActive || m_gameResMenuIsActive || m_winnerResMenuIsActive || m_laneMenuIsActive ||
           m_splashIsActive || m_playerMenuIsActive || m_LangSelIsActive;
  }

  /**
   * A second pause while the continue screen is up only drops the buffer. Otherwise audio stops,
   * the continue screen is raised and, if a match is running outside menus and loading, the match
   * is paused and the main menu is set to reinitialise.
   */
  protected void onPause()
  {
    pic = null;
    if ( m_continueScreenIsActive )
    return;

    SoundManager.stopAllSounds();
    m_continueScreenIsActive = true;

    if ( game != null && !isAnyMenuActive() && !game.getGameWorld().isLoading() && gameReady ) {
      initMainMenu_after_continueScreen = true;
      game.pauseMatch();
    }
  }

  /**
   * Always raises the continue screen, so nothing updates until the player presses centre or 5.
   */
  protected void onResume()
  {
    m_continueScreenIsActive = true;
    SoundManager.stopAllSounds();
  }

  /**
   * Progress is written on exit; savePrefs returns without writing in demo mode.
   */
  protected void onDestroy()
  {
    savePrefs();
  }

  /**
   * Resets the buffer clip to its full size; it does nothing before the first paint creates the
   * buffer.
   */
  public static void restoreBufferClip()
  {
    if ( pic != null )
      pic.setClip( 0, 0, pic.getWidth(), pic.getHeight() );
  }

  /**
   * Renders into the off-screen buffer, then either draws it directly (strips, hidden expo-in
   * object, loading, continue screen or precaching) or copies its pixels through
   * expoInObj.postProcess and draws the result. The expo-in overlay is drawn last, straight onto
   * the screen.
   */
  protected void paint( Graphics2D graphics )
  {
    if ( !PortingUtils.PROFILE )
      PortingUtils.beginProf( "PAINT", true );

    if ( !PortingUtils.PROFILE )
    {
      if ( pic == null || ( pic.getWidth() != getWidth() || pic.getHeight() != getHeight() ) )
        pic = new Graphics2D( getWidth(), getHeight() );

      if ( useStrips || !game.getGameWorld().expoInObj.isVisible || game.getGameWorld().isLoading() || m_continueScreenIsActive || precacheState ) {

        // The continue message must cover the whole buffer, so any clip left by earlier drawing is
        // cleared.
        if ( m_continueScreenIsActive )
          pic.setClip( 0, 0, pic.getWidth(), pic.getHeight() );

        renderAll( pic );
        graphics.drawImage( pic, 0, 0, 0 );
      }
      else
      {
        renderAll( pic );
        if ( rgbData == null || rgbData.length != getWidth() * getHeight() )
          rgbData = new int[getWidth() * getHeight()];
        // Reads the full frame in row order with scan length equal to the width, the layout
        // drawRGB expects below.
        pic.getRGB( rgbData, 0, getWidth(), 0, 0, getWidth(), getHeight() );
        graphics.drawRGB( game.getGameWorld().expoInObj.postProcess( rgbData ), 0, getWidth(), 0, 0, getWidth(), getHeight(), false );
      }
    }
    else
    {
      PortingUtils.paintProfiling( graphics );
    }

    if ( !m_continueScreenIsActive )
    {
      if ( game.getGameWorld().expoInObj != null && !game.getGameWorld().isLoading() && !m_continueScreenIsActive && !precacheState )
      {
        game.getGameWorld().expoInObj.draw( graphics );
      }

      if ( !PortingUtils.PROFILE )
        PortingUtils.endProf( true );
    }
  }

  private void drawDebug( Graphics2D g )
  {

  }

  /**
   * Clears the background unless OptimizationUtils.isImage() is true outside profiling and the
   * continue screen, then draws one screen: the continue message, the loader bar, the active menu
   * (3D pass then 2D pass) or the game, and finally the running text on top.
   */
  private void renderAll( Graphics2D g )
  {
    PortingUtils.beginProf( "paintRect" );

    if ( !OptimizationUtils.isImage() || PortingUtils.PROFILE || m_continueScreenIsActive )
    {
      g.setColor( 0 );
      // White fill only during the splash, black otherwise, including over the continue screen.
      g.setFillColor( m_splashIsActive && !m_continueScreenIsActive ? 0xffffff : 0 );
      g.setFillMode( 1 );
      g.drawRect( 0, 0, g.getClipWidth(), g.getClipHeight() );
    }

    Game.pickUpdateTime();
    PortingUtils.endProf();

    // The continue screen draws only a centred message and returns, skipping menus, game and
    // running text; while a demo screen is up rendering carries on instead.
    if ( m_continueScreenIsActive && !MenuBaseSinglePlate.doDemoScreen ) {

      g.setFont( Fonts.MAIN_FONT );
      g.drawString( StringTable.get( 317 ), getWidth() / 2, getHeight() / 2, 3 );

      drawDebug( g );

      return;
    }

    if ( game != null && game.getGameWorld().isLoading() && m_pLoaderBar != null )
    {
      menubackWasDeallocated = false;
      m_pLoaderBar.render2D( g );
    }
    else if ( isAnyMenuActive() )
    {
      menubackWasDeallocated = false;
      if ( m_gameResMenuIsActive ) {
        gameResMenu.render3D( g );
        gameResMenu.render2D( g );
      }
      else if ( m_winnerResMenuIsActive )
      {
        winnerResMenu.render3D( g );
        winnerResMenu.render2D( g );
      }
      else if ( m_menuIsActive ) {
        mainMenu.render3D( g );
        mainMenu.render2D( g );
      }
      else if ( m_laneMenuIsActive ) {
        laneMenu.render3D( g );
        laneMenu.render2D( g );
      }
      else if ( m_playerMenuIsActive ) {
        playerMenu.render3D( g );
        playerMenu.render2D( g );
      }
      else if ( m_splashIsActive && m_pLoaderBar != null )
      {
        renderSplashes( g );
      }
        else if ( m_LangSelIsActive )
        {
        langMenu.render3D(g);
            langMenu.render2D(g);
        }
    }
    else if ( game != null )
    {
      // The first game frame after a menu or loader frees resource 38, the image renderSplashes
      // draws at loader state 4, and requests garbage collection; the flag keeps this from
      // repeating each frame.
      if ( !menubackWasDeallocated )
      {
        Graphics2D.deallocate( 38 );
        menubackWasDeallocated = true;
        System.gc();
      }
      game.render3D( g );
    }

    if ( m_pRunningText != null )
      m_pRunningText.render2D( g );

    drawDebug( g );
  }

  /**
   * Maps loader states 0 to 4 to a centred image; an unlisted state draws id 0. At state 4 the
   * demo overlay is drawn on top, with end true once gamesPlayed reaches 3, and both branches
   * select demo screen 2.
   */
  private void renderSplashes( Graphics2D g )
  {
    int resourceId = 0;
    switch ( m_pLoaderBar.getState()) {
      case 0:
        resourceId = 56;
        break;
      case 1:
        resourceId = 55;
        break;
      case 2:
        resourceId = 53;
        break;
      case 3:
        resourceId = 54;
        break;
      case 4:
        resourceId = 38;
        break;
    }
    g.drawImage( resourceId, getWidth() / 2, getHeight() / 2, 3 );

    if ( m_pLoaderBar.getState() == 4 )
    {
      if ( gamesPlayed < 3 )
      {
        whatToShow( false, g );
        MenuBaseSinglePlate.whichDemoScreen = 2;
        MenuBaseSinglePlate.demoEndShowed = false;
      }
      else
      {
        whatToShow( true, g );
        MenuBaseSinglePlate.whichDemoScreen = 2;
        MenuBaseSinglePlate.demoEndShowed = false;
      }
    }
  }

  /**
   * Builds a new opaque black image of the full screen size on every call and draws it centred,
   * hiding everything drawn before it.
   */
  public static void darkenBackground( Graphics2D g )
  {
    Image img = null;

    int[] rgb = new int[getWidth() * getHeight()];

    for ( int i = 0; i < getWidth() * getHeight(); i++ ) {
      rgb[i] = 0xFF000000;
    }

    img = Image.createRGBImage( rgb, getWidth(), getHeight(), true );

    rgb = null;

    g.getGraphics().drawImage( img, getWidth() / 2, getHeight() / 2, 3 );

    img = null;
  }

  /**
   * Draws the demo overlay on a fixed 240 by 300 layout whatever the screen size, and sets
   * demoSoftkey so onKeyPressed sends later keys to the demo handling. The shadow loops step 32
   * pixels, giving 8 columns (0 to 224) by 10 rows (0 to 288).
   */
  public static void whatToShow( boolean end, Graphics2D g )
  {
    darkenBackground( g );
    MenuBaseSinglePlate.demoSoftkey = true;
    g.setColor( 0xFFFFFF );
    g.setFillColor( 0xFFFFFF );
    g.drawRect( 0, 0, 240, 300 );
        g.drawImage(Pictures.SPLASH2, 120, 150, 3);
    if ( shadow != null )
        for ( int i = 0; i < 240; i+= 32 )
          for ( int j = 0; j < 300; j+=32 )
        g.getGraphics().drawImage(shadow, i, j, 20);

    if ( MenuBaseSinglePlate.whichDemoScreen == 1 )
    {
      g.drawString( StringTable.get( 341 ), 120, 5, 17 );
      drawBlinkStr( g, 333, 3000, 10, 30 );
          g.drawString(StringTable.get(337), 5, 284, 20);
          g.drawString(StringTable.get(142), 235, 284, 24);
    }
    else if ( MenuBaseSinglePlate.whichDemoScreen == 2 )
    {
          // Until exactly three games are played the count of games left is shown; at three a
          // different header and text appear.
          if ( gamesPlayed != 3 )
          {
            g.drawString( StringTable.get( 341 ), 120, 1, 17 );
            drawBlinkStr( g, 333, 3000, 10, 30 );
      }
      else
      {
            g.drawString( StringTable.get( 342 ), 120, 5, 17 );
            drawBlinkStr( g, 334, 3000, 25, 30 );
      }
          g.drawString( StringTable.get( 340 ), 5, 284, 20 );
          g.drawString( StringTable.get( 142 ), 235, 284, 24 );
    }
    else if ( MenuBaseSinglePlate.whichDemoScreen == 3 )
    {
          if ( gamesPlayed != 3 )
          {
            g.drawString( StringTable.get( 341 ), 120, 1, 17 );
            drawBlinkStr( g, 333, 3000, 10, 30 );
            drawBlinkStr( g, 334, 3000, 25, 100 );
      }
      else
      {
            g.drawString( StringTable.get( 342 ), 120, 5, 17 );
            drawBlinkStr( g, 334, 3000, 25, 30 );
      }
          g.drawString( StringTable.get( 340 ), 5, 284, 20 );
          g.drawString( StringTable.get( 33 ), 235, 284, 24 );
    }

    // The shared body text wraps from x 40, y 140 on every demo screen.
    drawText( g, StringTable.get( 332 ), 40, 140 );
  }

  /**
   * Word-wraps into lines up to 200 pixels wide: fit returns where the current line ends, that
   * substring is drawn, y moves down one main-font height, and skip sets the start of the next
   * line from that end. An empty string draws nothing.
   */
  public static void drawText( Graphics2D g, String string, int alignX, int alignY )
  {
    int lineWidth = 200;
    int itemsHeight = 0;

    String textItem = string;
    for ( int end, start = 0; start < textItem.length(); start = StringTable.skip( textItem, end ) )
    {
      end = Graphics2D.fit( textItem, start, 2, lineWidth );
      g.drawSubstring( textItem, start, end - start, alignX, alignY + itemsHeight,
          18 );
      itemsHeight += Graphics2D.getFontHeight( Fonts.MAIN_FONT );
    }
  }
  public static void drawBlinkStr( Graphics2D g, int textID, int blinkDuration, int alignX, int alignY )
  {
    int textX = alignX;
    int textY = alignY;

    if ( textID == 333 ) {
      // Text 333 is formatted with the games left; for example gamesPlayed 1 gives "2".
      String[] arg = {Integer.toString( 3 - gamesPlayed )};
      drawText( g, StringTable.get( StringTable.get( textID ), arg ), textX, textY );
    }
    else
    drawText( g, StringTable.get( textID ), textX, textY );
  }

  /**
   * These running-text helpers need m_pRunningText, which exists only after loader state 0 has
   * run.
   */
  void setRunStr( String str )
  {
    m_pRunningText.set( str );
  }

  void setRunStr( int iStrId )
  {
    if ( iStrId == 163)
    {
      // Text 163 is passed through formatTextWithButtons before display; other ids go straight to
      // the running text.
      m_pRunningText.set(ExpoInObject.formatTextWithButtons(163));
    } else {
      m_pRunningText.set( iStrId );
    }
  }

  boolean isRunStrActive()
  {
      return m_pRunningText.isActive();
    }

  int getRunStrLastTime()
  {
    return m_pRunningText.getLastActiveTime();
    }

  void regularRunStr( int timeDiffToSet )
  {
      m_pRunningText.regular( timeDiffToSet );
  }

  void setActiveRunStr( boolean isActive )
  {
    // True restarts the running text from the beginning; false just deactivates it.
    if ( isActive )
      m_pRunningText.restart();
    else
      m_pRunningText.setActive( isActive );
  }

  /**
   * Keeps one byte in record 1 of "demo_mode": an empty store gets the record added, otherwise
   * record 1 is overwritten. gamesPlayed is set here only when the record is added. Errors are
   * swallowed.
   */
  public void saveDemoCounter( byte timesCounter )
  {
    try {
      rs = RecordStore.openRecordStore( "demo_mode", true );
      byte[] data = new byte[1];
      data[0] = timesCounter;
      if ( rs.getNumRecords() == 0 )
      {
        rs.addRecord( data, 0, data.length );
        gamesPlayed = data[0];
      }
      else
      {
        rs.setRecord( 1, data, 0, data.length );
      }
      rs.closeRecordStore();
    } catch ( Throwable e ) {
    }
  }

  /**
   * An empty store is closed and then seeded with 0 through saveDemoCounter, which reopens it;
   * otherwise gamesPlayed is read from record 1.
   */
  public void getDemoCounter()
  {
    try {
      rs = RecordStore.openRecordStore( "demo_mode", true );
      byte[] data = new byte[1];
      if ( rs.getNumRecords() == 0 )
      {
        rs.closeRecordStore();
        saveDemoCounter( (byte)0 );
      }
      else
      {
        rs.getRecord( 1, data, 0 );
        gamesPlayed = data[0];
        rs.closeRecordStore();
      }
    } catch ( Throwable e ) {
    }
  }

  /**
   * Serialises in a fixed order that readPrefs mirrors: bytes 0-5 lane flags, 6 music, 7 sound, 8
   * vibration, then 22 bytes per character from 9 + 22*i (four shorts low byte first, five bytes,
   * six stats row by row, three flags), and a checksum at 97. Demo mode returns true without
   * writing; store errors return false.
   */
  public boolean savePrefs()
  {
    if ( MenuBaseSinglePlate.demoEnabled )
      return true;

    // A constant false, so all the per-field tracing below is skipped.
    final boolean saveInDetail = false;

    byte data[] = new byte[DATA_SIZE];
    int bufferIndex = 0;
    int checksum = 0;

    // save the game settings
    for ( int i = 0; i < 6; i++ )
    {
      data[bufferIndex++] = (byte)(settings.unlockedLanes[i] ? 1 : 0);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " settings.unlockedLanes[i]=" + data[bufferIndex - 1] );
    }

    data[bufferIndex++] = (byte)(settings.musicOn ? 1 : 0);
    if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " settings.musicOn=" + data[bufferIndex - 1] );

    data[bufferIndex++] = (byte)(settings.soundOn ? 1 : 0);
    if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " settings.soundOn=" + data[bufferIndex - 1] );

    data[bufferIndex++] = (byte)(settings.vibOn ? 1 : 0);
    if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " settings.vibOn=" + data[bufferIndex - 1] );

    // save per-character data
    for ( int i = 0; i < 4; i++ )
    {
      if ( saveInDetail ) Debug.TRACE( "" );

      // For example a score of 300 (0x012C) is stored as 0x2C then 0x01.
      data[bufferIndex++] = (byte)(records[i].localScore & 0xff);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localScore=" + data[bufferIndex - 1] );
      data[bufferIndex++] = (byte)((records[i].localScore & 0xff00) >> 8);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localScore=" + data[bufferIndex - 1] );

      data[bufferIndex++] = (byte)(records[i].localMatches & 0xff);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localMatches=" + data[bufferIndex - 1] );
      data[bufferIndex++] = (byte)((records[i].localMatches & 0xff00) >> 8);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localMatches=" + data[bufferIndex - 1] );

      data[bufferIndex++] = (byte)(records[i].localMatchRecord & 0xff);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localMatchRecord=" + data[bufferIndex - 1] );
      data[bufferIndex++] = (byte)((records[i].localMatchRecord & 0xff00) >> 8);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localMatchRecord=" + data[bufferIndex - 1] );

      data[bufferIndex++] = (byte)(records[i].localTournRecord & 0xff);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localTournRecord=" + data[bufferIndex - 1] );
      data[bufferIndex++] = (byte)((records[i].localTournRecord & 0xff00) >> 8);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localTournRecord=" + data[bufferIndex - 1] );

      data[bufferIndex++] = records[i].nextMatch;
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].nextMatch=" + data[bufferIndex - 1] );
      data[bufferIndex++] = records[i].precisionSequence;
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].precisionSequence=" + data[bufferIndex - 1] );
      data[bufferIndex++] = records[i].tournamentsUnlocked;
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].tournamentsUnlocked=" + data[bufferIndex - 1] );
      data[bufferIndex++] = records[i].control;
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].control=" + data[bufferIndex - 1] );
      data[bufferIndex++] = records[i].power;
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].power=" + data[bufferIndex - 1] );

      for ( int j = 0; j < 2; j++ )
        for ( int k = 0; k < 3; k++ )
          data[bufferIndex++] = (byte)(records[i].unlockedStats[j][k] ? 1 : 0);

      data[bufferIndex++] = (byte)(records[i].unlocked ? 1 : 0);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].unlocked=" + data[bufferIndex - 1] );

      data[bufferIndex++] = (byte)(records[i].ballWon ? 1 : 0);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].ballWon=" + data[bufferIndex - 1] );

      data[bufferIndex++] = (byte)(records[i].goldenBallWon ? 1 : 0);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].goldenBallWon=" + data[bufferIndex - 1] );
    }

    // calculate checksum
    for ( int i = 0; i < bufferIndex; i++ )
      checksum += data[i];
    data[bufferIndex++] = (byte)checksum;

    if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " data[bufferIndex-1]=" + data[bufferIndex - 1] +
        " bufferIndex=" + bufferIndex );

    // write the chunk to record store
    try {
      // Record 1 is overwritten if it exists, otherwise it is created, so the store holds a single
      // save.
      rs = RecordStore.openRecordStore( "amf_store", true );
      if ( rs.getNumRecords() > 0 )
        rs.setRecord( 1, data, 0, data.length );
      else
        rs.addRecord( data, 0, data.length );
      rs.closeRecordStore();
      data = null;
      System.gc();
      return true;
    } catch ( Throwable e ) {
      // Closes the store on the failure path before reporting false.
      try { if ( rs != null ) rs.closeRecordStore(); } catch ( Throwable t ) { }
      return false;
    }
  }

  /**
   * Rebuilds a short split low byte first: the low byte is made unsigned and the high byte keeps
   * its sign. For example 0x2C, 0x01 gives 44 + 256 = 300, and 0xFF, 0xFF gives 255 - 256 = -1.
   */
  private short readInt( byte[] field, int pos )
  {
    int number1 = field[pos];
    if ( number1 < 0 )
      number1 = 256 + number1;
    return (short)(number1 + (256 * field[pos + 1]));
  }

  /**
   * Returns false in demo mode (after erasing), when the store is empty or when opening or reading
   * throws, and true after a full read; fields are read in the order savePrefs writes them.
   */
  boolean readPrefs()
  {
    if ( MenuBaseSinglePlate.demoEnabled )
    {
      erasePrefs();
      return false;
    }

    boolean saveInDetail = false;

    byte[] data = new byte[DATA_SIZE];
    int bufferIndex = 0;
    int checksum = 0;

    // read the chunk from record store
    rs = null;

    try {
      rs = RecordStore.openRecordStore( "amf_store", true );
      if ( rs.getNumRecords() == 0 )
      {
        rs.closeRecordStore();
        return false;
      }
      data = rs.getRecord( 1 );
      rs.closeRecordStore();
    } catch ( Exception re ) {
      return false;
    }

    // read the game settings
    for ( int i = 0; i < 6; i++ )
    {
      settings.unlockedLanes[i] = (data[bufferIndex++] == 1);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " settings.unlockedLanes[i]=" + settings.unlockedLanes[i] );
    }

    // The saved music and sound bytes are skipped and both start off on every launch.
    settings.musicOn = false;
    bufferIndex++;
    if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " settings.musicOn=" + settings.musicOn );

    settings.soundOn = false;
    bufferIndex++;
    if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " settings.soundOn=" + settings.soundOn );

    settings.vibOn = (data[bufferIndex++] == 1);
    if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " settings.vibOn=" + settings.vibOn );

    // read the chunk record for each character
    for ( int i = 0; i < 4; i++ )
    {
      if ( saveInDetail ) Debug.TRACE( "" );

      // Each short uses two bytes: one increment happens in the argument, the other on the next
      // line.
      records[i].localScore = readInt( data, bufferIndex++ );
      bufferIndex++;
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localScore=" + records[i].localScore );

      records[i].localMatches = readInt( data, bufferIndex++ );
      bufferIndex++;
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localMatches=" + records[i].localMatches );

      records[i].localMatchRecord = readInt( data, bufferIndex++ );
      bufferIndex++;
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localMatchRecord=" + records[i].localMatchRecord );

      records[i].localTournRecord = readInt( data, bufferIndex++ );
      bufferIndex++;
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].localTournRecord=" + records[i].localMatchRecord );

      records[i].nextMatch = data[bufferIndex++];
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].nextMatch=" + records[i].nextMatch );

      records[i].precisionSequence = data[bufferIndex++];
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].precisionSequence=" + records[i].precisionSequence );

      records[i].tournamentsUnlocked = data[bufferIndex++];
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].tournamentsUnlocked=" + records[i].tournamentsUnlocked );

      records[i].control = data[bufferIndex++];
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].control=" + records[i].control );

      records[i].power = data[bufferIndex++];
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].power=" + records[i].power );

      for ( int j = 0; j < 2; j++ )
        for ( int k = 0; k < 3; k++ )
          records[i].unlockedStats[j][k] = (data[bufferIndex++] == 1);

      records[i].unlocked = (data[bufferIndex++] == 1);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].unlocked=" + records[i].unlocked );

      records[i].ballWon = (data[bufferIndex++] == 1);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].ballWon=" + records[i].ballWon );

      records[i].goldenBallWon = (data[bufferIndex++] == 1);
      if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " records[i].goldenBallWon=" + records[i].goldenBallWon );
    }

    // compute checksum; a mismatch is ignored
    for ( int i = 0; i < bufferIndex; i++ )
      checksum += data[i];

    if ( data[bufferIndex++] != (byte)checksum ) {
    }
    if ( saveInDetail ) Debug.TRACE( ( bufferIndex ) + " checksum=" + checksum + " data[bufferIndex-1]=" + data[bufferIndex - 1] + " bufferIndex=" + bufferIndex );

    data = null;

    System.gc();

    return true;
  }

  /**
   * The demo check at the top uses whatever demoEnabled held before the properties below are read.
   * "ms-demoMode" is consulted only when "ms-demoUrl" is set: "1" disables demo, "2" enables it,
   * another value leaves it unchanged, and a missing value disables it. Upsell is enabled only
   * when "ms-upSellUrl" is set and "ms-upSell" equals "2".
   */
  void loadPrefs()
  {
    if ( MenuBaseSinglePlate.demoEnabled )
    {
      erasePrefs();
      return;
    }

    // Slots are filled out of order, so slot 1 gets control 2 and power 1 while slot 2 gets
    // control 1 and power 2.
    defaultCharParams[0] = new DefaultCharacterRecord( 0, 3 );
    defaultCharParams[2] = new DefaultCharacterRecord( 1, 2 );
    defaultCharParams[1] = new DefaultCharacterRecord( 2, 1 );
    defaultCharParams[3] = new DefaultCharacterRecord( 3, 2 );

    String str = null;

    if ( Application.getProperty( "ms-demoUrl" ) != null )
    {
      str = Application.getProperty( "ms-demoMode" );
      if ( str != null )
      {
        // if "ms-demoMode" is set to 1, we're enabling full build
        // disabling demo
        if ( str.compareTo( "1" ) == 0 )
        {
          MenuBaseSinglePlate.demoEnabled = false;
        }
        // if "ms-demoMode" is set to 2, we're disabling full build
        // enabling demo
        else if ( str.compareTo( "2" ) == 0 )
        {
          MenuBaseSinglePlate.demoEnabled = true;
        }
      }
      else
      {
        MenuBaseSinglePlate.demoEnabled = false;
      }
    }

    str = Application.getProperty( "ms-upSell" );
    MenuBaseSinglePlate.upsellEnabled = false;

    if ( Application.getProperty( "ms-upSellUrl" ) != null && str != null )
    {
      MenuBaseSinglePlate.upsellEnabled = str.equals( "2" );
    }

    for ( int i = 0; i < 4; i++ )
      if ( records[i] == null )
        records[i] = new CharacterRecord();

    // Any failed read leaves a clean default profile.
    if ( !readPrefs() )
      erasePrefs();
  }

  /**
   * Resets cheats and every character's progress to the defaults. Slot 0 is always unlocked, slots
   * 1 and 2 only outside demo mode, and slot 3 never; only lane 0 stays unlocked. Sound and music
   * flags are left as they are.
   */
  public void erasePrefs()
  {
    cheatsEnabled = false;
    specialAnimCheatEnabled = false;

    if ( MenuBaseSinglePlate.demoEnabled )
    {
      records[0].unlocked = true;
      records[2].unlocked = false;
      records[1].unlocked = false;
      records[3].unlocked = false;
    }
    else
    {
      records[0].unlocked = true;
      records[2].unlocked = true;
      records[1].unlocked = true;
      records[3].unlocked = false;
    }

    for ( int i = 0; i < 4; i++ )
    {
      records[0 + i].control = defaultCharParams[0 + i].control;
      records[0 + i].power = defaultCharParams[0 + i].power;
      records[0 + i].localScore = 0;
      records[0 + i].localMatches = 0;
      records[0 + i].localMatchRecord = 0;
      records[0 + i].localTournRecord = 0;
      records[0 + i].nextMatch = 0;
      records[0 + i].precisionSequence = 0;
      records[0 + i].tournamentsUnlocked = 0;
      records[0 + i].ballWon = false;
      records[0 + i].goldenBallWon = false;
      for ( int j = 0; j < 2; j++ )
        for ( int k = 0; k < 3; k++ )
          records[0 + i].unlockedStats[j][k] = false;
    }

    settings.unlockedLanes[0] = true;
    settings.unlockedLanes[1] = false;
    settings.unlockedLanes[2] = false;
    settings.unlockedLanes[3] = false;
    settings.unlockedLanes[4] = false;
    settings.unlockedLanes[5] = false;
    settings.vibOn = false;
  }


  /**
   * True when the two main fonts have the same height.
   */
  public static boolean useSystemFont()
  {
    return ( Graphics2D.getFontHeight( Fonts.MAIN_FONT )
        == Graphics2D.getFontHeight( Fonts.MAIN_FONT_BLACK ) );
  }

  /**
   * Every listed case makes the same "ms-demoUrl" request; a value outside 0 to 3 makes none.
   * destroy runs after the try in all cases, so the app always exits.
   */
  public void getTheGame( int where )
  {
        try {
          switch ( where ) {
            case 0:
              if ( Application.platformRequest( Application.getProperty( "ms-demoUrl" ) ) )
                destroy();
              break;
            case 1:
              if ( Application.platformRequest( Application.getProperty( "ms-demoUrl" ) ) )
                destroy();
              break;
            case 2:
              if ( Application.platformRequest( Application.getProperty( "ms-demoUrl" ) ) )
                destroy();
              break;
            case 3:
              if ( Application.platformRequest( Application.getProperty( "ms-demoUrl" ) ) )
                destroy();
              break;
          }
        } catch ( Throwable e ) { }
        destroy();
  }

  /**
   * Requests the "ms-upSellUrl" link, then exits whatever the request returned or threw.
   */
  public void seeMoreGames()
  {
    try {
      if ( Application.platformRequest( Application.getProperty( "ms-upSellUrl" ) ) )
        destroy();
    } catch ( Throwable e ) { }
    destroy();
  }

}
