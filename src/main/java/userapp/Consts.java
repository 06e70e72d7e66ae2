/*
 * Holds the shared numeric constants for a bowling game with lanes, pins and bowlers: fixed
 * integer identifiers for named transforms, animations, effects and textures; small enumerations
 * for lanes, bowlers, animation slots, game modes and game states; limits on pins, frames, throws
 * and players; timings in milliseconds; and lane sizes and camera placements as floats. Every
 * field is static and final, so other classes read the values directly, with no instance to create
 * and no call order to follow.
 */
package userapp;

/**
 * Package-private, so only classes in userapp can name it. It declares no constructor and no
 * instance members, only static final fields.
 */
class Consts
{

	/**
	 * Every lane, bowler, animation, mode, state and object ID constant here is zero or positive,
	 * so -1 cannot be mistaken for any of them.
	 */
	public static final int _UNDEFINED_ = -1;


	/**
	 * The value is far below every border coordinate here (the lowest is -17.2f) and far outside
	 * the 1.49f lane width.
	 */
	public static final int _COORD_INVALID_ = -200;	

	/**
	 * From here to MENU_ALL_ID each name is bound to a fixed positive int. This class gives the
	 * numbers no order or arithmetic meaning, only identity, so two names share an object only if
	 * their values are equal.
	 */
	public static final int ROOT_NODE_ID = 421721094;
	public static final int BALL_NEW_TRANSFORM_ID = 821176503;
	public static final int BALL2_TRANSFORM_ID = 717451966;
	/**
	 * BALL_OBJ_GLOW_ID has this same value, 411139405, so either name yields the same identifier.
	 * Changing one without the other makes them refer to different things.
	 */
	public static final int BALL_GLOW_ID = 411139405;
	public static final int FLOOR_GLOW_ID = 599942765;
	public static final int BALL_REF_ID = 947338634;
	public static final int BALL_SHADOW_ID = 887133536;
	public static final int START_TRANSFORM_ID = 516177007;
	public static final int CAM_BALL_TRANSFORM_ID = 772030110;
	public static final int BACK_TRANSFORM_ID = 360765896;
	public static final int LANE_TRANSFORM_ID = 745822216;
	public static final int UNDER_PINS_TRANSFORM_ID = 654876173;
	public static final int CAM_PINS_TRANSFORM_ID = 288244371;
	public static final int LILZEE_TRANSFORM_ID = 528299617;
	public static final int DAZZL_TRANSFORM_ID = 503643708;
	public static final int STREAK_TRANSFORM_ID = 826002820;
	public static final int CAM_DIRECT_TRANSFORM_ID = 844713584;
	public static final int CAM_DIRECT_ID = 138049355;
	public static final int CAM_FAULT_TRANSFORM_ID = 1002303230;
	public static final int CAM_POWER_TRANSFORM_ID = 730510549;
	public static final int CAM_START_TRANSFORM_ID = 40559148;
	public static final int BALL_GOLDEN_TRANSFORM_ID = 26096671;
	public static final int BALL_GOLDEN_ANIM_ID = 626368840;
	public static final int ROOT_BALL_ID = 393327110;
	/**
	 * There is one lane-ball texture ID for each of the four bowlers that have a BOWLER_ID
	 * constant (STREAK, DAZZL, LILZEE and KITTI). No texture ID exists for BODGER or SOLID.
	 */
	public static final int STREAK_LANE_BALL_TEXTURE_ID = 146801953;
	public static final int DAZZL_LANE_BALL_TEXTURE_ID = 838704467;
	public static final int LILZEE_LANE_BALL_TEXTURE_ID = 175173871;
	public static final int KITTI_LANE_BALL_TEXTURE_ID = 245732971;
	/**
	 * The STREAK, KITTI, LILZEE and DAZZL blocks follow one pattern. Each has an animation, a
	 * signature camera transform and animation, and ball, glow, reflection and left/right
	 * motion-blur transforms with matching IDs. Each also has a gift ball transform and animation,
	 * power effect and animation, head glow effect and animation, and a power-meter circle. LILZEE
	 * adds a second gift transform, and CORE_TRANSFORM_ID sits inside the KITTI block without a
	 * bowler prefix.
	 */
	public static final int STREAK_ANIM_ID = 915478649;
	public static final int CAM_STREAK_SIGNATURE_TRANSFORM_ID = 872587226;
	public static final int STREAK_ANIM_SIGNATURE_ID = 880080034;
	public static final int BALL_STREAK_TRANSFORM_ID = 851980864;
	public static final int BALL_GLOW_STREAK_TRANSFORM_ID = 83815449;
	public static final int BALL_REF_STREAK_TRANSFORM_ID = 37525240;
	public static final int MBLUR_R_STREAK_TRANSFORM_ID = 771163095;
	public static final int MBLUR_L_STREAK_TRANSFORM_ID = 361569235;
	public static final int STREAK_BALLGLOW_ID = 549619666;
	public static final int STREAK_MBLUR_R_ID = 285003722;
	public static final int STREAK_MBLUR_L_ID = 311277640;
	public static final int BALL_GIFT_STREAK_TRANSFORM_ID = 1021247750;
	public static final int BALL_GIFT_STREAK_ANIM_ID = 235038929;
	public static final int STREAK_FX_POWER_ANIM_ID = 534019060;
	public static final int STREAK_FX_POWER_ID = 96385214;
	public static final int STREAK_HEADGLOW_FX_ID = 381487117;
	public static final int STREAK_HEADGLOW_ANIM_ID = 422178568;
	public static final int STREAK_POWERMETER_CIRCLE_ID = 1052245645;
	public static final int KITTI_ANIM_ID = 207876945;
	public static final int CAM_KITTI_SIGNATURE_TRANSFORM_ID = 232824714;
	public static final int KITTI_ANIM_SIGNATURE_ID = 446338442;
	public static final int BALL_KITTI_TRANSFORM_ID = 498271864;
	public static final int BALL_GLOW_KITTI_TRANSFORM_ID = 694545471;
	public static final int BALL_REF_KITTI_TRANSFORM_ID = 46837072;
	public static final int MBLUR_R_KITTI_TRANSFORM_ID = 990334783;
	public static final int MBLUR_L_KITTI_TRANSFORM_ID = 142397547;
	public static final int KITTI_BALLGLOW_ID = 776982938;
	public static final int KITTI_MBLUR_R_ID = 315892570;
	public static final int KITTI_MBLUR_L_ID = 922028340;
	public static final int BALL_GIFT_KITTI_TRANSFORM_ID = 187557922;
	public static final int CORE_TRANSFORM_ID = 746187128;
	public static final int BALL_GIFT_KITTI_ANIM_ID = 657786633;
	public static final int KITTI_FX_POWER_ANIM_ID = 347317808;
	public static final int KITTI_FX_POWER_ID = 667648058;
	public static final int KITTI_HEADGLOW_FX_ID = 591922431;
	public static final int KITTI_HEADGLOW_ANIM_ID = 608879820;
	public static final int KITTI_POWERMETER_CIRCLE_ID = 601554697;
	public static final int LILZEE_ANIM_ID = 689021690;
	public static final int CAM_LILZEE_SIGNATURE_TRANSFORM_ID = 402458113;
	public static final int LILZEE_ANIM_SIGNATURE_ID = 149202778;
	public static final int BALL_LILZEE_TRANSFORM_ID = 407530744;
	public static final int BALL_GLOW_LILZEE_TRANSFORM_ID = 1029318847;
	public static final int BALL_REF_LILZEE_TRANSFORM_ID = 51125968;
	public static final int MBLUR_R_LILZEE_TRANSFORM_ID = 1013425855;
	public static final int MBLUR_L_LILZEE_TRANSFORM_ID = 119306475;
	public static final int LILZEE_BALLGLOW_ID = 174972114;
	public static final int LILZEE_MBLUR_R_ID = 885865622;
	public static final int LILZEE_MBLUR_L_ID = 69137064;
	public static final int BALL_GIFT_LILZEE_TRANSFORM_ID = 1009169314;
	public static final int BALL_GIFT_LILZEE2_TRANSFORM_ID = 730974597;
	public static final int BALL_GIFT_LILZEE_ANIM_ID = 344823399;
	public static final int LILZEE_FX_POWER_ANIM_ID = 71475268;
	public static final int LILZEE_FX_POWER_ID = 359388486;
	public static final int LILZEE_HEADGLOW_FX_ID = 249384957;
	public static final int LILZEE_HEADGLOW_ANIM_ID = 884722360;
	public static final int LILZEE_POWERMETER_CIRCLE_ID = 295447075;
	public static final int DAZZL_ANIM_ID = 514360663;
	public static final int DAZZL_ANIM_SIGNATURE_ID = 1051554708;
	public static final int CAM_DAZZL_SIGNATURE_TRANSFORM_ID = 543998272;
	public static final int BALL_DAZZL_TRANSFORM_ID = 811342720;
	public static final int BALL_GLOW_DAZZL_TRANSFORM_ID = 102313945;
	public static final int BALL_REF_DAZZL_TRANSFORM_ID = 641960904;
	public static final int MBLUR_R_DAZZL_TRANSFORM_ID = 863780457;
	public static final int MBLUR_L_DAZZL_TRANSFORM_ID = 150970861;
	public static final int DAZZL_BALLGLOW_ID = 54745330;
	public static final int DAZZL_MBLUR_R_ID = 1038130178;
	public static final int DAZZL_MBLUR_L_ID = 570524124;
	public static final int BALL_GIFT_DAZZL_TRANSFORM_ID = 328292678;
	public static final int BALL_GIFT_DAZZL_ANIM_ID = 64450975;
	public static final int DAZZL_FX_POWER_ANIM_ID = 825935800;
	public static final int DAZZL_FX_POWER_ID = 247022210;
	public static final int DAZZL_HEADGLOW_FX_ID = 204936985;
	public static final int DAZZL_HEADGLOW_ANIM_ID = 130261828;
	public static final int DAZZL_POWERMETER_CIRCLE_ID = 914625553;
	/**
	 * These form three still/animated pairs (DIRECT, POWER, START), one for each of the
	 * CAM_DIRECT, CAM_POWER and CAM_START transforms above.
	 */
	public static final int STIL_DIRECT_ID = 50724622;
	public static final int ANIM_DIRECT_ID = 497224808;
	public static final int STIL_POWER_ID = 714765241;
	public static final int ANIM_POWER_ID = 1045444725;
	public static final int STIL_START_ID = 590839650;
	public static final int ANIM_START_ID = 261367656;
	public static final int ARROW_LEFT_TRANSFORM_ID = 433767318;
	public static final int ARROW_RIGHT_TRANSFORM_ID = 233279924;
	public static final int SPIN_METER_TRANSFORM_ID = 172524917;
	public static final int SPIN_RING_TRANSFORM_ID = 800690019;
	public static final int SPIN_LEFT_TRANSFORM_ID = 848439943;
	public static final int SPIN_RIGHT_TRANSFORM_ID = 238539955;
	public static final int PHYSICS_GROUP_TRANSFORM_ID = 527637927;
	public static final int BALL_OBJ_D_HOLES_ID = 875929390;
	public static final int BALL_OBJ_HOLES_TRANSFORM_ID = 937062877;
	public static final int GLOBE_TRANSFORM_ID = 357463037;
	public static final int BALL_OBJ_2D_ID = 329654416;
	/**
	 * This is equal to BALL_GLOW_ID, as noted there.
	 */
	public static final int BALL_OBJ_GLOW_ID = 411139405;
	public static final int BALL_OBJ_MBLUR_L_ID = 362945591;
	public static final int BALL_OBJ_MBLUR_R_ID = 651805727;
	public static final int BALL_ANIM_GLOW_ID = 543611767;
	public static final int BALL_ANIM_MBLUR_L_ID = 774239235;
	public static final int BALL_ANIM_MBLUR_R_ID = 180763451;
	public static final int BALL_ANIM_ROTATE_ID = 806477142;
	public static final int BALL_ANIM_FX_ID = 1009872005;
	/**
	 * There are four setup-ball animation IDs. The ANIM_SETUP_BALL_* slots further down cover only
	 * NORMAL, GIFT and GOLD, with no duck-pin slot.
	 */
	public static final int SETUP_BALL_REG_ANIM_ID = 723923976;
	public static final int SETUP_BALL_GIFT_ANIM_ID = 865916843;
	public static final int SETUP_BALL_GOLD_ANIM_ID = 577020337;
	public static final int SETUP_BALL_DUCK_PIN_ANIM_ID = 927492028;
	public static final int PIN_ID = 286544660;
	public static final int DUCK_PIN_ID = 410141926;
	public static final int BLINK_ID = 811119510;
	public static final int RING2_ID = 968190686;
	public static final int MENU_EFFECTS_ID = 395190240;
	public static final int MENU_ALL_ID = 233322159;


