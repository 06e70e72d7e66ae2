package userapp;

import vallevel.Debug;

/**
 * Records up to 300 positions for one ball or pin. A row that is the shared ZERO array means
 * absent. float[].equals compares identity, so a row that merely holds zeros still counts as
 * present.
 */
class TrackRecorder
{
	private static final float    GUTTER_DEPTH = 0.02f; // the gutterball "depth"
	public static int x;
	public static int dx;
	public static int dy;
	private int result = 0;
	/**
	 * Static, so one limit applies to every recorder; 0 or less means no limit.
	 */
	public static int iterLimit;
	private boolean finished = false;
	
	private int totalTime;
	
	private static final float    EPS = 0.01f;


	private int              currentMove;
	private int              currentIter;
	private int              numMoves;
	private float[][] moves = new float[300][4];
	private float[] startCoord = new float[4];
	private float[] oldCoord = new float[4];
	
	public static final float[] ZERO = new float[] {0,0,0,0};


	public void debug( boolean on)
	{
	}
	
	/**
	 * Takes the start x position, startTranslations and startOldTranslations,
	 * calculates and saves in the matrix "moves" the movement trace of ball in 
	 * case of there's no collision
	 */
	public void calcMovingTrack (final float startX, final float[] startTranslations, final float[] startOldTranslations)
	{
		float dx, dcoord[] = new float[4];

		final float endY = -3.5f;
		final float startY = -17.2f;
		// dcoord = the delta between ball coordinates
		dcoord[0] = startTranslations[0] - startOldTranslations[0];
		dcoord[1] = startTranslations[1] - startOldTranslations[1];
		dcoord[2] = startTranslations[2] - startOldTranslations[2];

		startCoord[0] = startTranslations[0];
		startCoord[1] = startTranslations[1];
		startCoord[2] = startTranslations[2];
		
		oldCoord[0] = startOldTranslations[0];
		oldCoord[1] = startOldTranslations[1];
		oldCoord[2] = startOldTranslations[2];

		// Step count rounded up over the 13.7 units from startY to endY. A y step of 0.5 gives
		// (int)(27.4 + 0.99) = 28. The y delta must be positive, or the loop below never reaches
		// endY.
		numMoves = (int) ((endY - startY) / dcoord[1] + 0.99f);
		currentMove = 0;
		
		int arrayPos = 0;

		moves[0][0] = startX;
		moves[0][1] = startY;
		moves[0][2] = startTranslations[2];

		currentIter = 1;

		while (moves[arrayPos][1] < endY)
		{
			arrayPos++;
			
			// Update "y"
			moves[arrayPos][1] = moves[arrayPos - 1][1] + dcoord[1];
			
			// Distance left up to endY
			float remainingY = endY - moves[arrayPos][1];
			
			// dx - "x" displacement over the remaining distance
			dx = remainingY * dcoord[0] / dcoord[1];

			//============================
			// Part of the way covered: 0 at startY, 1.0 at endY
			float covered = 1.0f - remainingY / (endY - startY);
			
			// 0 at startY and 1 at endY; at y = -10.35 it is 0.5.
			if (covered > 1.0f)
			{
				covered = 1.0f;
			}
			
			// dx1 - "x" blended from the start position to the thrown direction
			float dx1 = moves[0][0] * (1.0f - covered) + covered * (startTranslations[0] - dx / 2.0f);
			moves[arrayPos][0] = dx1;
			//============================

			// Limit "x" due to track limits
			moves[arrayPos][0] = keepOnTrack(moves[arrayPos][0], true);
			// Set "z" position 0.02f (gutterball's depth) lower in case it's in the gutter
			moves[arrayPos][2] =
				startTranslations[2] - (isInGutter(moves[arrayPos][0], true) ? GUTTER_DEPTH : 0);

			// Ends equal to the number of rows filled, which bounds getTranslation and nextMove.
			currentIter++;
		}

	}

	/**
	 * Fixed gutters centre the lane at 0.745 with an inner half-width of 0.525, so any x outside
	 * 0.22..1.27 is in the gutter.
	 */
	public static boolean isInGutter(float x, boolean fixedGutters)
	{
		float shift = fixedGutters ? 0.745f : 0.0f ;
		float realHalf = 0.745f;
		float gutterWidth = 0.22f;
		
		return (x > shift + (realHalf - gutterWidth)) || (x < shift - (realHalf - gutterWidth));
	}

	public static float halfOfTrack(boolean fixedGutters)
	{
		float gutter = fixedGutters ? 0.22f : 0.32999998f;
		
		return 0.745f - gutter;
		
	}

	/**
	 * Clamps x to shift ± halfOfTrack; with fixed gutters that range is 0.22..1.27.
	 */
	public static float keepOnTrack(float x, boolean fixedGutters)
	{
        // Limit "x" due to track limits
        float xCorrected = x;

        float shift = fixedGutters ? 0.745f : 0.0f ;

        if (-x > halfOfTrack(fixedGutters) - shift)
        {
            xCorrected = shift - halfOfTrack(fixedGutters);
        }

        if (x > halfOfTrack(fixedGutters) + shift)
        {
            xCorrected = shift + halfOfTrack(fixedGutters);
        }

    	return xCorrected;
	}

