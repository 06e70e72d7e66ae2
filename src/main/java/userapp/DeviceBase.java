package userapp;

import vallevel.Graphics2D;

/** 
 * The parameters which defined this way are device-specific.
 * Contains generic parameters which can slightly vary from device to device.
*/
class DeviceBase
{

//----------------------------------------------------------------------------------
// Main menu
//----------------------------------------------------------------------------------
	public static final int SCREEN_MENU_ONLY_HEADER_TOP = Graphics2D.getHeight(Pictures.MENU_TOP) * 17 / 100;
	/**
	 * Multiplying before dividing keeps integer precision. With a height of 60: 60 * 10 / 100 = 6,
	 * but 10 / 100 first would give 0. These values are computed once, when the class is first
	 * loaded, so Graphics2D must return final sizes by then.
	 */
	public static final int SCREEN_MENU_FIRST_HEADER_TOP = Graphics2D.getHeight(Pictures.MENU_TOP) * 10 / 100;
	/**
	 * An X position computed from a height: 10% of the same getHeight(Pictures.MENU_TOP) as the line above, so
	 * both are always equal.
	 */
	public static final int SCREEN_MENU_CHOOSE_PLAYER_HEADER_X = Graphics2D.getHeight(Pictures.MENU_TOP) * 10 / 100;
	/**
	 * 130% of the height, so the plate is taller than the getHeight(Pictures.PIC_SOFT_KEY) it is based on.
	 */
	public static final int SCREEN_MENU_PLATE_HEIGHT = Graphics2D.getHeight(Pictures.PIC_SOFT_KEY) * 130 / 100;
	
	/**
	 * 70% of getWidth(Pictures.MENU_PLATE_LOW), truncated toward zero by the integer division.
	 */
	public static final int SCREEN_MENU_PLATE_TEXT_WIDTH = Graphics2D.getWidth(Pictures.MENU_PLATE_LOW) * 70 / 100;
	/**
	 * A third of the same getHeight(Pictures.PIC_SOFT_KEY) used for the plate height. That is about a quarter of the
	 * plate, since 33 / 130 is about 0.25.
	 */
	public static final int SCREEN_MENU_PLATE_HEADER_OFFSET_Y = Graphics2D.getHeight(Pictures.PIC_SOFT_KEY) * 33 / 100 ;
	
	public static final int SCREEN_MENU_BORDER = 2;

//----------------------------------------------------------------------------------
// Frame results
//----------------------------------------------------------------------------------

	public static final int FRAME_RESULTS_DISTANCE = 5;
	/**
	 * Scrolling speed in pixels per step. A larger value moves faster but less smoothly.
	 */
	public static final int FRAME_RESULTS_SCROLLING_DX = 3;

//----------------------------------------------------------------------------------
// Context lines
//----------------------------------------------------------------------------------

// Y shift (%from the height)
	public static final int CONTEXT_TOP_LINE_Y = 5;
	/**
	 * 5% and 95% of the height keep both lines the same distance from their screen edges.
	 */
	public static final int CONTEXT_BOTTOM_LINE_Y = 95;	
	
//----------------------------------------------------------------------------------
// Message strings
//----------------------------------------------------------------------------------
	
// Y shift of the first line (as a % from the height)
	public static final int MESSAGE_TOP_LINE_Y = 5;
	
// Y shift of the last line (as a % from the height)	
	public static final int MESSAGE_BOTTOM_LINE_Y = 85;

/***********************************************************************************
* Soft keys flip
* FALSE: default configuration is used
* TRUE: flipped configuration is used
************************************************************************************/	

	public static final boolean FLIP_SOFT_KEYS = false;	
	/**
	 * FLIP_SOFT_KEYS and NATIVE_SOFT_KEYS are both off, so the default soft key layout applies.
	 */
	public static final boolean NATIVE_SOFT_KEYS = false;	
		
//----------------------------------------------------------------------------------
// Menu items
//----------------------------------------------------------------------------------
	
