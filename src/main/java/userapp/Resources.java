/*
 * Gives fixed integer identifiers to game resources: scene files, lanes, character animations and
 * their numbered parts, ball textures, an effect and a menu logo. Code elsewhere passes these
 * numbers to load or look up the matching resource.
 */
package userapp;

public class Resources {
	/**
	 * Identifiers 1 to 29 run without gaps; each value must stay unique.
	 */
	public static final int ROOM_M3G		         = 1;
	public static final int BALL_M3G		         = 2;
	public static final int POWERMETERS_M3G          = 3;
    public static final int LANE_STREAK              = 4;
    public static final int LANE_KITTY               = 5;
    public static final int LANE_LILZEE              = 6;
    public static final int LANE_BODGER              = 7;
    public static final int LANE_DAZZL               = 8;
    public static final int LANE_SOLID               = 9;
    public static final int STREAK_ANIM              = 10;
    public static final int KITTY_ANIM               = 11;
    public static final int LILZEE_ANIM              = 12;
    public static final int DAZZL_ANIM               = 13;

    public static final int STREAK_SAR_PART1         = 14;
    public static final int STREAK_SAR_PART2         = 15;
    public static final int KITTY_SAR_PART1          = 16;
    public static final int KITTY_SAR_PART2          = 17;
     
    public static final int STREAK_SAR_SPECIAL       = 18;
    public static final int KITTY_SAR_SPECIAL        = 19;
    public static final int LILZEE_SAR_SPECIAL       = 20;
    public static final int DAZZL_SAR_SPECIAL        = 21; 
    
    public static final int LANE_ENV                 = 22;
    public static final int PIN_M3G                  = 23; 
    
    public static final int STREAK_BALL_TEXTURE	     = 24;
    public static final int KITTY_BALL_TEXTURE	     = 25;
    public static final int DAZZL_BALL_TEXTURE	     = 26;
    public static final int LILZEE_BALL_TEXTURE      = 27;
    public static final int STREAK_BALL_NORMAL       = 28;
    public static final int SUN_FX                   = 29;
    
    /**
     * This one stands apart from the run at 86.
     */
    public static final int MENU_LOGO                = 86; 
}