	/**
	 * Prepares the colliding track from startTranslation and startOldTranslation;
	 * the track is then recorded step by step by calcCollidingTrackIter.
	 */
	public void calcCollidingTrack (final Physics physics, final TrackRecorder pinRec[][], float[] startTranslation, float[] startOldTranslation)
	{
		// Set "z" position 0.02f (gutterball's depth)lower in case it's in the gutter
		if (isInGutter(startTranslation[0], true))
		{
			// These are the caller's own arrays, so the caller sees the lowered z.
			startTranslation[2] -= GUTTER_DEPTH; 
			startOldTranslation[2] -= GUTTER_DEPTH;
		}

		startCoord[0] = startTranslation[0];
		startCoord[1] = startTranslation[1];
		startCoord[2] = startTranslation[2];
		
		oldCoord[0] = startOldTranslation[0];
		oldCoord[1] = startOldTranslation[1];
		oldCoord[2] = startOldTranslation[2];

		// Sets currentIter to 0, so the next calcCollidingTrackIter call runs its first-iteration
		// setup.
		playBack();

		totalTime = 0;
		finished = false;
	}

	public void calcCollidingTrackIter(final Physics physics, final TrackRecorder pinRec[][], boolean recordingOn)
	{
		if(currentIter >= 300 || (currentIter >= iterLimit && iterLimit > 0) || finished)
			return;
		final int startTime = (int)System.currentTimeMillis();

		// finished is set before recording, so this call still records its row and is the last
		// one. result restarts at 0 so this step's count is fresh.
		if (recordingOn || currentIter + 1 == 300 || (currentIter + 1 == iterLimit && iterLimit > 0))
		{
			result = 0;
			finished = true;
		}
		int i = currentIter;
		
		int j;
		
		// For first iteration only
		if (currentIter == 0)
		{
			// rewind the pin recorders
			for (j = 0; j < 10; j++)
			{
				pinRec[j][0].playBack();
				pinRec[j][1].playBack();
			}
			
			// Restores both current and old ball positions, so physics resumes with the prepared
			// start speed.
			physics.setBallTranslation(startCoord, false);
			physics.setBallTranslation(oldCoord, true);
		}

		// Save new and old coords of the ball
		if (physics.ball.remains)
		{
			// Swaps the shared ZERO row for a fresh array before writing. Writing into ZERO would
			// turn every absent row into a position.
			if (moves[i].equals(ZERO))
			{
				moves[i] = new float[4]; 
			}
			
			// Recorded x is physics y, and recorded y is the negated physics x.
			moves[i][0] = GameMath.get_float(physics.ball.x[0].y);
			moves[i][1] = GameMath.get_float(-physics.ball.x[0].x);
			moves[i][2] = GameMath.get_float(physics.ball.x[0].z);
		}
		else
		{
			// If the details (ball or pin) are not remain they will be shifted outside
			// the screen region and will not visible. 

			if (!moves[i].equals(ZERO))
			{
				// free the related matrix row
				moves[i] = null;
				moves[i] = ZERO;
			}
			
		}	
		
		// Save new and old coords of each pin
		for (j = 0; j < 10; j++)
		{
			if (physics.pins[j].remains)
			{
				if (pinRec[j][0].moves[i].equals(ZERO))
				{
					pinRec[j][0].moves[i] = new float[4]; 
				}
				if (pinRec[j][1].moves[i].equals(ZERO))
				{
					pinRec[j][1].moves[i] = new float[4]; 
				}
				pinRec[j][0].moves[i][0] = GameMath.get_float(physics.pins[j].x[0].y);
				pinRec[j][0].moves[i][1] = GameMath.get_float(-physics.pins[j].x[0].x);
				pinRec[j][0].moves[i][2] = GameMath.get_float(physics.pins[j].x[0].z);

				pinRec[j][1].moves[i][0] = GameMath.get_float(physics.pins[j].x[1].y);
				pinRec[j][1].moves[i][1] = GameMath.get_float(-physics.pins[j].x[1].x);
				pinRec[j][1].moves[i][2] = GameMath.get_float(physics.pins[j].x[1].z);

				if (recordingOn)
				{
					Debug.TRACE("boom!! " + currentIter);
					// Save the radius instead of "z"
					pinRec[j][0].moves[i][2] = GameMath.get_float(physics.pins[j].radius[0]);
					pinRec[j][1].moves[i][2] = GameMath.get_float(physics.pins[j].radius[1]);
				}
				
			}
			else
			{
				// If the details (ball or pin) are not remain they will be shifted outside
				// the screen region and will not visible. 
				
				if (!pinRec[j][0].moves[i].equals(ZERO)
					||
					!pinRec[j][1].moves[i].equals(ZERO))
				{
					// free the related matrix row
					pinRec[j][0].moves[i] = null;
					pinRec[j][1].moves[i] = null;
					pinRec[j][0].moves[i] = ZERO;
					pinRec[j][1].moves[i] = ZERO;
				}
			
			}

			// checkStanding reads row currentIter, which equals i here because the counters
			// advance just below.
			if (recordingOn && (!checkStanding(pinRec[j][0], pinRec[j][1], false) || !physics.pins[j].remains))
			{
				result++;
			}

			pinRec[j][0].currentIter++;
			pinRec[j][1].currentIter++;
		}
		
		currentIter++;
		// The step runs after recording, so row i holds the state before this step.
		physics.singleUpdate(41.0f);
		final int endTime = (int)System.currentTimeMillis();
		totalTime += endTime - startTime;
	}