	/**
	 * Lane IDs run 0 to 5 without gaps. The first four share values with the BOWLER_ID_* constants
	 * of the same name, so a bowler ID also works as that bowler's lane ID. BODGER and SOLID have
	 * a lane but no bowler ID.
	 */
	public static final int LANE_ID_STREAK = 0;
	public static final int LANE_ID_KITTI = 1;
	public static final int LANE_ID_LILZEE = 2;
	public static final int LANE_ID_DAZZL = 3;
	public static final int LANE_ID_BODGER = 4;
	public static final int LANE_ID_SOLID = 5;

								
	/**
	 * This equals LANE_ID_SOLID + 1 but is written as a literal, so adding a lane ID means raising
	 * it by hand to keep it usable as a count or exclusive bound.
	 */
	public static final int LANES_NUM = 6;
	
	public static final int BOWLER_ID_STREAK = 0;
	public static final int BOWLER_ID_KITTI = 1;
	public static final int BOWLER_ID_LILZEE = 2;
	public static final int BOWLER_ID_DAZZL = 3;
	/**
	 * Worked out, this is 3 + 1 = 4, the number of bowler IDs. It names DAZZL, so a bowler added
	 * after DAZZL must also be swapped into this expression.
	 */
	public static final int BOWLER_ID_MAX = BOWLER_ID_DAZZL + 1;
	
	
	
