package userapp;

/**
 * Values that differ from platform to platform.
 * 
 * Build: [WORKAROUND], [PERFORMANCE], [AUDIO], [API], [JAVA] ,[SCREEN_SIZECLASS], [MEMORY]
 */
public class Platform {

   /**
    * MIDP 20
    */
   public static final int KEY_NUM0         = 48;
   /**
    * Each digit key code equals the character code of its digit, so subtracting KEY_NUM0 gives the
    * digit: KEY_NUM5 - KEY_NUM0 = 53 - 48 = 5. The ten digit codes must stay consecutive for this
    * to hold.
    */
   public static final int KEY_NUM1         = 49;
   public static final int KEY_NUM2         = 50;
   public static final int KEY_NUM3         = 51;
   public static final int KEY_NUM4         = 52;
   public static final int KEY_NUM5         = 53;
   public static final int KEY_NUM6         = 54;
   public static final int KEY_NUM7         = 55;
   public static final int KEY_NUM8         = 56;
   public static final int KEY_NUM9         = 57;
   /**
    * Star and pound also use their character codes, 42 for '*' and 35 for '#', so they never clash
    * with the digit codes.
    */
   public static final int KEY_STAR         = 42;
   public static final int KEY_POUND        = 35;

   /**
    * Every field here is a compile-time constant that javac copies into each class reading it, so
    * any class using a changed value has to be rebuilt. A flag set to false also lets javac leave
    * out the code it guards.
    */
   public static final String BUILD_TYPE = "java";
   public static final String DEVICE_NAME = "motorola_v3xx";
   public static final String DEVICE_ID = "1260";

   /**
    * Canvas dimensions and constants
    */
   public static final int CANVAS_WIDTH  = 240;
   public static final int CANVAS_HEIGHT = 300;
   public static final int ICON_WIDTH   = 15;
   public static final int ICON_HEIGHT  = 15;


   public static final int PERFORMANCE_PROCESSOR = 0;
   public static final int PERFORMANCE_2D = 0;
   public static final int PERFORMANCE_3D = -1;

   /**
    * Audio constants
    */
   public static final int AUDIO_MUSIC_FORMAT = 3;
   public static final int AUDIO_SOUND_FORMAT = 4;

   /**
    * Screen sizeclasses
    */
   public static final int CANVAS_SIZECLASS = 240320;


   public static final int KEY_LABEL_CASE = 0;

   /**
    * Memory Config
    */
   public static final int MEMORY_HEAP_SIZE = 3922744;

   /**
    * Softkey positions
    */
   public static final int KEY_SOFTPOSITIVE_POSITION = 36;
   public static final int KEY_SOFTNEGATIVE_POSITION = 40;
   public static final String ADD_COMMENTS = "";


   /**
   * [APP]
   * Platform Keycodes
   */
   public static final int    KEY_UP_CODE          = -1;
   /**
    * Every nonzero device key code below is negative, so none of them can collide with the
    * positive character codes of the digit, star and pound keys.
    */
   public static final int    KEY_DOWN_CODE        = -6;
   public static final int    KEY_LEFT_CODE        = -2;
   public static final int    KEY_RIGHT_CODE       = -5;
   public static final int    KEY_CENTER_CODE      = -20;
   /**
    * KEY_BACK_CODE, KEY_SOFT4_CODE to KEY_SOFT6_CODE and KEY_END_CODE all share the code 0. A
    * received code of 0 therefore cannot tell these keys apart, and a test against any one of them
    * matches all of them.
    */
   public static final int    KEY_BACK_CODE        = 0;
   public static final int    KEY_BACKSPACE_CODE   = -8;
   public static final int    KEY_SOFTPOSITIVE_CODE  = -21;
   public static final int    KEY_SOFTNEGATIVE_CODE  = -22;
   public static final int    KEY_SOFT3_CODE       = -23;
   public static final int    KEY_SOFT4_CODE       = 0;
   public static final int    KEY_SOFT5_CODE       = 0;
   public static final int    KEY_SOFT6_CODE       = 0;
   public static final int    KEY_SEND_CODE        = -10;
   public static final int    KEY_END_CODE         = 0;
   /**
    * The positions of the softkeys that have real codes are nonzero, while KEY_SOFT4_POSITION to
    * KEY_SOFT6_POSITION are 0 like their key codes.
    */
   public static final int    KEY_SOFT3_POSITION = 33;
   public static final int    KEY_SOFT4_POSITION = 0;
   public static final int    KEY_SOFT5_POSITION = 0;
   public static final int    KEY_SOFT6_POSITION = 0;