    /**
     * Shifts the ball sideways by the given step.
     * 
     *  @param nx move step (or increment)
     * 
     */
	private void move (final float nx, final Physics physics)
	{
		if (physics.ball.remains)
		{
			float translation[] = new float[4];

			translation[0] = GameMath.get_float(physics.ball.old_x[0].y) + nx;
			translation[1] = GameMath.get_float(-physics.ball.old_x[0].x);
			translation[2] = GameMath.get_float(physics.ball.old_x[0].z);
			
			physics.setBallTranslation (translation, true);

		}
	}
    /**
     * Moves the ball to the right.
     */
	public void moveRight (final Physics physics)
	{
		move (-0.005f, physics);
	}
    /**
     * Moves the ball to the left.
     */
	public void moveLeft (final Physics physics)
	{
		move (0.005f, physics);
	}

	/**
     * Returns the recorded translation on the "indx" moving step,
     * or the last recorded one.
     * 
     *  @param indx index of the current step
     * 
	 */
	public float[] getTranslation(int indx)
	{
		// Any later index returns the last recorded row. At least one row must be recorded.
		if (indx < currentIter - 1)
		{
			return moves[indx];
		}
		
		return moves[currentIter - 1];
	}
	
	/**
	 * Needs numMoves of at least 1; getLastOldTranslation needs at least 2.
	 */
	public float[] getLastTranslation()
	{
		currentMove = numMoves;
		
		return moves[numMoves - 1];
	}

	public float[] getLastOldTranslation()
	{
		return moves[numMoves - 2];
	}
	
	public float getSpin(float sp)
	{
		if (currentMove >= 2)
		{
			// Second difference of x over three rows: x of 0.10, 0.12 and 0.15 gives 0.01. Before
			// move 2, sp is returned unchanged.
			sp = moves[currentMove][0] + moves[currentMove - 2][0] - 2 * moves[currentMove - 1][0];
		}

		return sp;
	}

	public float[] getNextTranslation(float[] res)
	{
		res[0] = moves[currentMove][0];
		res[1] = moves[currentMove][1];
		res[2] = moves[currentMove][2];
		nextMove();
		return res;
	}

	public void fillStartTranslation(float[] d)
	{
		d[0] = startCoord[0];
		d[1] = startCoord[1];
		d[2] = startCoord[2];
	}

	public void fillStartOldTranslation(float[] d)
	{
		d[0] = oldCoord[0];
		d[1] = oldCoord[1];
		d[2] = oldCoord[2];
	}

	
    /**
     * Checks whether the pin recorded by the two recorders is standing
     * at the current move or iteration.
     * 
     */
	 public static boolean checkStanding(final TrackRecorder old_tr, final TrackRecorder new_tr, boolean useCurrentMove)
	{
		// Movement is compared at row row, but presence is checked at each recorder's
		// currentMove.
		final int row = useCurrentMove ? old_tr.getCurrentMove() : old_tr.getCurrentIter();

			// IF the absolute value of "x" and "y" of the pin doesn't change 
			// THEN the pin is not moving
			if ((Math.abs(old_tr.moves[row][0] - new_tr.moves[row][0]) < EPS)
				&& (Math.abs(old_tr.moves[row][1] - new_tr.moves[row][1]) < EPS))
			{
				// let's check if the pin is really present
				if (old_tr.remains()
					&&
					new_tr.remains()
					)
				{
						return true;
				}
			}
		
		return false;
	}



    /**
     * Returns to the "0" step
     * 
     */

	public void playBack()
	{
		currentMove = currentIter = 0;
	}


	public boolean remains()
	{
		return !moves[currentMove].equals(ZERO);
	}


	public int getCurrentMove()
	{
		return currentMove;
	}
	
	public void setCurrentMove(int currentMove)
	{
		this.currentMove = currentMove;
	}


	public void nextMove()
	{
		if (isNextMove())
		{
			currentMove++;
		}
	}

	public boolean isNextMove()
	{
		return ((currentMove < currentIter-1) && (currentMove < 300));
	}


	public float GetSpeed()
	{
		// The gutter adjustment lowers both z values equally, so it does not change this
		// difference.
		return startCoord[2] - oldCoord[2];
	}

	public int getTotalTime()
	{
	    return totalTime;
	}

	public int getCurrentIter()
	{
	    return currentIter;
	}
	
	public boolean isFinished()
	{
		return finished;
	}
	
	public boolean isStrike()
	{
		return result == 10;
	} 
}