	/**
	 * The animation slots form one unbroken run from 0 through 31 across the groups below, so 32
	 * entries cover them all. A new slot fits the run only at 32.
	 */
	public static final int ANIM_BOWLER_THROW_START = 0;
	public static final int ANIM_BOWLER_THROW_RETURN = 1;
	public static final int ANIM_BOWLER_THROW_POWER = 2;
	public static final int ANIM_NORMAL_THROW = 3;
	public static final int ANIM_FAULT_THROW = 4;
	public static final int ANIM_SPECIAL_THROW =5;
	public static final int ANIM_BOWLER_IDLE_MENU =6;
	public static final int ANIM_BOWLER_IDLE =7;
	public static final int ANIM_BOWLER_STEP_LEFT = 8;
	public static final int ANIM_SPECIAL_THROW_MIDDLE =9;
	public static final int ANIM_SPECIAL_THROW_START  =10;
	public static final int ANIM_BOWLER_IDLE_TO_POWER = 11;
	public static final int ANIM_BOWLER_IDLE_POWER = 12;
	public static final int ANIM_FX_SPARKS_START = 13;
	public static final int ANIM_FX_SPARKS = 14;
	public static final int ANIM_FX_SPARKS_END = 15;
	public static final int ANIM_FX_BLUR_START = 16;
	public static final int ANIM_FX_BLUR = 17;
	public static final int ANIM_FX_BLUR_END = 18;
	public static final int ANIM_BALL_CENTER = 19;
	public static final int ANIM_BOWLER_IDLE_START = 20;