   /**
    * Java system property specified on device.
    */
   public static final String JAVA_VERSION_CONFIG = "CLDC11";
   /**
    * These strings must agree with the API_ flags below: CLDC11, MIDP20 and m3g10 match the true
    * flags API_CLDC11, API_MIDP20 and API_M3G10.
    */
   public static final String JAVA_VERSION_PROFILE = "MIDP20";
   public static final int JAVA_SYSTEM_PAUSEAPP = 10;
   /**
    * Elements are separated by semicolons, the same style used by DEVICE_API_LIST and
    * DEVICE_WORKAROUND_LIST.
    */
   public static final String DEVICE_JAVA_CLASSPATH_ELEMENTS = "cldc11;midp20;m3g10";
   public static final String JAVA_JAVAC_TARGET = "1.4";

   /**
    * API, Build
    */
   public static final String PREFERRED_3D_ENGINE = "jsr184";
   public static final String RETAILER_BUILD_MINOR_JAVA = "";
   public static final String JAVA_MANIFEST_NOKIA_MIDLET_CATEGORY = "";
   public static final String JAVA_MANIFEST_CONTENT_FOLDER = "";
   public static final String JAVA_MANIFEST_JAD_EXCLUDES = "";


   /**
    * Workarounds, API, features, etc.
    * [WORKAROUND][API][FEATURE]
    */

   //drawRegion() with a transform leaks memory
   public static final boolean WORKAROUND_GRAPHICS_DRAWREGION_TRANSFORM_LEAKS = false;

   //M3G ignores rotations if all are set to 0
   public static final boolean WORKAROUND_M3G_ZERO_ROTATIONS = false;

   //Use drawRegion with TOP_LEFT based anchors only
   public static final boolean WORKAROUND_GRAPHICS_DRAWREGION_ANCHOR = false;

   //Restrict the width and height of rectangles
   public static final boolean WORKAROUND_GRAPHICS_WIDE_RECTANGLES = false;

   //Deallocate unnecessary Players used in sound
   public static final boolean WORKAROUND_AUDIO_DEALLOCATE_PLAYERS = false;

   //Prefetching a sound is slow. Don't call prefetch on player.
   public static final boolean WORKAROUND_AUDIO_SLOW_SOUND_PREFETCH = false;

   //WAV players need a minimum size of 8k.
   public static final boolean WORKAROUND_AUDIO_MINIMUM_WAV_SIZE_8K = false;

   //Use the x-xmid MIDI MIME Type
   public static final boolean WORKAROUND_AUDIO_MIDI_MIMETYPE_IS_XMID = false;

   //Deallocating resources closes MIDI Files
   public static final boolean WORKAROUND_AUDIO_RESOURCE_DEALLOCATE = false;

   //Stop the player when sound is muted
   public static final boolean WORKAROUND_AUDIO_STOP_ON_MUTE = false;

   //Graphics.drawString() applies kerning
   public static final boolean WORKAROUND_FONT_KERNING_SUPPORTED = false;

   //M3G culls incorrectly
   public static final boolean WORKAROUND_M3G_INCORRECT_CULLING = false;

   //Adding the same mesh to the scene graph twice renders incorrectly
   public static final boolean WORKAROUND_M3G_INSTANCED_MESH = false;

