/*
 * Holds fixed tuning numbers for the game: ball and pin sizes and weights for two pin sets, each
 * character's default control and power, unlock thresholds, and a table of small values.
 */
package userapp;

class Cfg
{
   /**
    * Written in hex, these give a maximum ball speed of 40 and a minimum of 12.
    */
   public static final int BALL_MAX_SPEED = 0x28;
   public static final int BALL_MIN_SPEED = 0xc;
   public static final int BALL_SPIN_STEP = 5;
   public static final int BALL_MAX_SPIN  = 10;
   public static final int PLAYER_POS_STEP = 350;
   public static final int BALL_RADIUS = 110;
   public static final int PIN_RADIUS  = 60;
   public static final int PIN_HEAD_RADIUS = 60;
   public static final int PIN_HEIGHT = 260;
   public static final int BALL_WEIGHT = 7250;
   public static final int PIN_WEIGHT = 1500;
   
   /**
    * The duckpin set mirrors the fields above with smaller values, e.g. a ball radius of 64
    * against 110.
    */
   public static final int DUCK_BALL_RADIUS = 64;
   public static final int DUCK_PIN_RADIUS  = 36;
   public static final int DUCK_PIN_HEAD_RADIUS = 36;
   public static final int DUCK_PIN_HEIGHT  = (156);
   public static final int DUCK_BALL_WEIGHT = 1450;
   public static final int DUCK_PIN_WEIGHT  = 300;

   /**
    * Default control and power for each character, every value in the range 0 to 3.
    */
   public static final int STREAK_DEF_CONTROL  = 0;
   public static final int STREAK_DEF_POWER    = 3;
   public static final int LILZEE_DEF_CONTROL  = 1;
   public static final int LILZEE_DEF_POWER    = 2;
   public static final int KITTI_DEF_CONTROL   = 2;
   public static final int KITTI_DEF_POWER     = 1;
   public static final int DAZZL_DEF_CONTROL   = 3;
   public static final int DAZZL_DEF_POWER     = 2;

   /**
    * Unlock thresholds rise within each group: 30, 40 and 50, then 70, 75 and 80, then 130.
    */
   public static final int PRECISION_UNLOCK_FIRST  = 30;
   public static final int PRECISION_UNLOCK_SECOND = 40;
   public static final int PRECISION_UNLOCK_THIRD  = 50;

   public static final int DUCKPIN_UNLOCK_FIRST  = 70;
   public static final int DUCKPIN_UNLOCK_SECOND = 75;
   public static final int DUCKPIN_UNLOCK_THIRD  = 80;

   public static final int QUICKPLAY_UNLOCK      = 130;

   /**
    * Written as twelve blocks of three rows with three entries each, 108 in all, every entry from
    * 0 to 10.
    */
   public static final int AI_TABLE[] =
   {
      0x03, 0x06, 0x09, 
      0x04, 0x07, 0x09, 
      0x05, 0x08, 0x08, 

      0x04, 0x07, 0x08, 
      0x05, 0x08, 0x07, 
      0x06, 0x09, 0x07, 

      0x05, 0x08, 0x06, 
      0x06, 0x09, 0x06, 
      0x07, 0x0A, 0x05, 

      0x06, 0x08, 0x05, 
      0x07, 0x09, 0x04, 
      0x08, 0x0A, 0x04, 

      0x07, 0x08, 0x03, 
      0x08, 0x09, 0x03, 
      0x06, 0x0A, 0x02, 

      0x07, 0x08, 0x02, 
      0x08, 0x09, 0x01, 
      0x06, 0x0A, 0x01, 

      0x07, 0x08, 0x00, 
      0x08, 0x09, 0x00, 
      0x06, 0x0A, 0x00, 

      0x07, 0x0A, 0x00, 
      0x08, 0x0A, 0x00, 
      0x06, 0x0A, 0x00, 

      0x07, 0x0A, 0x00, 
      0x08, 0x0A, 0x00, 
      0x08, 0x0A, 0x00, 

      0x08, 0x0A, 0x00, 
      0x07, 0x0A, 0x00, 
      0x08, 0x0A, 0x00, 

      0x08, 0x0A, 0x00, 
      0x08, 0x0A, 0x00, 
      0x09, 0x0A, 0x00, 

      0x08, 0x0A, 0x00, 
      0x09, 0x0A, 0x00, 
      0x09, 0x0A, 0x00, 
   };
}