	public static final int ANIM_KITTY_IDLE_MENU = 21;
	public static final int ANIM_DAZZL_IDLE_SELECT = 22;	
	public static final int ANIM_KITTI_SPECIAL_THROW = 23;	
	public static final int ANIM_BODGER_SPECIAL_THROW = 24;	
	public static final int ANIM_LILZEE_SPECIAL_THROW = 25;	
	public static final int ANIM_SOLID_SPECIAL_THROW = 26;	
	
	public static final int ANIM_HEADGLOW_1 = 27;	
	public static final int ANIM_STREAK_SPECIAL_THROW = 28;	
	
	public static final int ANIM_SETUP_BALL_NORMAL = 29;	
	public static final int ANIM_SETUP_BALL_GIFT = 30;	
	public static final int ANIM_SETUP_BALL_GOLD = 31;	


	/**
	 * Mode values start at 1, so an int left at Java's default of 0 matches no game mode.
	 */
	public static final int GAME_MODE_HOTSEAT = 1;
	public static final int GAME_MODE_ONLINE = 2;
	public static final int GAME_MODE_DUCK_PINS = 3;
	public static final int GAME_MODE_NORMAL = 4;
	public static final int GAME_MODE_PRECISION = 5;
	
	/**
	 * State values are distinct but not contiguous: after 11 they jump to 13, then 16 and 17, so
	 * 12, 14 and 15 are unused. Code that steps through states arithmetically would land on values
	 * that are not states.
	 */
	public static final int GAME_STATE_READY = 1; 
	public static final int GAME_STATE_LETSBOWL = 2;
	public static final int GAME_STATE_START = 3;
	public static final int GAME_STATE_IDLE = 4;
	public static final int GAME_STATE_MOVE_LEFT = 5;
	public static final int GAME_STATE_MOVE_RIGHT = 6;
	public static final int GAME_STATE_MOVE_END = 7;
	public static final int GAME_STATE_IDLE_PMETER = 8;
	public static final int GAME_STATE_PMETER = 9;
	public static final int GAME_STATE_PMETER_THROW = 10;
	