   //Avoid calls to serviceRepaints().
   public static final boolean WORKAROUND_2D_AVOID_SERVICEREPAINTS = false;

   //Avoid calls to DirectGraphics.
   public static final boolean WORKAROUND_2D_AVOID_DIRECTGRAPHICS = false;

   //Avoid calling setMediaTime as it is unsupported
   public static final boolean WORKAROUND_AUDIO_AVOID_SETMEDIATIME = true;

   //Clipping rectangle is needed when using setClip methods to clip
   public static final boolean WORKAROUND_2D_CLIPRECT_NEEDED_WITH_SETCLIP = false;

   //Use the CommandListener interface
   public static final boolean WORKAROUND_APP_USE_COMMAND_LISTENER = false;

   //Guarantee a keyReleased event is generated after a softkey
   public static final boolean WORKAROUND_APP_SOFTKEYRELEASED_ABSENCE = false;

   //GameCanvas should be used instead of the Canvas
   public static final boolean WORKAROUND_APP_USE_GAMECANVAS = false;

   //Don't draw out of the visible canvas area
   public static final boolean WORKAROUND_2D_DONT_DRAW_OUTSIDE_SCREEN = false;

   //drawRegion() is slow
   public static final boolean WORKAROUND_2D_DRAWREGION_SLOW = false;

   //Use pointer (touch screen) actions
   public static final boolean WORKAROUND_APP_USE_POINTER_ACTION = false;

   //Use the Nokia backlight control
   public static final boolean WORKAROUND_APP_USE_NOKIA_BACKLIGHT = false;

   //Use a double buffered canvas
   public static final boolean WORKAROUND_APP_USE_DOUBLEBUFFERED_CANVAS = false;

   //Avoid calling deallocate() on the sound objects.
   public static final boolean WORKAROUND_AUDIO_AVOID_DEALLOCATE = false;

   //Close sounds on pause
   public static final boolean WORKAROUND_AUDIO_CLOSE_ON_PAUSE = true;

   //Platform resolutions should be used instead
   public static final boolean WORKAROUND_APP_USE_PLATFORM_SCREEN_RESOLUTIONS = false;

   //repaint(x, y, w, h) should be used to repaint only the viewable area
   public static final boolean WORKAROUND_APP_USE_REPAINT_WITH_PARAMETERS = false;

   //Don't use fullscreen mode.
   public static final boolean WORKAROUND_APP_DONT_USE_FULLSCREEN_MODE = false;

   //Use DirectGraphics to transform images
   public static final boolean WORKAROUND_2D_USE_DIRECTGRAPHICS_TO_IMAGE_TRANSFORM = false;

   //Check for unavailable audio devices before opening players
   public static final boolean WORKAROUND_AUDIO_CHECK_ON_DEVICE_UNAVAILABLE = false;

   //Don't react to pauseApp events
   public static final boolean WORKAROUND_APP_DONT_PROCESS_PAUSEAPP = false;

   //Don't invoke onPause() in pauseApp().
   public static final boolean WORKAROUND_AUDIO_DONT_INVOKE_ONPAUSE_FROM_PAUSEAPP = false;

   //Audio resources get closed
   public static final boolean WORKAROUND_AUDIO_RESOURCE_CLOSED = false;

   //Use Thread.sleep() instead of Thread.yield()
   public static final boolean WORKAROUND_APP_USE_THREAD_SLEEP_INSTEAD_YIELD = false;

   //Don't use the Sprint media API
   public static final boolean WORKAROUND_AUDIO_DONT_USE_SPRINT_MEDIA_API = false;

   //Use native forms for string input.
   public static final boolean WORKAROUND_APP_USE_NATIVE_FORMS_FOR_STRING_INPUT = false;

   //VolumeControl.setLevel() doesn't do anything.
   public static final boolean WORKAROUND_AUDIO_AVOID_VOLUMECONTROL_SETLEVEL = false;