	// offset between menu items in pixels
	public static final int MENU_ITEM_OFFSET_Y = 0;

//----------------------------------------------------------------------------------
// Locked lane
//----------------------------------------------------------------------------------	
	
	public static final int LOCKED_LANE_TEXT_OFFSET_X = 0;
	/**
	 * A zero offset leaves the position unchanged. Non-zero values adjust it for a device.
	 */
	public static final int LANE_LOCATION_STR_OFFSET_Y = 0;
	
// ----------------------------------------------------------------------------------
// Pins
//----------------------------------------------------------------------------------

	public static final float SCREEN_PINS_POSITION_SCALE = 104.0f * Graphics2D.getWidth(Pictures.TRIANGLE) / 142.0f;
	/**
	 * This line reads SCREEN_PINS_POSITION_SCALE, so that field must stay declared above it.
	 * Example: with getWidth(Pictures.TRIANGLE) = 142, the scale is 104.0, 13 * 104 / 100 = 13.52 truncates to
	 * 13, and 8 - 22 = -14. So DELTA_X = getWidth(Pictures.TRIANGLE_PIN) - 27, which is DELTA_Y minus 13.
	 */
	public static final int SCREEN_PINS_POSITION_DELTA_X = (int)(8.0f * Graphics2D.getWidth(Pictures.TRIANGLE) / 142.0f) - 22 + Graphics2D.getWidth(Pictures.TRIANGLE_PIN) - (int)(13.0f * SCREEN_PINS_POSITION_SCALE / 100.0f); 
	public static final int SCREEN_PINS_POSITION_DELTA_Y = (int)(8.0f * Graphics2D.getWidth(Pictures.TRIANGLE) / 142.0f) - 22 + Graphics2D.getWidth(Pictures.TRIANGLE_PIN);
	
	/**
	 * The int cast truncates. With getWidth(Pictures.TRIANGLE_SMALL) = 52 the result is 33; with 50 it is 31.73, which
	 * becomes 31.
	 */
	public static final int SCREEN_PINS_SMALL_POSITION_SCALE = (int)(33.0f * Graphics2D.getWidth(Pictures.TRIANGLE_SMALL) / 52.0f);
	public static final int SCREEN_PINS_SMALL_POSITION_DELTA_X = -1;
	public static final int SCREEN_PINS_SMALL_POSITION_DELTA_Y = 1;

//----------------------------------------------------------------------------------
// HUD
//----------------------------------------------------------------------------------
	
	public static final int HUD_SCORE_Y_OFFSET = 0;

//----------------------------------------------------------------------------------
// Results screen
//----------------------------------------------------------------------------------
	
	public static final int YOU_WIN_TEXT_OFFSET_Y = 0;
	public static final int SCORE_STRING_OFFSET_Y = 0;	
	
	/**
	 * These offsets are all 0, so results text is drawn at its computed positions. A device can
	 * override them with non-zero values.
	 */
	public static final int RESULTS_SCREEN_TEXT_OFFSET_Y = 0;
	public static final int RESULTS_SCREEN_STRINGS_INTERVAL = 0;
	public static final int RESULTS_SCREEN_RECT_DELTA = 0;
	public static final int HIGH_SCORES_CORRECTION_Y = 0;

//----------------------------------------------------------------------------------
// Frame results
//----------------------------------------------------------------------------------	

	public static final int FRAME_RESULTS_SECOND_PLAYER_OFFSET_Y = 0;
	public static final int FRAME_RESULTS_FIRST_PLAYER_OFFSET_Y = 0;
	
//----------------------------------------------------------------------------------
// Loading
//----------------------------------------------------------------------------------		
	
	public static final int LOADING_STRING_Y_OFFSET = 1; 
	public static final int LOADING_STRING_X_OFFSET = 0;
	
//----------------------------------------------------------------------------------
// Soft keys
//----------------------------------------------------------------------------------
	
	public static final int LEFT_SK_X_OFFSET = 0;
	public static final int RIGHT_SK_X_OFFSET = 0;
	
} // DeviceBase