	public static final int GAME_STATE_THROW = 11;
	public static final int GAME_STATE_FAULT = 13;
	public static final int GAME_STATE_BALL_MOVING = 16;
	public static final int GAME_STATE_PHISICS = 17;
	public static final int GAME_STATE_THROW_RESULTS = 18;
	public static final int GAME_STATE_FRAME_RESULTS = 19;

	public static final int GAME_STATE_UNLOCK = 20;
	public static final int GAME_STATE_CALCULATE_RESULTS = 21;
	
	public static final int GAME_STATE_NAME = 22;
	
	public static final int GAME_STATE_EXPOSITION_IN = 23;
	public static final int GAME_STATE_EXPOSITION_OUT = 24;
	public static final int GAME_STATE_SPIN_METER = 25;
	
	public static final int NUM_OF_PINS = 10;
	
	public static final int MAX_UNLOCK_PARAMS = 3;
	public static final int MAX_BOWLER_STAT_PARAM = 4;
	
	/**
	 * MAX_THROWS and MAX_FRAMES are separate limits, and this class does not derive either from
	 * the other.
	 */
	public static final int MAX_THROWS = 30;	
	public static final int MAX_FRAMES = 12;
	public static final int MAX_PLAYERS= 2;
	public static final int TOURNAMENT_LENTGTH = 3;
	public static final int TOURNAMENT_AMOUNT = 4;
	
	/**
	 * One blink is 300 ms shown plus 300 ms hidden, which is 600 ms. THROW_RESULTS_BLINKING_AMOUNT
	 * of 3 makes 1800 ms of blinking in all.
	 */
	public static final int THROW_RESULTS_BLINKING_SHOWING_TIME = 300;
	public static final int THROW_RESULTS_BLINKING_HIDING_TIME  = 300;
	public static final int THROW_RESULTS_BLINKING_AMOUNT = 3;
		
	public static final int NUM_FRAMES_TO_PRECALC = 300; // don't change!
	public static final int PHYSICS_SHOW_DURATION = 1;
	
	public static final int VIBRATE_DURATION = 1500; // milliseconds

	public static final int TAUNT_HELP_IDLE_TIME = 7000;
	public static final int DELAY_THROWRESULT_FOR_TURKEY = 700; // milliseconds
	/**
	 * The value is 180, which matches the largest angle in the *_ORIENT arrays below (the 180.0f
	 * in MOVING_BALL_CAM_ORIENT).
	 */
	public static final int HALF_CIRCLE = 180;
	public static final int MILLISECONDS_IN_SECOND = 1000;
	public static final int HUNDRED_PERCENT = 100;
	
	/**
	 * All three borders are negative, ordered BALL_MOVE_BORDER_FLOAT (-17.2) < WORLDBORDER_FLOAT
	 * (-3.5) < CAMERABORDER_FLOAT (-2.5).
	 */
	public static final float WORLDBORDER_FLOAT = -3.5f;
	public static final float CAMERABORDER_FLOAT = -2.5f;
	public static final float BALL_MOVE_BORDER_FLOAT = -17.2f;
	