   //In order to show LcdUi Form alert is needed before showing a new Form, if the current Form contains TextField's
   public static final boolean WORKAROUND_APP_ALERT_NEEDED_BEFORE_A_FORM = false;

   //Use game lobby V3
   public static final boolean WORKAROUND_NETWORK_USE_GAME_LOBBY_V3 = false;

   //Avoid calling Graphics3D.render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform)
   public static final boolean WORKAROUND_3D_AVOID_IMMEDIATE_MODE_RENDER = false;

   /**
    * Any workaround flag set to true belongs in DEVICE_WORKAROUND_LIST. That list now names
    * exactly the two true flags, WORKAROUND_AUDIO_AVOID_SETMEDIATIME and
    * WORKAROUND_AUDIO_CLOSE_ON_PAUSE.
    */
   public static final boolean WORKAROUND_APP_NATIVE_SOFTKEYS_SWAPPED = false;

   //Play silence
   public static final boolean WORKAROUND_AUDIO_PLAY_SILENCE = false;

   //Call play twice on sounds
   public static final boolean WORKAROUND_AUDIO_CALL_PLAY_TWICE = false;

   /**
    * Workarounds, API, auto list.
    */
   public static final String DEVICE_WORKAROUND_LIST =
   "WORKAROUND_AUDIO_AVOID_SETMEDIATIME;WORKAROUND_AUDIO_CLOSE_ON_PAUSE"
   ;

   /******************************** JSR APIs *******************************/

   /**
    * JSR 184: Mobile 3D Graphics API M3G 1.0 .
    */
   public static final boolean API_M3G10 = true;

   /**
    * JSR 184: Mobile 3D Graphics API M3G 1.1 .
    */
   public static final boolean API_M3G11 = false;

   /**
    * Connected Limited Device Configuration (CLDC) 1.0
    */
   public static final boolean API_CLDC10 = false;

   /**
    * Connected Limited Device Configuration (CLDC) 1.1
    */
   public static final boolean API_CLDC11 = true;

   /**
    * Mobile Information Device Profile (MIDP) 1.0
    */
   public static final boolean API_MIDP10 = false;

   /**
    * Mobile Information Device Profile (MIDP) 2.0
    */
   public static final boolean API_MIDP20 = true;

   /**
    * JSR 135: Mobile Media API (MMA) 1.0.
    */
   public static final boolean API_MMAPI10 = true;

   /**
    * JSR 120: Wireless Messaging API (WMA).
    */
   public static final boolean API_WMAPI10 = false;

   /**
    * JSR 135: Mobile Media API (MMA) 1.1.
    */
   public static final boolean API_MMAPI11 = false;

   /**
    * JSR 179: Location API (LOCATION) 1.0.
    */
   public static final boolean API_LOCATION10 = false;

   /**
   *  SIEMENS MIDP APIS
   */
   public static final boolean API_SIEMENS10 = false;

   /**
    * NOKIA MIDP.
    */
   //NokiaUi API
   public static final boolean API_NOKIA10 = false;

   /**
    * MASCOT Java 3.0 API.
    */
   public static final boolean API_MASCOT30 = false;

   // Samsung APIs
   public static final boolean API_SAMSUNG = false;

   /**
    * MOTO MIDP Multimedia.
    */
   public static final boolean API_MOTOROLA_MULTIMEDIA = false;

   /**
    * SPRINT MIDP API.
    */
   public static final boolean API_SPRINT = false;

   /**
    * API Auto List
    */
   public static final String DEVICE_API_LIST = "API_M3G10;API_CLDC11;API_MIDP20;API_MMAPI10";
   /**
    * DEVICE_API_LIST above names exactly the API_ flags that are true, so flipping a flag means
    * editing that list too. This size class is text and is separate from the int CANVAS_SIZECLASS.
    */
   public static final String SCREEN_SIZECLASS = "240x289"; //Screen Size: 240x289

}
