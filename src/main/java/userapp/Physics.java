/*
 * Simulates a bowling throw in fixed point with a Verlet model and writes the result onto the
 * scene objects: the ball is a one-particle system and each of the ten pins is a two-particle
 * system kept at pin height. singleUpdate advances one step: gravity, integration, removal of
 * bodies past an x limit, ball-pin and pin-pin impulses through impulse, and then the wall, floor
 * and length constraints. Throws are computed into TrackRecorder tracks (movingBall for the
 * run-up, collidingBall and collidingPins for the collision part), and updateAll steps through
 * them in 10 ms moves against the application clock, counting standing pins into throwResult.
 * reset, resetBall or resetPins must run before a throw so that the particle state, the leftPins
 * flags and the clock agree. Render object hashedPins[k] always pairs with physics pin 9 - k.
 */
package userapp;

import java.util.Random;

import javax.microedition.m3g.Node;

import vallevel.Debug;
import vallevel.Graphics2D;

class Physics {

	// phisic variables
	
	final byte sequence1[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	/**
	 * Like sequence1, sequence2 to sequence5 are orders of the ten pin indices. getRandomTarget
	 * picks one by game.precisionSequence and returns its first pin that is not removed.
	 */
	final byte sequence2[] = {0, 2, 5, 1, 3, 4, 9, 8, 7, 6};
	final byte sequence3[] = {0, 2, 1, 4, 3, 6, 7, 5, 8, 9};
	final byte sequence4[] = {1, 3, 0, 2, 5, 4, 8, 7, 6, 9};
	final byte sequence5[] = {2, 5, 4, 0, 3, 1, 6, 8, 7, 9};
	
	// const float
	public final static float DELTA_FLOAT = 0.0000001f;
	/**
	 * Ten (x, y) offsets; pin i uses entries 2i and 2i+1, in rows of one, two, three and four
	 * pins. resetPin subtracts the first value from the lane y and adds the second to the lane x.
	 * For example, pin 3 (-0.537, -0.31) lands at x 0.435, y -0.401.
	 */
	public final static float PINS_POSITIONS [] = { 
		0f, 0f,
		-0.268f, -0.155f,      
		-0.268f, 0.155f,      
		-0.537f, -0.31f,      
		-0.537f, 0f,      
		-0.537f, 0.31f,      
		-0.805f, -0.464f,      
		-0.805f, -0.155f,      
		-0.805f, 0.155f,      
		-0.805f, 0.464f, 
	};



	// collision objects
	public PhisicsVerlet.xaoc_particle_system_3d_t ball;
  /**
   * Physics pin i, with two particles after init. Its render object is hashedPins[9 - i].
   */
  public PhisicsVerlet.xaoc_particle_system_3d_t pins[] = new PhisicsVerlet.xaoc_particle_system_3d_t[10];
	private PhisicsVerlet.xaoc_vec3_t collisionPoint1 = new PhisicsVerlet.xaoc_vec3_t();
	private PhisicsVerlet.xaoc_vec3_t collisionPoint2 = new PhisicsVerlet.xaoc_vec3_t();
	private int lastTime;
	private int lastPhysicsTime;
	private int throwResult;
	private boolean ballInGutter;
	private float nSpin;
	private float nPlayerPos;
	public TrackRecorder movingBall;
	public TrackRecorder collidingBall;
	/**
	 * For each physics pin, [0] tracks the bottom translation and [1] the top translation, as
	 * setPrecalcTranslationToObjects applies them.
	 */
	private TrackRecorder collidingPins[][] = new TrackRecorder[10][2];
	private boolean aiMove;
	private int ballRadius;
	private int pinRadius;
	private int pinHeadRadius;
	private int pinHeight;
	/**
	 * Stays -1 until a pin is first hit this throw. singleUpdate sets it on the first ball
	 * contact, and setPrecalcTranslationToObjects sets it on the first knocked pin in precision
	 * mode.
	 */
	private int firstPin;
	/**
	 * Pins taken out of play. A full rack reset leaves them not remaining and not rendered, and
	 * getRandomTarget skips them.
	 */
	private boolean pinRemoved[] = new boolean[10];
	private UserApp m_app;
	private Game game;
	public PinObject hashedPins[] = new PinObject[10];
	/**
	 * Pins present at the start of this throw. lastFrameLeftPins holds those still standing after
	 * the latest played move, and it feeds leftPins on the next reset.
	 */
	public boolean leftPins[] = new boolean[10];
	public boolean lastFrameLeftPins[] = new boolean[10];
	public Node holes;
	/**
	 * Limits vibration to once per throw. resetCurrentParams clears it.
	 */
	private boolean wasVibration = false;
	/**
	 * Limits the collide sound to once per throw. It is cleared when updateAll enters the physics
	 * state.
	 */
	private boolean playedCollide = false;
	public static int currentTest = 0;
	public static boolean testPhysics = false;
	public static final int PREROTATE_Y_COEF_FAST = 200;
	public static final int PREROTATE_Y_COEF = 50;
	public static final int PREROTATE_X_COEF = 300;
	
	// phisics variables
	
	public final static int TIMESTEP = 41;
	/**
	 * Length of one simulation move in application-clock milliseconds. updateAll advances
	 * lastPhysicsTime by this much for each move it plays.
	 */
	public final static int TIMESTEP_MS = 10;
	/**
	 * Lane limit in fixed point. Particles are kept between their radius and WORLDBORDER - radius
	 * in y, and below WORLDBORDER / 3 in z.
	 */
	public final static int WORLDBORDER = (int) GameMath.AS_FP(14.9f);
	public final static int WORLD_FIRST_PIN_OFFSET = (Physics.WORLDBORDER >> 1) + (Physics.WORLDBORDER >> 4);
	public final static int GUTTER_WIDTH = (int) GameMath.AS_FP(2.2f);
	public final static int GUTTER_GLUE = 0;
	public final static int NUM_INTERATIONS = 1;
	/**
	 * Set as the z acceleration of every particle before each step by bowlingApplyGravity.
	 */
	public final static int GRAVITY = GameMath.FP(-98f);
	public final static int USE_PIN_BALL_IMPULSE = 1;
	public final static int USE_PINS_IMPULSE = 1;
	public final static int UNIFORM_PIN_WEIGHT = 1;

	// physics blending variables
	public final static float SLOMO_BORDER_FLOAT = -1.5f;
	public final static int THRESHOLD_OF_FALLING = 250;
	/**
	 * The square of THRESHOLD_OF_FALLING (250 × 250 = 62500), shifted by FP_SHIFT so that it
	 * compares with a fixed-point squared impulse length in pinsCollision.
	 */
	public final static int THRESHOLD_OF_FALLING_2 = 62500 >> GameMath.FP_SHIFT;

	private static final float IMPULSE_COEF = 0.1f;
	private static final boolean DEBUG = false; 
	public static class TimeFactor {
		int timeScaleFactor;
		int timeMultFactor;
	}

	/**
	 * Creates the ball with one particle and the pins with two particles each, all with zero
	 * acceleration. A failed creation returns at once and leaves the later pins null. This must
	 * run before any reset, because reset and resetPin write straight into these systems.
	 */
	public void init(Game game, int count) {
		this.game = game;
		m_app = game.m_app;
		ball = PhisicsVerlet.createParticleSystem();
		if (ball == null) {
			return;
		}
		PhisicsVerlet.xaoc_particle_system_3d_t p;
		PhisicsVerlet.xaoc_vec3_t zero = new PhisicsVerlet.xaoc_vec3_t();

		PhisicsVerlet.xaoc_particle_system_3d_init(ball, 1);
		PhisicsVerlet.xaoc_fill_vec3(ball.a, zero, 1);

		ball.remains = true;
		int i, j;
	
		for (j = 0, i = 0; j < 10; i++, j++) {
			pins[i] = p = PhisicsVerlet.createParticleSystem();
			if (pins[i] == null) {
				return;
			}
			PhisicsVerlet.xaoc_particle_system_3d_init(p, 2);

			p.remains = true;
			
			PhisicsVerlet.xaoc_fill_vec3(p.a, zero, 2);

			lastFrameLeftPins[i] = true;
		}
		
	}
	
	/**
	 * Creates fresh recorders for the run-up, the colliding ball and both ends of every pin.
	 * CalcMovingTrack calls this, so each computed throw starts from new tracks.
	 */
	public void initRecorders()
	{
		movingBall = new TrackRecorder();
		collidingBall = new TrackRecorder();
		int i, j;
		for (j = 0, i = 0; j < 10; i++, j++) {
			collidingPins[i][0] = new TrackRecorder();
			collidingPins[i][1] = new TrackRecorder();
		}
		
	}
	
	/**
	 * Drops every recorder. Nothing may read a track until initRecorders runs again.
	 */
	public void deinitRecorders()
	{
		int i, j;
		for (j = 0, i = 0; j < 10; i++, j++) {
			collidingPins[i][0] = null;
			collidingPins[i][1] = null;
		}
		movingBall = null;
		collidingBall = null;
		System.gc();
	}

	public void deInit() {
	}

	/**
	 * Advances every recorder by numIterations moves, or through its last move when last_part is
	 * set, and writes the reached positions to the ball and pin render objects. Along the way it
	 * rebuilds throwResult, refreshes lastFrameLeftPins, and fires the first-pin, sound and
	 * vibration events.
	 */
	private void setPrecalcTranslationToObjects( int numIterations, boolean last_part )
	{
		// Zero moves means the clock has not reached the next step, so nothing moves and
		// throwResult keeps its last count.
		if ( numIterations == 0 )
		{
			return;
		}
			
		
		// Rebuilt from zero by counting standing pins in the loop below.
		throwResult = 0;
		
		PhysicObject ballRootObj = game.getGameWorld().ballRootObj;
		for (int i = 0; i < numIterations; i++)
		{
			collidingBall.nextMove();
		}
		if ( last_part )
		{
			while (collidingBall.isNextMove())
			{
				collidingBall.nextMove();	
			}
		}
		
		ballRootObj.setTranslation(collidingBall.getNextTranslation(ballRootObj.getTranslation()));
		ballRootObj.getSwerveObject()
				   .setRenderingEnable(collidingBall.remains());
		
		int i = 0;
		// k walks the render pins backwards while i walks the physics pins forwards, so
		// hashedPins[k] pairs with collidingPins[9 - k].
		for (int k = 9; k >= 0; k--) {
			PhysicObject bottom = hashedPins[k];
			// One render object serves as both the bottom view (PhysicObject) and the top view
			// (PinObject) of the pin.
			PinObject top = hashedPins[k];

			float trans[] = bottom.getTranslation();
			float trans_top[] = top.getTopTranslation();

			for (int j = 0; j < numIterations; j++)
			{
				collidingPins[i][0].nextMove();
				collidingPins[i][1].nextMove();
			}

			// On the last part both ends are drained together, but only the bottom recorder
			// decides when to stop.
			if ( last_part )
			{
				while (collidingPins[i][0].isNextMove())
				{
					collidingPins[i][0].nextMove();
					collidingPins[i][1].nextMove();	
				}
			}
			
			// A pin the recorders report as standing is not moved; both of its recorders are
			// advanced one extra move instead.
			if ( TrackRecorder.checkStanding(collidingPins[i][0], collidingPins[i][1], true) == false )
			{
				bottom.setTranslation(collidingPins[i][0].getNextTranslation(trans));
				top.setTopTranslation(collidingPins[i][1].getNextTranslation(trans_top));
			}
			else
			{
				collidingPins[i][0].nextMove();
				collidingPins[i][1].nextMove();
			}
		
			bottom.getSwerveObject()
			      .setRenderingEnable(leftPins[i] && collidingPins[i][0].remains());

			// A pin counts as left only if it was present this throw and its recorders still
			// report it standing. Each such pin adds one to throwResult.
			lastFrameLeftPins[i] = TrackRecorder.checkStanding(	collidingPins[i][0], 
			                                                 		collidingPins[i][1], 
			                                                 		true
			                                                 	   )
								   && leftPins[i];

			if ( lastFrameLeftPins[i] )
			{
				throwResult++;				
			}
			// True on every move after a present pin that is still in play has stopped standing.
			// The one-shot flags below turn this into single events.
			boolean fps_collide = (leftPins[i] && collidingPins[i][0].remains() && !lastFrameLeftPins[i] ); 
			
	    // Records only the first knocked pin in precision mode: the lowest index that is knocked
	    // on the earliest move that knocks any pin.
	    if (  
      		firstPin == -1 && fps_collide == true
         	  && game.gameMode == Consts.GAME_MODE_PRECISION
			)
      	{
      		firstPin = i;
      	}
			
			
	    if ( fps_collide && m_app.settings.soundOn && !playedCollide)
			{
	    	m_app.playSound(Sounds.COLLIDE, false);
	    	playedCollide = true;
			}
			
	   // Vibrates once when a pin falls and either the recorder reports a strike on the first
	   // throw, or the first pin hit is the precision target in precision mode.
	   if(  game.m_app.settings.vibOn && ((collidingBall.isStrike() && game.firstThrow) || (game.lnkPhysics.getFirstPin() == game.precisionTarget && game.gameMode == Consts.GAME_MODE_PRECISION )) && fps_collide && !wasVibration )
		 {
				UserApp.vibrate(1500);
		 		wasVibration = true;
		 }
	 
			i++;
		}
		collidingPins[0][0].debug(false);
	}
	
	private void setPhysTranslation(PhysicObject object, PhisicsVerlet.xaoc_vec3_t p1, boolean oldTrans)
	{
		float trans [] = new float[4];
		trans[0] = GameMath.get_float(p1.y);
		trans[1] = GameMath.get_float(- p1.x);
		trans[2] = GameMath.get_float(p1.z);
		if ( oldTrans )
		{
			object.setOldTranslation(trans);
		}
		else
		{
			object.setTranslation(trans);
		}
	}
	
	private void setPhysTopTranslation(PinObject object, PhisicsVerlet.xaoc_vec3_t p1, boolean oldTrans)
	{
		float trans [] = new float[4];
		trans[0] = GameMath.get_float(p1.y);
		trans[1] = GameMath.get_float(- p1.x);
		trans[2] = GameMath.get_float(p1.z);
		if ( oldTrans )
		{
			object.setOldTopTranslation(trans);
		}
		else
		{
			object.setTopTranslation(trans);
		}
	}
	
	/**
	 * Called every frame. In the run-up state it plays movingBall and may hand over to the physics
	 * state. In the physics state it plays collidingBall and the pin tracks. Any other state only
	 * resyncs the two clocks.
	 */
	public void updateAll() {
		PhysicObject ballRootObj = game.getGameWorld().ballRootObj;
		
		switch ( game.getGameWorld().getGameState() )
		{
			case Consts.GAME_STATE_BALL_MOVING:
			{
				// Once the ball has crossed y -2.5 the game moves to the physics state. The clock
				// restarts so that the collision playback begins with no backlog of moves.
				if (ballRootObj.getTranslation()[1] + DELTA_FLOAT > -2.5f )
				{
					game.getGameWorld().setGameState(Consts.GAME_STATE_PHISICS);	
					playedCollide = false;
					
					resetTime();
				}
				// Before y -3.5 the ball follows the run-up track, one 10 ms move per loop pass,
				// until lastPhysicsTime catches up with the clock or the ball reaches -3.5. For
				// example, lastPhysicsTime 1000 and time 1035 give moves at 1000, 1010, 1020 and
				// 1030.
				if ( ballRootObj.getTranslation()[1] + DELTA_FLOAT < -3.5f )
				{
					
					float trans[] = ballRootObj.getTranslation();
					float old_trans[] = ballRootObj.getOldTranslation();
					
					int time = Game.getApplicationTime();
					
					while ( lastPhysicsTime < time )
					{
							// save old trans
							old_trans[0] = trans[0];
							old_trans[1] = trans[1];
							old_trans[2] = trans[2];
								
							TrackRecorder moveBall = movingBall; 
						
							trans = moveBall.getNextTranslation(trans);
							nSpin = moveBall.getSpin(nSpin);
							
							// rotate holes in swerve
							if ( holes != null )
							{
								holes.preRotate(
												(old_trans[1] - trans[1]) * PREROTATE_Y_COEF_FAST, 
												1, 
												0, 
												0
								               );

								holes.preRotate(nSpin * PREROTATE_X_COEF, 0, 1, 0);
							}
							
							// Reaching -3.5 ends the run-up. The crossing position and the one
							// before it go to movingBall as start values, and the loop stops
							// without advancing the clock.
							if ( trans[1] + DELTA_FLOAT < -3.5f )
							{
								lastPhysicsTime += TIMESTEP_MS;
							}
							else
							{
								moveBall.fillStartTranslation(trans);
								moveBall.fillStartOldTranslation(old_trans);
								break;
							}
					}
					
					// While still in the run-up, the ball is shown and three
					// calcCollidingTrackIter calls with false are made on this frame before it
					// returns. If the ball crossed instead, control falls through to the shared
					// physics code below.
					if ( trans[1] + DELTA_FLOAT <= -3.5f )
					{
						ballRootObj.setOldTranslation(old_trans);
						ballRootObj.setTranslation(trans);
						lastTime = time;
						ballRootObj.getSwerveObject()
						           .setRenderingEnable(true);
						collidingBall.calcCollidingTrackIter( this,
		      		    		       									collidingPins,
		        		    		     								false
					      	    		     								);
						collidingBall.calcCollidingTrackIter( this,
					          		     								collidingPins,
					            		 	 									false
						             		 									);
						collidingBall.calcCollidingTrackIter( this,
			 	 									collidingPins,
		     		 								false
		     		 								);
						collidingPins[0][0].debug(true);
						return;
				
					}
				}
				break;
			}
			case Consts.GAME_STATE_PHISICS:
				break;
			// Outside the throw states both clocks follow application time, so no backlog of moves
			// builds up before the next throw.
			default:
			{
				lastTime = Game.getApplicationTime();
				lastPhysicsTime = lastTime;
				return;
			}
		}

		// Past -3.5 the spin comes from collidingBall with its sign flipped, and the holes turn at
		// the slower PREROTATE_Y_COEF rate.
		if ( ballRootObj.getTranslation()[1] + DELTA_FLOAT >= -3.5f)
		{
			nSpin = -collidingBall.getSpin(nSpin);
			if ( holes != null )
			{
				holes.preRotate(
								(ballRootObj.getOldTranslation()[1] - ballRootObj.getTranslation()[1]) * PREROTATE_Y_COEF, 
		    			        1, 
		    			        0, 
		    			        0
		    			       );
				
				holes.preRotate(nSpin * PREROTATE_X_COEF, 0, 1, 0);
			}
		}
		
	  int applicationTime = Game.getApplicationTime();
	  int num_iterations = 0;
	  // Counts the 10 ms moves that are due, leaving lastPhysicsTime at or just past the clock.
	  // For example, 1000 against 1025 gives 3 moves and ends at 1030. A clock still behind
	  // lastPhysicsTime gives 0 moves.
	  if ( applicationTime >= lastPhysicsTime )
	  {
	  	do
	  	{
	  		num_iterations++;
	  		lastPhysicsTime += TIMESTEP_MS;
	  	}
	  	while ( lastPhysicsTime < applicationTime );
	  }
	  
	  lastTime = applicationTime; 
	  
	  // While the collision track is unfinished, one calcCollidingTrackIter call with true is made
	  // each frame before the tracks are read.
	  if ( collidingBall.isFinished() == false )
	  {
	  	// Recursively make next step for physics
	      collidingBall.calcCollidingTrackIter( this,
             										 	  		 collidingPins,
	             											  	 true
	             												);
	  }
	  
	  setPrecalcTranslationToObjects(num_iterations, false);
	  
	  nSpin = -collidingBall.getSpin(nSpin);
		collidingPins[0][0].debug(true);
	}

	
	
	/**
	 * Copies the fixed-point radii and pin height that the constraints and collisions read, and
	 * clears the per-throw flags. firstPin -1 means no pin has been hit yet.
	 */
	public void resetCurrentParams() {
		firstPin = -1;
		wasVibration = false;
		ballRadius = game.currentParams.ballRadius;
		pinRadius = game.currentParams.pinRadius;
		pinHeadRadius = game.currentParams.pinHeadRadius;
		pinHeight = game.currentParams.pinHeight;
		ballInGutter = false;
		nSpin = 0f;
	}
	
	/**
	 * Places the ball at pos with per-step velocity vel. With resetPins set, the whole rack goes
	 * back, and removed pins stay out. Otherwise each pin restarts from its current render
	 * position and velocity, and only pins standing at the end of the last throw stay in play.
	 * pos[0] is shifted by nPlayerPos in the caller's own array.
	 */
	public void reset(float pos[], float vel[], boolean resetPins) {

		float startPos[] = new float[4];
		resetCurrentParams();
		pos[0] += nPlayerPos;
		// Verlet keeps velocity as position minus old position, so starting old at pos - vel gives
		// the ball velocity vel on its first step.
		startPos[0] = pos[0] - vel[0];
		startPos[1] = pos[1] - vel[1];
		startPos[2] = pos[2] - vel[2];
		
		PhysicObject ballRootObj = game.getGameWorld().ballRootObj;
		ballRootObj.setOldTranslation( startPos );
		ballRootObj.setTranslation( pos );
		
		ball.remains = true;
		setBallTranslation(pos, false);
		setBallTranslation(startPos, true);
		resetBallWeightAndRadius();
		
		int i = 0;
		for (int k = 9; k >= 0; k--) {
			if ( resetPins ) 
			{
				resetPin(hashedPins[k], i);
				pins[i].remains = !pinRemoved[i];
				leftPins[i] = !pinRemoved[i]; 
				lastFrameLeftPins[i] = !pinRemoved[i]; 
				pins[i].remains = !pinRemoved[i]; 
				hashedPins[k].getSwerveObject()
							 .setRenderingEnable(true);
			}
			else
			{
				PhysicObject bottom = hashedPins[k];
				PinObject top = hashedPins[k];
				
				float bottomOldTrans[] = bottom.getOldTranslation();
				float topOldTrans[] = top.getOldTopTranslation();
				
				float bottomTrans[] = bottom.getTranslation();
				float topTrans[] = top.getTopTranslation();
				
				// Loading both the current and the old render translations keeps each moved pin's
				// position and velocity for the next throw.
				setPinTranslation(pins[i], bottomTrans, topTrans, false ); 
				setPinTranslation(pins[i], bottomOldTrans, topOldTrans, true ); 
				resetPinWeightAndRadius( pins[i] );
				
				leftPins[i] = (lastFrameLeftPins[i]); 
				pins[i].remains = leftPins[i]; 
			}
			i++;
		}
		throwResult = 0;
		ball.remains = true;
		lastTime = Game.getApplicationTime();
		lastPhysicsTime = lastTime;
	}
	

	/**
	 * Render (x, y, z) maps to physics (-y, x, z) in fixed point. For example, render (0.745,
	 * -17.2, r) becomes physics (17.2, 0.745, r).
	 */
	public void setBallTranslation(float trans[], boolean oldOnes)
	{
		PhisicsVerlet.xaoc_vec3_t ballPos[] = oldOnes ? ball.old_x : ball.x;
		PhisicsVerlet.xaoc_set_vec3(ballPos, GameMath.get_jfp(-trans[1]), GameMath.get_jfp(trans[0]), GameMath.get_jfp(trans[2]), 1);
	}
	
	public void resetBallWeightAndRadius()
	{
		PhisicsVerlet.xaoc_fill_real(ball.m, game.currentParams.ballWeight, 1);
		PhisicsVerlet.xaoc_fill_real(ball.radius, ballRadius, 1);
	}
	
	/**
	 * Uses the same render-to-physics axis mapping as setBallTranslation, for both ends of the
	 * pin.
	 */
	private void setPinTranslation(PhisicsVerlet.xaoc_particle_system_3d_t  pin, float trans[], float trans_top[], boolean oldOnes )
	{
		int x = GameMath.get_jfp(-trans[1]);
		int y = GameMath.get_jfp(trans[0]);
		int z = GameMath.get_jfp(trans[2]);
		
		int x2 = GameMath.get_jfp(-trans_top[1]);
		int y2 = GameMath.get_jfp(trans_top[0]);
		int z2 = GameMath.get_jfp(trans_top[2]);

		PhisicsVerlet.xaoc_set_vec3(oldOnes ? pin.old_x : pin.x, x2, y2, z2, 1, 1);
		PhisicsVerlet.xaoc_set_vec3(oldOnes ? pin.old_x : pin.x, x, y, z, 1);
	}
	
	/**
	 * Sets the pin's particle masses to pinWeight and to half of it, and its radii to
	 * pinHeadRadius and pinRadius. The collision code uses m[0] + m[1] as the pin's mass and
	 * radius[0] as its collision radius.
	 */
	private void resetPinWeightAndRadius(PhisicsVerlet.xaoc_particle_system_3d_t  p)
	{
		PhisicsVerlet.xaoc_fill_real(p.m, game.currentParams.pinWeight , 1);
		PhisicsVerlet.xaoc_fill_real(p.m, game.currentParams.pinWeight >> 1, 1, 1);
		PhisicsVerlet.xaoc_fill_real(p.radius, pinHeadRadius, 1);
		PhisicsVerlet.xaoc_fill_real(p.radius, pinRadius, 1, 1);
	}
	
	/**
	 * Stands pin i upright at its rack spot with zero velocity, because the old position equals
	 * the new one. The bottom sits at height pinRadiusFloat and the top pinHeightFloat above it.
	 * For example, pin 0 goes to (0.745, -0.938). With p null, only the physics pin is reset.
	 */
	public void resetPin(PinObject  p, int i)
	{
		float trans[] = new float[4];
		float trans_top[] = new float[4];
		trans[0] = 0.745f + PINS_POSITIONS[(i << 1) + 1];
		trans[1] = -0.938f - PINS_POSITIONS[i << 1];
		trans[2] = game.currentParams.pinRadiusFloat;
		trans_top[0] = trans[0];
		trans_top[1] = trans[1];
		trans_top[2] = trans[2] + game.currentParams.pinHeightFloat;
		if ( p != null )
		{
			p.setOldTranslation( trans );		
			p.setTranslation( trans );		
			p.setOldTopTranslation( trans_top );		
			p.setTopTranslation( trans_top );		
		}
		
		setPinTranslation( pins[i], trans, trans_top, false );
		setPinTranslation( pins[i], trans, trans_top, true );
		resetPinWeightAndRadius( pins[i] );
	}
	
	public void resetPins(boolean resetAll)
	{
		resetPins(resetAll, false);
	}	
	/**
	 * resetAll rebuilds the rack and shows only pins that are not removed. Otherwise leftPins
	 * takes the standing set from the last played move, unless resetStanding keeps the current
	 * leftPins. Either way aiMove is cleared.
	 */
	public void resetPins(boolean resetAll, boolean resetStanding)
	{
		aiMove = false;
		
		for (int k = 9, i = 0; k >= 0; k--, i++) {
			if ( resetAll )
			{
				resetPin(hashedPins[k], i);
				leftPins[i] = !pinRemoved[i];
				lastFrameLeftPins[i] = !pinRemoved[i];
				pins[i].remains = !pinRemoved[i] ;
				hashedPins[k].getSwerveObject()
				             .setRenderingEnable(!pinRemoved[i]);
			}
			else
			{
				if ( resetStanding == false )
				{
				  leftPins[i] = lastFrameLeftPins[i];
				}
			}
		}
	}

	/**
	 * Draws a 7 × 7 × 7 grid for the 343 test cases. Each cell is shaded by the first AI throw
	 * table, 1 to 10, that holds the same x, dx and dy as findParams produces; with no match the
	 * cell stays black. zTest equals currentTest % 7 (the start-x step), yTest the direction step
	 * and xTest the power step.
	 */
	public void drawTests(Graphics2D g) 
	{
		currentTest = 0;
		g.setFillMode(1);
		int width = (UserApp.getWidth() / 7);
		int height = (UserApp.getHeight() / 7);
		int depth = (height / 7);
		for ( int xTest = 0; xTest < 7; xTest++ )
		{
			for ( int yTest = 0; yTest < 7; yTest++ )
			{
				for ( int zTest = 0; zTest < 7; zTest++ )
				{
					int avg=0;

					// Steps 0 to 6 map to 0, 14.3 and so on up to 85.7 on the 0 to 100 scale.
					// Start x spans from 0.745 - halfOfTrack in seven steps across the track.
					float testPower = 100f * (currentTest / (7 * 7) % 7) / 7f;
					float testDir = 100f * (currentTest / 7 % 7) / 7f;
					
					findParams(TrackRecorder.halfOfTrack(false) * 2f * (currentTest % 7) / 7f + 0.745f
							- TrackRecorder.halfOfTrack(false), testDir, testPower);
					
					// find the first precomputed AI throw matching these parameters
					for ( int l = 1; l < 11; l++ )
					{
						for ( int k = 0; k < AIThrowParams.LENGTHES[l]; k++ )
						{
							// Table entries come in groups of four; only the first three are
							// compared.
							if (     AIThrowParams.THROWS[10-l][k * 4] == TrackRecorder.x
									   && AIThrowParams.THROWS[10-l][k * 4 + 1] == TrackRecorder.dx
									   && AIThrowParams.THROWS[10-l][k * 4 + 2] == TrackRecorder.dy
										)
							{
								avg = l;
								break;
							}
						}
						if ( avg > 0 )
						{
							break;
						}
					}

		    // For example, l 10 gives 255 * 10 / 11 = 231.
		    int shade = 255 * avg / 11;
		    g.setFillColor( ExpoInObject.RGB2Int( shade, shade, shade ) );
		    g.drawRect(xTest * width, yTest * height + zTest * depth, width, depth);
		    currentTest++;
		    
				}
			}
		}
		
		
	}
	
	/**
	 * In test mode this runs the next test case from scratch. Otherwise it rewinds the recorded
	 * throw so that it plays again from the run-up. Both end in the run-up state.
	 */
	public void Replay() 
	{
		Debug.TRACE("porting: Physics::Replay currentTest=" + currentTest);
		
		if( testPhysics )
		{
			// The recorders are dropped first; calcAllTracks recreates them through
			// CalcMovingTrack before anything reads them.
			deinitRecorders();
			float testPower = 100f * (currentTest / (7 * 7) % 7) / 7f;
			float testDir = 100f * (currentTest / 7 % 7) / 7f;
			float testStartX = TrackRecorder.halfOfTrack(false) * 2f * (currentTest % 7) / 7f + 0.745f
					- TrackRecorder.halfOfTrack(false);
		
			resetBall( testPower, false );
			findParams(testStartX, testDir, testPower);
			calcAllTracks(	TrackRecorder.x, 
															TrackRecorder.dx, 
															TrackRecorder.dy 
														);

			resetTime();
			
			resetPins( true );
			
			currentTest++;
		}
		else
		{
			// Rewinds every recorder to its first move and puts the ball at the run-up's first
			// position, at rest because old equals new.
			movingBall.setCurrentMove(0);
			PhysicObject ballObj = game.getGameWorld().ballRootObj;
			// save old trans
			float trans[] = ballObj.getTranslation();
			float old_trans[] = ballObj.getOldTranslation();
					
			float new_trans[] = movingBall.getNextTranslation( trans );

			old_trans[0] = new_trans[0];
			old_trans[1] = new_trans[1];
			old_trans[2] = new_trans[2];
			
			ballObj.setOldTranslation( old_trans );
			ballObj.setTranslation( new_trans );
			
			OptimizationUtils.movingCameraType = 0;

			collidingBall.setCurrentMove(0);
			
			// A recorded first pin is brought back into play as present and standing, so the
			// replayed throw can hit it again.
			if ( firstPin != -1 )
			{
				pinRemoved[firstPin] = false;
				leftPins[firstPin] = true;
				lastFrameLeftPins[firstPin] = true;
				pins[firstPin].remains = true;
			}
			int i = 0;
			for (int k = 9; k >= 0; k--) {
				// leftPins holds the pins present at the throw's start, so copying it here makes
				// resetPins(false) bring back exactly that set.
				lastFrameLeftPins[i] = leftPins[i];
				resetPin(hashedPins[k], i);
				collidingPins[i][0].setCurrentMove(0);
				collidingPins[i][1].setCurrentMove(0);
				i++;
			}

			resetTime();
			resetPins(false);

			throwResult = 0;
			firstPin = -1;
			resetTime();
			resetCurrentParams() ;
		}
		game.getGameWorld()
				.setGameState(Consts.GAME_STATE_BALL_MOVING);
				
	}

	public void SetPos(float val) {
		nPlayerPos = val;
	}

	public float GetPos() {
		return nPlayerPos;
	}

	public void SetSpin(float val) {
		nSpin = val;
	}

	public float getSpin() {
		return nSpin;
	}

	public int getThrowResult() {
		return throwResult;
	}

	public boolean GetBallInGutter() {
		return ballInGutter;
	}

	public void resetTime() {
		lastTime = Game.getApplicationTime();
		lastPhysicsTime = lastTime;
	}

	public void CalcMovingTrack(float startX, float startTranslations[], float startOldTranslations[] ) {
		initRecorders();
		movingBall.calcMovingTrack(startX, startTranslations, startOldTranslations);
	}

	public void CalcCollidingTrack(float startTranslations[],  float startOldTranslations[]) {
		collidingBall.calcCollidingTrack( this,
				                              collidingPins,
				                              startTranslations,
			                                startOldTranslations
			                                );
	}

	/**
	 * Starts the ball behind the lane at x 0.745 and y -17.2. degree is 0 to 124, so on a first
	 * throw vel[0] runs from about -0.00364 to -0.0001; for example, 62 gives about -0.00187. The
	 * player's control setting 1 halves this, 2 quarters it and 3 removes it.
	 */
	public void resetBall( float NewPower, boolean firstThrow )
	{
		float pos[] = new float[4];
		pos[0] = 0.745f;
		pos[1] = -17.2f;
		pos[2] = game.currentParams.ballRadiusFloat;
		Random generator = new Random( System.currentTimeMillis() );
		int degree = Math.abs(generator.nextInt())%125;
		
		float vel[] = new float[4];
		vel[0] = 0f;
		if (firstThrow)
		{	  		
					vel[0] = ((float)degree - 127.5f)/35000f;
					switch (m_app.records[game.getGameWorld()
						                        .getCurrentPlayerId()].control) 
					{
				  case 1:
				  	vel[0]/=2f;
				  	break;
				  case 2:
				  	vel[0]/=4f;
				  	break;
				  case 3:
				  	vel[0]=0f;
				  	break;
				  default:
				  	break;
			  }		    	
		}
		// Speed is linear in NewPower: 0 gives minBallSpeed, 750 the midpoint and 1500
		// maxBallSpeed.
		vel[1] = game.iniParams.minBallSpeed 
							+ (game.iniParams.maxBallSpeed - game.iniParams.minBallSpeed)
		    		* NewPower / 1500f;
		vel[2] = 0f;
		// The pins are rebuilt only when game.firstThrow is set; on later throws they keep their
		// places.
		reset(pos, vel, game.firstThrow);
	}	
	
	/**
	 * Arguments are thousandths, as findParams stores them. The ball starts at y -3.5 with
	 * per-step velocity (dx, dy) / 1000. For example, 771, 26, 145 give pos (0.771, -3.5) and old
	 * (0.745, -3.645). The run-up track is computed before the collision track.
	 */
	public void calcAllTracks(int xStart, int dx, int dy ) {

		float pos[] = { (float)xStart / 1000f, -3.5f, game.currentParams.ballRadiusFloat };
		
		float old[] = { (float)(xStart - dx) / 1000f, -3.5f - ((float) dy) / 1000f, game.currentParams.ballRadiusFloat };
		
		CalcMovingTrack((float)(xStart - dx) / 1000f, pos, old);
		CalcCollidingTrack( pos,
		                    old
		                   );
	}

	
	/**
	 * Maps the 0 to 100 direction to ±0.18375 and the 0 to 100 power to 0.07 to 0.145 per step,
	 * then shifts x by the sideways step. For example, xStart 0.745, dir 100 and power 100 give dx
	 * 0.02664, so TrackRecorder.x is 771, dx is 26 and dy is 145. dir 50 throws straight.
	 */
	public void 		findParams(float xStart, float dir, float power)
	{
		dir = (dir-50f) * 1.05f * 0.35f / 100f;
		power = (power * 0.75f + 70f) / 1000f;
		float dx = dir * power;

		xStart += dx;
		TrackRecorder.x = (int)(xStart * 1000f);
		TrackRecorder.dy = (int)(power* 1000f);
		TrackRecorder.dx = (int)(dx * 1000f);
	}
	
	public float findStartX()
	{
		// Undoes the shift by dx that findParams applied, up to truncation to thousandths.
		return (TrackRecorder.x - TrackRecorder.dx) / 1000f;
	}
	
	public float findSpin()
	{
		// Inverts the direction mapping of findParams; 0.367499995 is 1.05 × 0.35 in float. For
		// example, dx 26 and dy 145 give about 98.8 for a direction of 100.
		return 
				100f * (float)TrackRecorder.dx / ((float)TrackRecorder.dy * 0.367499995f ) + 50f;
	}
	
	public float findPower()
	{
		// Gives 0.75 × the power given to findParams, up to truncation; for example, 75 for power
		// 100.
		return TrackRecorder.dy - 70;
	}
	
	
  public float getAIBallSpeed() 
  {
  	 return (float)TrackRecorder.dy / 1000f;
  }

	/**
	 * Acts only for AI throws after setAiMove(true). It jumps the ball to the run-up track's last
	 * position and keeps its last velocity through the matching old position.
	 */
	public void MoveAIBallToCamBorder()
	{
		if ( aiMove )
		{
			if ( game.getGameWorld()
				     .ballRootObj != null )
			{
				PhysicObject ballRootObj = game.getGameWorld()
				                               .ballRootObj;
				ballRootObj.getTranslation();
				ballRootObj.setOldTranslation(movingBall.getLastOldTranslation());
				ballRootObj.setTranslation(movingBall.getLastTranslation());
			}
		}
	}
	
	public int getFirstPin()
	{
		return firstPin;
	}
	
	public int getRemovedNum()
	{
		int num = 0; 
		for ( int i = 0; i < 10; i++ )
		{
			if ( pinRemoved[i] )
			{
				num++;
			}
		}
		return num;
	}
	
	public void resetRemovedPins()
	{
		for ( int i = 0; i < 10; i++ )
		{
			pinRemoved[i] = false;
		}
	}
	
	void removePin(int i) {
		pinRemoved[i] = true;
	}

	// Rotates both velocities into the frame of the collision axis, exchanges the
	// axial components by mass and rotates back; returns the velocity changes.
	private void impulse(PhisicsVerlet.xaoc_vec3_t a,
			PhisicsVerlet.xaoc_vec3_t b,
			PhisicsVerlet.xaoc_vec3_t oldA,
			PhisicsVerlet.xaoc_vec3_t oldB,
			final int ma, final int mb,
			PhisicsVerlet.xaoc_vec3_t deltaA,
			PhisicsVerlet.xaoc_vec3_t deltaB) {
		// Builds a basis whose x axis lies along a→b. alpha and beta are the cosine and sine of
		// the axis heading in x-y, gamma is the negated horizontal share of the axis and sigma its
		// vertical share.
		int l = PhisicsVerlet.xaoc_vec3_distance(b, a);
		int alpha, beta, gamma, sigma;

		if (l != 0) {
			int lprim = GameMath.sqrtFP(GameMath.mul(b.x - a.x, b.x - a.x) + GameMath.mul(b.y - a.y, b.y - a.y));

			if (lprim != 0) {
				alpha = GameMath.div(b.x - a.x, lprim);
				beta = GameMath.div(b.y - a.y, lprim);
				gamma = GameMath.div(-lprim, l);
				sigma = GameMath.div(b.z - a.z, l);
			} else {
				alpha = GameMath.FP_1;
				beta = 0;
				gamma = 0;
				sigma = GameMath.FP_1;
			}
		} else {
			int lcorr = GameMath.sqrtFP(GameMath.mul(a.x - b.x << GameMath.CORRECTION_SHIFT, a.x - b.x << GameMath.CORRECTION_SHIFT)
					+ GameMath.mul(a.y - b.y << GameMath.CORRECTION_SHIFT, a.y - b.y << GameMath.CORRECTION_SHIFT)
					+ GameMath.mul(a.z - b.z << GameMath.CORRECTION_SHIFT, a.z - b.z << GameMath.CORRECTION_SHIFT));
			if (lcorr != 0) {
				int lprim = GameMath.sqrtFP(GameMath.mul(b.x - a.x << GameMath.CORRECTION_SHIFT, b.x - a.x << GameMath.CORRECTION_SHIFT)
						+ GameMath.mul(b.y - a.y << GameMath.CORRECTION_SHIFT, b.y - a.y << GameMath.CORRECTION_SHIFT));
				if (lprim != 0) {
					alpha = GameMath.div(b.x - a.x << GameMath.CORRECTION_SHIFT, lprim);
					beta = GameMath.div(b.y - a.y << GameMath.CORRECTION_SHIFT, lprim);
					gamma = GameMath.div(-lprim, lcorr);
					sigma = GameMath.div(b.z - a.z << GameMath.CORRECTION_SHIFT, lcorr);
				} else {
					alpha = GameMath.FP_1;
					beta = 0;
					gamma = 0;
					sigma = GameMath.FP_1;
				}
			} else {
				alpha = GameMath.FP_1;
				beta = 0;
				gamma = GameMath.FP_1;
				sigma = 0;
			}
		}

		// Verlet velocity is the current position minus the old position.
		PhisicsVerlet.xaoc_vec3_t velA = new PhisicsVerlet.xaoc_vec3_t(a.x - oldA.x, a.y - oldA.y, a.z - oldA.z);
		PhisicsVerlet.xaoc_vec3_t velB = new PhisicsVerlet.xaoc_vec3_t(b.x - oldB.x, b.y - oldB.y, b.z - oldB.z);

		PhisicsVerlet.xaoc_vec3_t za = new PhisicsVerlet.xaoc_vec3_t(
				GameMath.mul(GameMath.mul(velA.x, alpha), gamma) + GameMath.mul(GameMath.mul(velA.y, beta), gamma)
						- GameMath.mul(velA.z, sigma),
				-GameMath.mul(velA.x, beta) + GameMath.mul(velA.y, alpha),
				GameMath.mul(GameMath.mul(velA.x, alpha), sigma) + GameMath.mul(GameMath.mul(velA.y, beta), sigma)
						+ GameMath.mul(velA.z, gamma));
		PhisicsVerlet.xaoc_vec3_t zb = new PhisicsVerlet.xaoc_vec3_t(
				GameMath.mul(GameMath.mul(velB.x, alpha), gamma) + GameMath.mul(GameMath.mul(velB.y, beta), gamma)
						- GameMath.mul(velB.z, sigma),
				-GameMath.mul(velB.x, beta) + GameMath.mul(velB.y, alpha),
				GameMath.mul(GameMath.mul(velB.x, alpha), sigma) + GameMath.mul(GameMath.mul(velB.y, beta), sigma)
						+ GameMath.mul(velB.z, gamma));

		// impulse
		if (ma == mb) {
			int x = za.x;
			za.x = zb.x;
			zb.x = x;
		} else {
			int newA = GameMath.div((GameMath.mul(mb, zb.x) << 1) + GameMath.mul(ma - mb, za.x), ma + mb);
			int newB = GameMath.div((GameMath.mul(ma, za.x) << 1) + GameMath.mul(mb - ma, zb.x), ma + mb);
			za.x = newA;
			zb.x = newB;
		}

		// Rotates back with the transpose of the basis.
		velA.x = GameMath.mul(GameMath.mul(za.x, alpha), gamma) - GameMath.mul(za.y, beta)
				+ GameMath.mul(GameMath.mul(za.z, alpha), sigma);
		velA.y = GameMath.mul(GameMath.mul(za.x, beta), gamma) + GameMath.mul(za.y, alpha)
				+ GameMath.mul(GameMath.mul(za.z, beta), sigma);
		velA.z = -GameMath.mul(za.x, sigma) + GameMath.mul(za.z, gamma);
		velB.x = GameMath.mul(GameMath.mul(zb.x, alpha), gamma) - GameMath.mul(zb.y, beta)
				+ GameMath.mul(GameMath.mul(zb.z, alpha), sigma);
		velB.y = GameMath.mul(GameMath.mul(zb.x, beta), gamma) + GameMath.mul(zb.y, alpha)
				+ GameMath.mul(GameMath.mul(zb.z, beta), sigma);
		velB.z = -GameMath.mul(zb.x, sigma) + GameMath.mul(zb.z, gamma);

		// Returned as changes, because callers subtract them from old positions, and lowering
		// old_x by delta raises the next step's velocity by delta.
		deltaA.x = velA.x - (a.x - oldA.x);
		deltaA.y = velA.y - (a.y - oldA.y);
		deltaA.z = velA.z - (a.z - oldA.z);
		deltaB.x = velB.x - (b.x - oldB.x);
		deltaB.y = velB.y - (b.y - oldB.y);
		deltaB.z = velB.z - (b.z - oldB.z);
		
	}

	// Squared distance between the axes of two pins; the relative positions of the
	// closest points on both axes are returned in closestPoints.x and closestPoints.y.
	private int PinsDistance(PhisicsVerlet.xaoc_particle_system_3d_t pins0,
			PhisicsVerlet.xaoc_particle_system_3d_t pins1,
			PhisicsVerlet.xaoc_vec3_t closestPoints) {
		// Broad-phase rejection. If every endpoint pair is farther apart than the square root of 3
		// r0 * 3 r1 (three radii for equal pins), FP_MAX is returned and closestPoints is left untouched.
		int m = GameMath.mul(3 * pins0.radius[0], 3 * pins1.radius[0]);
		
		if (PhisicsVerlet.xaoc_vec3_square_distance(pins0.x[0], pins1.x[0]) > m
				&& PhisicsVerlet.xaoc_vec3_square_distance(pins0.x[0], pins1.x[1]) > m
				&& PhisicsVerlet.xaoc_vec3_square_distance(pins0.x[1], pins1.x[0]) > m
				&& PhisicsVerlet.xaoc_vec3_square_distance(pins0.x[1], pins1.x[1]) > m) {
			return GameMath.FP_MAX;
		}
		// Each axis is written as centre plus s times its unit direction, with s in [-half, half].
		// a01, b0, b1 and c are the coefficients of the squared distance as a quadratic in s0 and
		// s1.
		PhisicsVerlet.xaoc_vec3_t V1 = new PhisicsVerlet.xaoc_vec3_t((pins0.x[0].x + pins0.x[1].x) >> 1, (pins0.x[0].y + pins0.x[1].y) >> 1, (pins0.x[0].z + pins0.x[1].z) >> 1);
		PhisicsVerlet.xaoc_vec3_t V2 = new PhisicsVerlet.xaoc_vec3_t((pins1.x[0].x + pins1.x[1].x) >> 1, (pins1.x[0].y + pins1.x[1].y) >> 1, (pins1.x[0].z + pins1.x[1].z) >> 1);
		int len0 = PhisicsVerlet.xaoc_vec3_distance(pins0.x[0], pins0.x[1]);
		int len1 = PhisicsVerlet.xaoc_vec3_distance(pins1.x[0], pins1.x[1]);
		PhisicsVerlet.xaoc_vec3_t delta0 = new PhisicsVerlet.xaoc_vec3_t(GameMath.div(pins0.x[1].x - pins0.x[0].x, len0),
				GameMath.div(pins0.x[1].y - pins0.x[0].y, len0), GameMath.div(pins0.x[1].z - pins0.x[0].z, len0));
		PhisicsVerlet.xaoc_vec3_t delta1 = new PhisicsVerlet.xaoc_vec3_t(GameMath.div(pins1.x[1].x - pins1.x[0].x, len1),
				GameMath.div(pins1.x[1].y - pins1.x[0].y, len1), GameMath.div(pins1.x[1].z - pins1.x[0].z, len1));
		int half0 = len0 >> 1;
		int half1 = len1 >> 1;
		PhisicsVerlet.xaoc_vec3_t E1 = new PhisicsVerlet.xaoc_vec3_t(V1.x - V2.x, V1.y - V2.y, V1.z - V2.z);
		int a01 = -PhisicsVerlet.scalarMult(delta0, delta1);
		int b0 = PhisicsVerlet.scalarMult(E1, delta0);
		int b1 = -PhisicsVerlet.scalarMult(E1, delta1);
		int c = GameMath.mul(E1.x, E1.x) + GameMath.mul(E1.y, E1.y) + GameMath.mul(E1.z, E1.z);
		// 1 - cos² of the angle between the axes, which is zero for parallel pins.
		int det = GameMath.FP(1.0f) - GameMath.mul(a01, a01);
		if (det < 0) {
			det = -det;
		}
		int s0;
		int s1;
		int sqrDistance;
		// tmpS0 and tmpS1 are the unclamped minimum scaled by det. The nested tests find which
		// side or corner of the [-half0, half0] × [-half1, half1] region holds the limited
		// minimum, fix one parameter there and clamp the other.
		if (det > 0) {
			int tmpS0 = GameMath.mul(a01, b1) - b0;
			int tmpS1 = GameMath.mul(a01, b0) - b1;
			int extDet0 = GameMath.mul(half0, det);
			int extDet1 = GameMath.mul(half1, det);
			if (tmpS0 >= -extDet0) {
				if (tmpS0 <= extDet0) {
					if (tmpS1 >= -extDet1) {
						// Interior case: both closest points lie within the pins.
						if (tmpS1 <= extDet1) {
							int invDet = GameMath.div(GameMath.FP(1.0f), det);
							s0 = GameMath.mul(tmpS0, invDet);
							s1 = GameMath.mul(tmpS1, invDet);
							sqrDistance = GameMath.mul(s0, s0 + GameMath.mul(a01, s1) + (b0 << 1))
									+ GameMath.mul(s1, GameMath.mul(a01, s0) + s1 + (b1 << 1)) + c;
						} else {
							s1 = half1;
							int tmp = -(GameMath.mul(a01, s1) + b0);
							if (tmp < -half0) {
								s0 = -half0;
								sqrDistance = GameMath.mul(s0, s0 - (tmp << 1)) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
							} else if (tmp <= half0) {
								s0 = tmp;
								sqrDistance = -GameMath.mul(s0, s0) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
							} else {
								s0 = half0;
								sqrDistance = GameMath.mul(s0, s0 - (tmp << 1)) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
							}
						}
					} else {
						s1 = -half1;
						int tmp = -(GameMath.mul(a01, s1) + b0);
						if (tmp < -half0) {
							s0 = -half0;
							sqrDistance = GameMath.mul(s0, s0 - (tmp << 1)) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
						} else if (tmp <= half0) {
							s0 = tmp;
							sqrDistance = -GameMath.mul(s0, s0) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
						} else {
							s0 = half0;
							sqrDistance = GameMath.mul(s0, s0 - (tmp << 1)) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
						}
					}
				} else if (tmpS1 >= -extDet1) {
					if (tmpS1 <= extDet1) {
						s0 = half0;
						int tmp = -(GameMath.mul(a01, s0) + b1);
						if (tmp < -half1) {
							s1 = -half1;
							sqrDistance = GameMath.mul(s1, s1 - (tmp << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
						} else if (tmp <= half1) {
							s1 = tmp;
							sqrDistance = -GameMath.mul(s1, s1) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
						} else {
							s1 = half1;
							sqrDistance = GameMath.mul(s1, s1 - (tmp << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
						}
					} else {
						s1 = half1;
						int tmp = -(GameMath.mul(a01, s1) + b0);
						if (tmp < -half0) {
							s0 = -half0;
							sqrDistance = GameMath.mul(s0, s0 - (tmp << 1)) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
						} else if (tmp <= half0) {
							s0 = tmp;
							sqrDistance = -GameMath.mul(s0, s0) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
						} else {
							s0 = half0;
							int tmp2 = -(GameMath.mul(a01, s0) + b1);
							if (tmp2 < -half1) {
								s1 = -half1;
								sqrDistance = GameMath.mul(s1, s1 - (tmp2 << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
							} else if (tmp2 <= half1) {
								s1 = tmp2;
								sqrDistance = -GameMath.mul(s1, s1) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
							} else {
								s1 = half1;
								sqrDistance = GameMath.mul(s1, s1 - (tmp2 << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
							}
						}
					}
				} else {
					s1 = -half1;
					int tmp = -(GameMath.mul(a01, s1) + b0);
					if (tmp < -half0) {
						s0 = -half0;
						sqrDistance = GameMath.mul(s0, s0 - (tmp << 1)) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
					} else if (tmp <= half0) {
						s0 = tmp;
						sqrDistance = -GameMath.mul(s0, s0) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
					} else {
						s0 = half0;
						int tmp2 = -(GameMath.mul(a01, s0) + b1);
						if (tmp2 > half1) {
							s1 = half1;
							sqrDistance = GameMath.mul(s1, s1 - (tmp2 << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
						} else if (tmp2 >= -half1) {
							s1 = tmp2;
							sqrDistance = -GameMath.mul(s1, s1) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
						} else {
							s1 = -half1;
							sqrDistance = GameMath.mul(s1, s1 - (tmp2 << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
						}
					}
				}
			} else if (tmpS1 >= -extDet1) {
				if (tmpS1 <= extDet1) {
					s0 = -half0;
					int tmp = -(GameMath.mul(a01, s0) + b1);
					if (tmp < -half1) {
						s1 = -half1;
						sqrDistance = GameMath.mul(s1, s1 - (tmp << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
					} else if (tmp <= half1) {
						s1 = tmp;
						sqrDistance = -GameMath.mul(s1, s1) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
					} else {
						s1 = half1;
						sqrDistance = GameMath.mul(s1, s1 - (tmp << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
					}
				} else {
					s1 = half1;
					int tmp = -(GameMath.mul(a01, s1) + b0);
					if (tmp > half0) {
						s0 = half0;
						sqrDistance = GameMath.mul(s0, s0 - (tmp << 1)) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
					} else if (tmp >= -half0) {
						s0 = tmp;
						sqrDistance = -GameMath.mul(s0, s0) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
					} else {
						s0 = -half0;
						int tmp2 = -(GameMath.mul(a01, s0) + b1);
						if (tmp2 < -half1) {
							s1 = -half1;
							sqrDistance = GameMath.mul(s1, s1 - (tmp2 << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
						} else if (tmp2 <= half1) {
							s1 = tmp2;
							sqrDistance = -GameMath.mul(s1, s1) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
						} else {
							s1 = half1;
							sqrDistance = GameMath.mul(s1, s1 - (tmp2 << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
						}
					}
				}
			} else {
				s1 = -half1;
				int tmp = -(GameMath.mul(a01, s1) + b0);
				if (tmp > half0) {
					s0 = half0;
					sqrDistance = GameMath.mul(s0, s0 - (tmp << 1)) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
				} else if (tmp >= -half0) {
					s0 = tmp;
					sqrDistance = -GameMath.mul(s0, s0) + GameMath.mul(s1, s1 + (b1 << 1)) + c;
				} else {
					s0 = -half0;
					int tmp2 = -(GameMath.mul(a01, s0) + b1);
					if (tmp2 < -half1) {
						s1 = -half1;
						sqrDistance = GameMath.mul(s1, s1 - (tmp2 << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
					} else if (tmp2 <= half1) {
						s1 = tmp2;
						sqrDistance = -GameMath.mul(s1, s1) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
					} else {
						s1 = half1;
						sqrDistance = GameMath.mul(s1, s1 - (tmp2 << 1)) + GameMath.mul(s0, s0 + (b0 << 1)) + c;
					}
				}
			}
		} else {
			// parallel axes
			int extent = half0 + half1;
			int sign = a01 > 0 ? GameMath.FP(-1.0f) : GameMath.FP(1.0f);
			int clamped = -b0;
			if (clamped < -extent) {
				clamped = -extent;
			} else if (clamped > extent) {
				clamped = extent;
			}
			// Along parallel axes many pairs are equally close. This picks s1 in proportion to b0
			// and derives s0 from the clamped projection.
			s1 = GameMath.div(GameMath.mul(GameMath.mul(sign, b0), half1), extent);
			s0 = clamped + GameMath.mul(sign, s1);
			sqrDistance = GameMath.mul(clamped, clamped + (b0 << 1)) + c;
		}
		// Turns the parameters into fractions along each pin, from particle 0 (0) to particle 1
		// (FP_1). s = 0 gives FP_1 / 2, and s = half gives FP_1.
		closestPoints.x = GameMath.div(s0 + half0, half0 << 1);
		closestPoints.y = GameMath.div(s1 + half1, half1 << 1);
		// The magnitude is returned, so a negative expansion never reaches callers.
		return  sqrDistance > 0 ? sqrDistance : -sqrDistance;
	}

	/**
	 * Returns where along the pin the ball touches, not a distance. The result is FP_MAX when both
	 * pin particles are farther than 2 × pin radius + ball radius from the ball centre. Otherwise
	 * it is the centre's projection onto the axis as a fraction from particle 0 to particle 1,
	 * divided by 5 and clamped to [0, FP_1]. A projection at particle 1 gives FP_1 / 5.
	 */
	private int pinAndBallDistance(PhisicsVerlet.xaoc_particle_system_3d_t pins0,
			PhisicsVerlet.xaoc_particle_system_3d_t ball) {
		int segmentEndClamp = 0;
		
		int m;
		m = GameMath.mul(2 * pins0.radius[0] + ball.radius[0], 2 * pins0.radius[0] + ball.radius[0]);

		if (PhisicsVerlet.xaoc_vec3_square_distance(pins0.x[0], ball.x[0]) > m && PhisicsVerlet.xaoc_vec3_square_distance(pins0.x[1], ball.x[0]) > m) {
			return GameMath.FP_MAX;
			
		}
		
		PhisicsVerlet.xaoc_vec3_t delta1 = new PhisicsVerlet.xaoc_vec3_t(pins0.x[1].x - pins0.x[0].x, pins0.x[1].y - pins0.x[0].y, pins0.x[1].z - pins0.x[0].z);
		PhisicsVerlet.xaoc_vec3_t toBall = new PhisicsVerlet.xaoc_vec3_t(ball.x[0].x - pins0.x[0].x, ball.x[0].y - pins0.x[0].y, ball.x[0].z - pins0.x[0].z);
		segmentEndClamp = GameMath.div(PhisicsVerlet.scalarMult(delta1, toBall), 
				PhisicsVerlet.scalarMult(delta1, delta1)) / 5;
		
		if (segmentEndClamp < 0) {
			segmentEndClamp = 0;
		}
		if (segmentEndClamp > GameMath.FP_1) {
			segmentEndClamp = GameMath.FP_1;
		}
		
		return segmentEndClamp;
	}
	
	/**
	 * Keeps pin particles inside the lane walls, floor and ceiling, applies floor friction and
	 * restores the pin length. Removed pins are skipped.
	 */
	private void bowlingConstraints(PhisicsVerlet.xaoc_particle_system_3d_t p) {
		
		int i, ia, ib, k = 1, regardedDistance;
		int l, lprim;
		PhisicsVerlet.xaoc_vec3_t V;
		if (!p.remains) {
			return;
		}
		for (int l1 = 0; l1 < k; l1++) {
			for (i = 0; i < p.size; i++) {
				// A particle past a limit is put on it and given half its speed, reversed. For
				// example, speed +40 into the wall becomes -20, because old is set half a step
				// beyond the new position.
				if (p.x[i].y + p.radius[i] > WORLDBORDER) {
					p.old_x[i].y = WORLDBORDER - p.radius[i] + ((p.x[i].y - p.old_x[i].y) >> 1);
					p.x[i].y = WORLDBORDER - p.radius[i];
				}
				if ((p.x[i].y - p.radius[i]) < 0) {
					p.old_x[i].y = p.radius[i] + ((p.x[i].y - p.old_x[i].y) >> 1);
					p.x[i].y = p.radius[i];
				}
				if (p.x[i].z + p.radius[i] > (WORLDBORDER / 3)) {
					p.old_x[i].z = (WORLDBORDER / 3) - p.radius[i] + ((p.x[i].z - p.old_x[i].z) >> 1);
					p.x[i].z = (WORLDBORDER / 3) - p.radius[i];
				}
				if ((p.x[i].z - p.radius[i]) < 0) {
					
					p.old_x[i].z = p.radius[i] + ((p.x[i].z - p.old_x[i].z) >> 1);
					p.x[i].z = p.radius[i];
					
					// friction on the floor for pins
					if ( p.size == 2 )
					{
						int x = (p.x[i].x - p.old_x[i].x) >> 3;
						if ( x == 0 )
						{
							x = p.x[i].x - p.old_x[i].x;
						}
						p.old_x[i].x = p.x[i].x - (p.x[i].x - p.old_x[i].x - x);
								
						int y = (p.x[i].y - p.old_x[i].y) >> 3;
						if ( y == 0 )
						{
							y = p.x[i].y - p.old_x[i].y;
						}
						p.old_x[i].y = p.x[i].y - (p.x[i].y - p.old_x[i].y - y);
					}
				}
			}

			// Pair (0, 1) and then (1, 0) are corrected, each time moving both ends by half the
			// length error. For example, length 1.2 × pinHeight gives lprim 1/6, each end moves
			// V/12, and the length returns to pinHeight in one pass.
			if (p.size > 1) {
				for (i = 0; i < p.size; i++) {
					ia = (i) % p.size;
					ib = (i + 1) % p.size;
					PhisicsVerlet.xaoc_vec3_t a = p.x[ia];
					PhisicsVerlet.xaoc_vec3_t b = p.x[ib];
					V = new PhisicsVerlet.xaoc_vec3_t();
					V.x = b.x - a.x; 
					V.y = b.y - a.y;
					V.z = b.z - a.z;

					regardedDistance = pinHeight;
					l = PhisicsVerlet.scalarMult(V, V);

					if (l != GameMath.mul(regardedDistance, regardedDistance)) {
						l = GameMath.sqrtFP(l);
						lprim = GameMath.div(l - regardedDistance, l);
						a.x += (GameMath.mul(V.x, lprim) >> 1);
						a.y += (GameMath.mul(V.y, lprim) >> 1);
						a.z += (GameMath.mul(V.z, lprim) >> 1);
						b.x -= (GameMath.mul(V.x, lprim) >> 1);
						b.y -= (GameMath.mul(V.y, lprim) >> 1);
						b.z -= (GameMath.mul(V.z, lprim) >> 1);
					}
				}
			}

		}
	}

	/**
	 * Once the ball's centre plus half its radius comes within GUTTER_WIDTH / 2 of either side,
	 * the ball is fixed at y = radius or y = WORLDBORDER - radius with no y velocity or
	 * acceleration, so it runs straight along the gutter. z is limited as for pins.
	 */
	private void ballConstraints(PhisicsVerlet.xaoc_particle_system_3d_t p) {

		if (!p.remains) {
			return;
		}
		
		int i, k = NUM_INTERATIONS;
		
		for (int l = 0; l < k; l++) {
			for (i = 0; i < p.size; i++) {
				if (p.x[i].y + p.radius[i] / 2 > WORLDBORDER - (GUTTER_WIDTH / 2)) {
					p.old_x[i].y = WORLDBORDER - p.radius[i] + GUTTER_GLUE;
					p.x[i].y = p.old_x[i].y;
					p.a[i].y = 0;
				}
				if ((p.x[i].y - p.radius[i] / 2) < GUTTER_WIDTH / 2) {
					p.old_x[i].y = p.radius[i] - GUTTER_GLUE;
					p.x[i].y = p.old_x[i].y;
					p.a[i].y = 0;
				}
				if (p.x[i].z + p.radius[i] > (WORLDBORDER / 3)) {
					
					p.old_x[i].z = (WORLDBORDER / 3) - p.radius[i] + ((p.x[i].z - p.old_x[i].z) >> 1);
					p.x[i].z = (WORLDBORDER / 3) - p.radius[i];
				}
				if ((p.x[i].z - p.radius[i]) < 0) {
					
					p.old_x[i].z = p.radius[i] + ((p.x[i].z - p.old_x[i].z) >> 1);
					p.x[i].z = p.radius[i];
				}
			}
		}
	}

	/**
	 * Returns true when the ball touches the pin after exchanging impulse and pushing them apart.
	 * It returns false for removed bodies, bodies of the wrong particle count, or no contact.
	 */
	private boolean pinBallCollision(PhisicsVerlet.xaoc_particle_system_3d_t pins0,
			PhisicsVerlet.xaoc_particle_system_3d_t ball) {

		if (pins0.remains == false || ball.remains == false) {
			return false;
		}
		if (pins0.size != 2 || ball.size != 1) {
			return false;
		}

		// Find Point of collision.
		int lr = pinAndBallDistance(pins0, ball);
		if ( lr == GameMath.FP_MAX )
		{
			return false;
		}
		PhisicsVerlet.xaoc_vec3_t contact = new PhisicsVerlet.xaoc_vec3_t();
		PhisicsVerlet.xaoc_set_vec3(contact, 
				GameMath.mul(pins0.x[0].x, GameMath.FP_1 - lr) + GameMath.mul(pins0.x[1].x, lr),
				GameMath.mul(pins0.x[0].y, GameMath.FP_1 - lr) + GameMath.mul(pins0.x[1].y, lr),
				GameMath.mul(pins0.x[0].z, GameMath.FP_1 - lr) + GameMath.mul(pins0.x[1].z, lr),
				1
		);
		
		int dist = PhisicsVerlet.xaoc_vec3_distance(contact, ball.x[0]);
		if ( dist > pins0.radius[0] + ball.radius[0] )
		{
			return false;
		}
		PhisicsVerlet.xaoc_vec3_t contactOld = new PhisicsVerlet.xaoc_vec3_t();
		PhisicsVerlet.xaoc_set_vec3(contactOld, 
				GameMath.mul(pins0.old_x[0].x, GameMath.FP_1 - lr) + GameMath.mul(pins0.old_x[1].x, lr),
				GameMath.mul(pins0.old_x[0].y, GameMath.FP_1 - lr) + GameMath.mul(pins0.old_x[1].y, lr),
				GameMath.mul(pins0.old_x[0].z, GameMath.FP_1 - lr) + GameMath.mul(pins0.old_x[1].z, lr),
				1
		);

		PhisicsVerlet.xaoc_vec3_t zi = new PhisicsVerlet.xaoc_vec3_t();
		PhisicsVerlet.xaoc_vec3_t zj = new PhisicsVerlet.xaoc_vec3_t();

		// The pin acts with the sum of its two particle masses.
		impulse(contact, ball.x[0], contactOld,
				ball.old_x[0], pins0.m[0] + pins0.m[1], ball.m[0], zi, zj);

		// The pin's change is split between its particles by the contact fraction: lr 0 puts it
		// all on particle 0, and FP_1 all on particle 1.
		pins0.old_x[0].x -= GameMath.mul(GameMath.FP_1 - lr, zi.x);
		pins0.old_x[0].y -= GameMath.mul(GameMath.FP_1 - lr, zi.y);
		pins0.old_x[0].z -= GameMath.mul(GameMath.FP_1 - lr, zi.z);
		pins0.old_x[1].x -= GameMath.mul(lr, zi.x);
		pins0.old_x[1].y -= GameMath.mul(lr, zi.y);
		pins0.old_x[1].z -= GameMath.mul(lr, zi.z);
		ball.old_x[0].x -= zj.x;
		ball.old_x[0].y -= zj.y;
		ball.old_x[0].z -= zj.z;

		if (dist <= pins0.radius[0] + ball.radius[0]) {
			PhisicsVerlet.xaoc_vec3_t normal = new PhisicsVerlet.xaoc_vec3_t();
			PhisicsVerlet.xaoc_vec3_t corr = new PhisicsVerlet.xaoc_vec3_t();
			normal.x = ball.x[0].x - contact.x;
			normal.y = ball.x[0].y - contact.y;
			normal.z = ball.x[0].z - contact.z;
			int delta = 0;
			int mp = GameMath.div(GameMath.FP(1f), pins0.m[0] + pins0.m[1]);
			int mb = GameMath.div(GameMath.FP(1f), ball.m[0]);
			if (dist > 0) {
				delta = GameMath.div(dist - (pinRadius + ballRadius), GameMath.mul(dist, mp + mb));
			} else {
				
				dist = GameMath.sqrtFP(GameMath.mul(normal.x << GameMath.CORRECTION_SHIFT, normal.x << GameMath.CORRECTION_SHIFT)
						+ GameMath.mul(normal.y << GameMath.CORRECTION_SHIFT, normal.y << GameMath.CORRECTION_SHIFT)
						+ GameMath.mul(normal.z << GameMath.CORRECTION_SHIFT, normal.z << GameMath.CORRECTION_SHIFT));
				GameMath.div(dist - ((pinRadius + ballRadius) << GameMath.CORRECTION_SHIFT),
							GameMath.mul(dist, mp + mb)
				);
			}

			corr.x = GameMath.mul(mp, GameMath.mul(normal.x, delta)) >> 1;
			corr.y = GameMath.mul(mp, GameMath.mul(normal.y, delta)) >> 1;
			corr.z = GameMath.mul(mp, GameMath.mul(normal.z, delta)) >> 1;
			// A compound assignment with a float product truncates back to int. Only a tenth of
			// each correction moves the pin particles and the ball.
			pins0.x[0].x += 0.1f * GameMath.mul(corr.x, GameMath.FP_1 - lr);
			pins0.x[1].x += 0.1f * GameMath.mul(corr.x, lr);
			pins0.x[0].y += 0.1f * GameMath.mul(corr.y, GameMath.FP_1 - lr);
			pins0.x[1].y += 0.1f * GameMath.mul(corr.y, lr);
			pins0.x[0].z += 0.1f * GameMath.mul(corr.z, GameMath.FP_1 - lr);
			pins0.x[1].z += 0.1f * GameMath.mul(corr.z, lr);

			corr.x = GameMath.mul(mb, GameMath.mul(normal.x, delta) >> 1);
			corr.y = GameMath.mul(mb, GameMath.mul(normal.y, delta) >> 1);
			corr.z = GameMath.mul(mb, GameMath.mul(normal.z, delta) >> 1);
			ball.x[0].x -= 0.1f * (corr.x);
			ball.x[0].y -= 0.1f * (corr.y);
			ball.x[0].z -= 0.1f * (corr.z);
		}
		return true;
	}

	/**
	 * Applies an impulse and a push-apart between two pins whose axes come within twice the pin
	 * radius. A standing pin hit too weakly keeps still.
	 */
	private void pinsCollision(PhisicsVerlet.xaoc_particle_system_3d_t pins0, PhisicsVerlet.xaoc_particle_system_3d_t pins1) {
		int noStandState0 = 0;
		int noStandState1 = 0;
		
		if (pins0.remains == false || pins1.remains == false) {
			return;
		}
		
		PhisicsVerlet.xaoc_vec3_t collisionPoint = new PhisicsVerlet.xaoc_vec3_t();
		if (PinsDistance(pins0, pins1, collisionPoint) == GameMath.FP_MAX) {
			return;
		}
		int pos0 = collisionPoint.x;
		int pos1 = collisionPoint.y;

		PhisicsVerlet.xaoc_vec3_t point0 = new PhisicsVerlet.xaoc_vec3_t();
		PhisicsVerlet.xaoc_set_vec3(point0,
				GameMath.mul(pins0.x[0].x, GameMath.FP_1 - pos0) + GameMath.mul(pins0.x[1].x, pos0),
				GameMath.mul(pins0.x[0].y, GameMath.FP_1 - pos0) + GameMath.mul(pins0.x[1].y, pos0),
				GameMath.mul(pins0.x[0].z, GameMath.FP_1 - pos0) + GameMath.mul(pins0.x[1].z, pos0), 1);
		PhisicsVerlet.xaoc_vec3_t point1 = new PhisicsVerlet.xaoc_vec3_t();
		PhisicsVerlet.xaoc_set_vec3(point1,
				GameMath.mul(pins1.x[0].x, GameMath.FP_1 - pos1) + GameMath.mul(pins1.x[1].x, pos1),
				GameMath.mul(pins1.x[0].y, GameMath.FP_1 - pos1) + GameMath.mul(pins1.x[1].y, pos1),
				GameMath.mul(pins1.x[0].z, GameMath.FP_1 - pos1) + GameMath.mul(pins1.x[1].z, pos1), 1);

		int dist = PhisicsVerlet.xaoc_vec3_distance(point1, point0);
		if (dist > pins0.radius[0] + pins1.radius[0]) {
			return;
		}

		PhisicsVerlet.xaoc_vec3_t point0_old = new PhisicsVerlet.xaoc_vec3_t();
		PhisicsVerlet.xaoc_set_vec3(point0_old,
				GameMath.mul(pins0.old_x[0].x, GameMath.FP_1 - pos0) + GameMath.mul(pins0.old_x[1].x, pos0),
				GameMath.mul(pins0.old_x[0].y, GameMath.FP_1 - pos0) + GameMath.mul(pins0.old_x[1].y, pos0),
				GameMath.mul(pins0.old_x[0].z, GameMath.FP_1 - pos0) + GameMath.mul(pins0.old_x[1].z, pos0), 1);
		PhisicsVerlet.xaoc_vec3_t point1_old = new PhisicsVerlet.xaoc_vec3_t();
		PhisicsVerlet.xaoc_set_vec3(point1_old,
				GameMath.mul(pins1.old_x[0].x, GameMath.FP_1 - pos1) + GameMath.mul(pins1.old_x[1].x, pos1),
				GameMath.mul(pins1.old_x[0].y, GameMath.FP_1 - pos1) + GameMath.mul(pins1.old_x[1].y, pos1),
				GameMath.mul(pins1.old_x[0].z, GameMath.FP_1 - pos1) + GameMath.mul(pins1.old_x[1].z, pos1), 1);

		PhisicsVerlet.xaoc_vec3_t zi = new PhisicsVerlet.xaoc_vec3_t();
		PhisicsVerlet.xaoc_vec3_t zj = new PhisicsVerlet.xaoc_vec3_t();
		impulse(point0, point1, point0_old, point1_old,
				pins0.m[0] + pins0.m[1], pins1.m[0] + pins1.m[1], zi, zj);

		// a standing pin hit too weakly does not move; the whole impulse goes to the other one
		if (checkStanding(pins0)) {
			// Only the first standing pin is checked: if pins0 stands, the state of pins1 is not
			// examined.
			if (PhisicsVerlet.xaoc_vec3_square_length(zi) < THRESHOLD_OF_FALLING_2) {
				zj.x -= zi.x;
				zi.x = 0;
				zj.y -= zi.y;
				zi.y = 0;
				zj.z -= zi.z;
				zi.z = 0;
				// State 1 marks the pin that kept still, so the position push below skips it.
				// State 2 acts only as "not 1".
				noStandState0 = 1;
			} else {
				noStandState1 = 2;
			}
		} else if (checkStanding(pins1)) {
			if (PhisicsVerlet.xaoc_vec3_square_length(zj) < THRESHOLD_OF_FALLING_2) {
				zi.x -= zj.x;
				zj.x = 0;
				zi.y -= zj.y;
				zj.y = 0;
				zi.z -= zj.z;
				zj.z = 0;
				noStandState1 = 1;
			} else {
				noStandState0 = 2;
			}
		}

		pins0.old_x[0].x -= GameMath.mul(GameMath.FP_1 - pos0, zi.x);
		pins0.old_x[0].y -= GameMath.mul(GameMath.FP_1 - pos0, zi.y);
		pins0.old_x[0].z -= GameMath.mul(GameMath.FP_1 - pos0, zi.z);
		pins0.old_x[1].x -= GameMath.mul(pos0, zi.x);
		pins0.old_x[1].y -= GameMath.mul(pos0, zi.y);
		pins0.old_x[1].z -= GameMath.mul(pos0, zi.z);
		pins1.old_x[0].x -= GameMath.mul(GameMath.FP_1 - pos1, zj.x);
		pins1.old_x[0].y -= GameMath.mul(GameMath.FP_1 - pos1, zj.y);
		pins1.old_x[0].z -= GameMath.mul(GameMath.FP_1 - pos1, zj.z);
		pins1.old_x[1].x -= GameMath.mul(pos1, zj.x);
		pins1.old_x[1].y -= GameMath.mul(pos1, zj.y);
		pins1.old_x[1].z -= GameMath.mul(pos1, zj.z);

		if (dist <= pins0.radius[0] + pins1.radius[0]) {
			PhisicsVerlet.xaoc_vec3_t normal = new PhisicsVerlet.xaoc_vec3_t();
			PhisicsVerlet.xaoc_vec3_t corr = new PhisicsVerlet.xaoc_vec3_t();
			normal.x = point1.x - point0.x;
			normal.y = point1.y - point0.y;
			normal.z = point1.z - point0.z;
			int delta;
			// delta is negative on overlap. For example, dist = 0.8 × 2r gives -0.25, so corr is
			// -normal / 8 and each pin moves away from the other. Particle 0 takes a tenth of its
			// share and particle 1 the full share.
			if (dist > 0) {
				delta = GameMath.div(dist - (pinRadius << 1), dist);
			} else {
				int corrected = GameMath.sqrtFP(GameMath.mul(normal.x << GameMath.CORRECTION_SHIFT, normal.x << GameMath.CORRECTION_SHIFT)
						+ GameMath.mul(normal.y << GameMath.CORRECTION_SHIFT, normal.y << GameMath.CORRECTION_SHIFT)
						+ GameMath.mul(normal.z << GameMath.CORRECTION_SHIFT, normal.z << GameMath.CORRECTION_SHIFT));
				delta = GameMath.div(corrected - (pinRadius << 1 << GameMath.CORRECTION_SHIFT), corrected);
			}
			corr.x = GameMath.mul(normal.x, delta) >> 1;
			corr.y = GameMath.mul(normal.y, delta) >> 1;
			corr.z = GameMath.mul(normal.z, delta) >> 1;

			if ( noStandState0 != 1 )
			{
				pins0.x[0].x += 0.1f * GameMath.mul(corr.x, GameMath.FP_1 - pos0);
				pins0.x[1].x += GameMath.mul(corr.x, pos0);
				pins0.x[0].y += 0.1f * GameMath.mul(corr.y, GameMath.FP_1 - pos0);
				pins0.x[1].y += GameMath.mul(corr.y, pos0);
				pins0.x[0].z += 0.1f * GameMath.mul(corr.z, GameMath.FP_1 - pos0);
				pins0.x[1].z += GameMath.mul(corr.z, pos0);
			}
			if ( noStandState1 != 1 )
			{
				pins1.x[0].x -= 0.1f * GameMath.mul(corr.x, GameMath.FP_1 - pos1);
				pins1.x[1].x -= GameMath.mul(corr.x, pos1);
				pins1.x[0].y -= 0.1f * GameMath.mul(corr.y, GameMath.FP_1 - pos1);
				pins1.x[1].y -= GameMath.mul(corr.y, pos1);
				pins1.x[0].z -= 0.1f * GameMath.mul(corr.z, GameMath.FP_1 - pos1);
				pins1.x[1].z -= GameMath.mul(corr.z, pos1);
			}
		}
	}

	/**
	 * Takes a body out of play once every particle has x at or below -radius - 20480. The
	 * comparison promotes the int coordinate to float.
	 */
	private void checkRemaining(PhisicsVerlet.xaoc_particle_system_3d_t p) {
		if (!p.remains) {
			return;
		}
		boolean near = true;
		for (int k = 0; k < p.size; k++) {
			if (p.x[k].x > -p.radius[k] - 20480.0f) {
				near = false;
				break;
			}
		}
		if ( near )
		{
			p.remains = false;
		}
	}
	
	private void checkIsDown(PhisicsVerlet.xaoc_particle_system_3d_t p) {
		
		if (!p.remains) {
			return;
		}
		for (int k = 0; k < p.size; k++) {
			if (p.x[k].z > p.radius[k]) {
				return;
			}
		}
		p.remains = false;
	}	

	/**
	 * Sets z acceleration to GRAVITY on the ball and on both particles of every pin before each
	 * step.
	 */
	private void bowlingApplyGravity()
	{
		ball.a[0].z = GRAVITY;
		for ( int i = 0; i < 10; i++ )	
		{
			if ( checkStanding(i) == true )
			{
				pins[i].a[0].z = GRAVITY;
				pins[i].a[1].z = GRAVITY;
			}
			else
			{
				pins[i].a[0].z = GRAVITY;
				pins[i].a[1].z = GRAVITY;
			}	
		}
	}

	/**
	 * The order matters. Integration uses the accelerations set just before; the horizontal pin
	 * accelerations are then zeroed so only gravity acts; collisions run on the integrated
	 * positions; and the constraints run last, so the state left for the next step satisfies
	 * walls, floor and pin length.
	 */
	public void singleUpdate( float tick ) {

		bowlingApplyGravity();
		
		PhisicsVerlet.xaoc_verlet_3d(ball, (int) tick);
		
		for ( int i = 0; i < 10; i++ )	
		{
			PhisicsVerlet.xaoc_verlet_3d(pins[i], (int) tick);
		}
		
		// pins are accelerated only vertically
		for ( int i = 0; i < 10; i++ )	
		{
			pins[i].a[1].y = 0;
			pins[i].a[1].x = 0;
			pins[i].a[0].y = 0;
			pins[i].a[0].x = 0;
		}

		
		checkRemaining(ball);
		for ( int i = 0; i < 10; i++ )	
		{
			checkRemaining(pins[i]);
		}

		for ( int i = 0; i < 10; i++ )	
		{
			// Records the lowest-index pin the ball touches on the first step with any contact.
			if(pinBallCollision(pins[i], ball) == true && firstPin == -1 && pins[i].remains){
				firstPin = i;
			}
		}


		for ( int i = 0; i < 10; i++ )	
		{
			// Visits each unordered pair of pins once.
			for ( int j = i; j < 10; j++ )	
			{
				if ( i != j )
				{
					pinsCollision(pins[i], pins[j]);
				}
			}
		}
		
		ballConstraints(ball);			
		
		for ( int i = 0; i < 10; i++ )	
		{
			bowlingConstraints(pins[i]);
		}
	}

	private boolean checkStanding(int i) {
		
		return checkStanding(pins[i]);
	}

	/**
	 * A pin stands only while it is in play and its two particles share exactly the same x and y.
	 * Any sideways offset between its ends counts as fallen.
	 */
	private boolean checkStanding(PhisicsVerlet.xaoc_particle_system_3d_t p) {
		
		if ( (p.size == 2) && (p.remains == true) )
		{
			if ( p.x[0].x == p.x[1].x )
			{	
				if ( p.x[0].y == p.x[1].y )
				{
					return true;
				}
			}
		}
		
		return false;
		
	}
	
	private float checkBallX( float ballXStart )
	{
		if ( ballInGutter == false )
		{
			if ( (ballXStart < 0.22f) || (ballXStart > 1.27f) )
			{	
				ballInGutter = true;
			}
		}
		if ( ballInGutter == true )
		{
			if ( ballXStart < 0.745f )
			{
				ballXStart = 0.11f;
			}
			else
			{
				ballXStart = 1.38f;
			}
		}
		return ballXStart;
	}
	
	/**
	 * Expects game.precisionSequence in 0 to 4. Returns the first pin of that order that is not
	 * removed, or 0 when all are removed.
	 */
	public int getRandomTarget()
	{
		byte s[] = null;
		switch( game.precisionSequence )
  	{
  		case 0:
  		{
  			s = sequence1;	
  			break;
  		}
  		case 1:
  		{
  			s = sequence2;	
  			break;
  		}
  		case 2:
  		{
  			s = sequence3;	
  			break;
  		}
  		case 3:
  		{
  			s = sequence4;	
  			break;
  		}
  		case 4:
  		{
  			s = sequence5;	
  			break;
  		}
  	}
		
		for ( int k = 0; k < 10; k++ )
		{
			if ( pinRemoved[s[k]] == false  )
			{
				return s[k];
			}
		}
		return 0;
	}
	
	public void setAiMove( boolean aiMove_ )
	{
		aiMove = aiMove_;
	}
	
	public boolean isFinished()
	{
		return collidingBall.isFinished();
	}

	public boolean isFinishedVisualization()
	{
		return !collidingBall.isNextMove();
	}
	
	/**
	 * Drives every track to its last move in one call and applies the final positions.
	 */
	public void finishVisualization()
	{
		if ( isFinishedVisualization() == false )
		{
				setPrecalcTranslationToObjects(1, true);
		}
	}
}