	public static final float LANE_LENGTH = 21;
	/**
	 * The lane sizes agree with each other: 1.05 + 2 × 0.22 = 1.49, which is LANE_FULL_WIDTH, and
	 * LANE_MIDDLE 0.745 is half of that. All are literals, so changing the lane or gutter width
	 * means recomputing the other two by hand.
	 */
	public static final float LANE_GUTTER_WIDTH = 0.22f;
	public static final float LANE_WIDTH = 1.05f;	
	public static final float LANE_FULL_WIDTH = 1.49f;
	public static final float LANE_MIDDLE = 0.745f;
	public static final float LANE_PINS_Y = -0.938f;
	public static final float LANE_DIVIDER = 200;
	public static final float REMAINING_RADIUS = 20480.0f; //2048 X 10
	
	/**
	 * Each camera placement is a three-float position array paired with a three-float orientation
	 * array. The orientation angles here stay within 180 (85, 86, 89, 180).
	 */
	public final static float POSITION_CAM_POS[] = {0.0f, -9.0f, 2.4f};
	public final static float POSITION_CAM_ORIENT[] = {85.0f, 0.0f, 0.0f};
	
	public final static float SPIN_CAM_POS[] = {0.0f, -1.7f, 0.7f};
	public final static float SPIN_CAM_ORIENT[] = {86.0f, 0.0f, 0.0f};
	public final static float SPIN_BALL_DELTA_Y = -4.0f;
	
	public final static float GREETING_CAM_POS[] =   {-1.6f, -11.48f, 2.2f};
	public final static float GREETING_CAM_ORIENT[]= {85.0f, -5.0f, 0.0f};
	
	public final static float MOVING_BALL_FOLLOWING_CAM_POS[] = {1.5f, 15.0f, 0.4f};
	public final static float MOVING_BALL_CAM_POS[] = {0.7f, 24.0f, 0.5f};
	public final static float MOVING_BALL_CAM_ORIENT[] = {-89.0f, 5.0f, 180.0f};
	public final static float MOVING_BALL_PINS_CAM_POS[]= {0.0f, 2.0f, 0.7f};
	public final static float MOVING_BALL_PINS_CAM_ORIENT[] = {86.0f, 0.0f, 0.0f};
	
	public final static float PHYSICS_CAM_POS[] = {0.57f, 22.2f, 1.13f};
	public final static float PHYSICS_CAM_ORIENT[] = {70.0f, 15.0f, 5.0f};

	/**
	 * The power limit is an int, while the spin limits that follow are floats.
	 */
	public static final int CONST_MAX_POWER_VALUE = 1500;
	public static final float MAX_SPIN_SPEED = 0.09f;
	public static final float INC_SPIN_ARROWS_COEF = 0.04f;
	public final static int TIME_AFTER_PRESS_KEY_TO_BEGIN_ROTATION = 300; // in ms
	public static final int FAULT_EDGE = 86; //constant
	public static final int SPECIAL_EDGE = 77; //constant
	public static final int LAYER_COLOR = 4473924;

	public static final float POSITION_ARROW_SCALE = 0.6f;
	public static final float POS_STEP_MULTIPLIER = 5.0f;
	public static final float DIST_BETWEEN_BOWLER_AND_PM = 0.5f;	
	
	public static final float SPIN_SHADOW_DELTA_Z = 4.0f;	
	public static final float[] HOLES_ROTATION_AXIS = {0.0f, 1.0f, 0.5f};
	/**
	 * Index 1 holds 0.108006f. For duck pins a separate Y of 0.05f, BALL_IN_HANDS_POS_Y_DUCK_PINS,
	 * is defined instead of being stored in this array.
	 */
	public static final float BALL_IN_HANDS_POS[] = {+0.172525f, 0.108006f, -0.003574f};
	
	public static final float BALL_IN_HANDS_POS_Y_DUCK_PINS = 0.05f;
	
	public static final int TIME_CORRECTION = 550;
	
	/**
	 * Unlike the other timings this one is a long. It equals 10 × MILLISECONDS_IN_SECOND.
	 */
	public static final long DEMO_SCREEN_DELAY = 10000; // 10 secs in demo keep demo splash
	/**
	 * As a byte it only holds values up to 127. A larger constant would not compile here without a
	 * cast.
	 */
	public static final byte MAX_GAMES = 3;
	public static final int BLINK_PERIOD = 3000;
	public static final float ANIMATION_SPEED = 3.0f;	

}
