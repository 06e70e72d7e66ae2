/*
 * Holds up to 300 positions of a shot path and plays them back. simulate fills the buffer by
 * stepping from a start and end point. begin followed by repeated recordFrame calls instead steps
 * a CarState: the chassis contact goes into this object, and each wheel's two contacts go into the
 * paired trajectories passed in. currentPosition, hasPosition and predictX then read the buffer
 * through currentIndex. Empty slots hold the shared zeroVector, and the static frameLimit caps
 * recording for every instance.
 */
package unnamed;

public final class ShotTrajectory
{
	public boolean recording;
	public static int totalRecords;
	public static int recordCount;
	public static int maxRecords;

	/**
	 * Wall-clock milliseconds spent inside recordFrame since the last begin.
	 */
	private int elapsedMillis;
	public int currentIndex;
	/**
	 * Wheels in the latest simulation frame whose two contacts did not coincide; isDone compares
	 * it with 10.
	 */
	private int collisionHits;
	public int frameCount;  /* total frames */
	public static int frameLimit;	
	private float positions[][];
	
	private float startPos[];
	private float endPos[];

	/**
	 * Slots are tested with equals, which for arrays is reference identity, so a slot counts as
	 * empty only when it holds this very array, not merely one with equal contents.
	 */
	public static final float zeroVector[] = {0,0,0,0}; // marks an empty position
	
	public ShotTrajectory()
	{
		recording = false;
		// 300 is the buffer length that recordFrame and canAdvance bound against.
		positions = new float[300][4];
		startPos = new float[4];
		endPos = new float[4];
	}

	public final void simulate(float startX, float startPos[], float endPos[])
	{
		float velocity[] = new float[4];
		// Per-axis step is start minus end.
		velocity[0] = startPos[0] - (endPos[0]);
		velocity[1] = startPos[1] - (endPos[1]);
		velocity[2] = startPos[2] - (endPos[2]);

		this.startPos[0] = startPos[0]; // each arg to start array
		this.startPos[1] = startPos[1];
		this.startPos[2] = startPos[2];

		this.endPos[0] = endPos[0]; // each arg to end array
		this.endPos[1] = endPos[1];
		this.endPos[2] = endPos[2];

		float zStart = 0;
		float horScale;
		float vertScale;

		currentIndex = 0;
		
		int pos = 0;
		positions[0][0] = startX;
		// The path starts at y = -17.2 and the loop below runs until y reaches -3.5, so it needs
		// velocity[1] to be positive and must finish within 300 entries.
		positions[0][1] = -17.2f;
		positions[0][2] = startPos[2];
		frameCount = 1;
		
		// Step along y until it reaches -3.5
		while(positions[pos][1] < -3.5f)
		{
			pos++;
			positions[pos][1] = positions[(pos-1)][1] + velocity[1];

			vertScale = -3.5f - positions[pos][1];
			horScale = (vertScale * velocity[0]) / velocity[1];

			// Blend from the start x towards the target x
			float weight = 1 - (vertScale / 13.700001f);
			// 13.7 is the y distance from -17.2 to -3.5, so weight climbs from near 0 to 1 as y
			// nears -3.5. Example: velocity[1] = 1.37 gives y = -15.83 on the first step,
			// vertScale 12.33 and weight 0.1.
			if (weight > 1.0f)
			{
				weight = 1.0f;
			}
			// At weight 1, x lands on startPos[0] - horScale / 2.
			positions[pos][0] = (positions[0][0] * (1.0f - weight)) + weight * (startPos[0] - (horScale / 2.0f));
			// The out-of-bounds test runs before clamping and lowers z by 0.02 for points outside.
			positions[pos][2] = startPos[2] - (isOutOfBounds(positions[pos][0], true) ? 0.02f : 0.0f); 
			positions[pos][0] = clampToBoundary(positions[pos][0], true);
			frameCount++;
		}
	}
	
	public static final float boundaryLimit(boolean plusX)
	{
		// plusX true gives 0.525, false gives 0.415.
		return 0.745f - (plusX ? 0.22f : 0.32999998f);
	}
	
	public static final float clampToBoundary(float angle, boolean plusX)
	{
		final float change = -0.745f;
		float start = 0.0f;
		if(plusX)
		{
			start = (change * -1.0f);
		}

		// Example: with plusX the centre is 0.745 and the range 0.22 to 1.27, so 1.5 returns 1.27;
		// without it the range is -0.415 to 0.415.
		if(angle > start + boundaryLimit(plusX))
		{
			angle = start + boundaryLimit(plusX);
		}
		if(angle < start - boundaryLimit(plusX))
		{
			angle = start - boundaryLimit(plusX);
		}

		return angle;
	}
	
	public static final boolean isOutOfBounds(float angle, boolean plusX)
	{
		final float change = -0.745f;
		float start = 0.0f;
		if(plusX)
		{
			start = (change * -1.0f);
		}
		// The half-width is 0.525 whatever plusX is, so with plusX false the accepted range is
		// -0.525 to 0.525, wider than clampToBoundary's.
		final float CENTER_OFFSET_FROM_FACE = 0.745f - 0.22f;
		//past right OR left
		return (angle > start + CENTER_OFFSET_FROM_FACE) || (angle < start - CENTER_OFFSET_FROM_FACE);
	}

	public final void begin(CarState car, ShotTrajectory trajectories[][], float[] startPos, float[] endPos)
	{
		// The caller's own arrays have their z lowered by 0.02 when the start x is out of bounds;
		// after the copy, reset and cleared recording let recordFrame start again at frame 0.
		if(isOutOfBounds(startPos[0], true))
		{
			startPos[2] -= 0.02f;
			endPos[2] -= 0.02f;
		}

		this.startPos[0] = startPos[0];
		this.startPos[1] = startPos[1];
		this.startPos[2] = startPos[2];
		
		this.endPos[0] = endPos[0];
		this.endPos[1] = endPos[1];
		this.endPos[2] = endPos[2];
		
		reset();
		
		elapsedMillis = 0;
		recording = false;
	}
	
	public final void recordFrame(CarState car, ShotTrajectory trajectories[][], boolean simulation)
	{
		// Stop at the buffer size, at the frame limit (if set) or once recording has finished
		if(frameCount >= 300 ||         
			((frameCount >= frameLimit) && frameLimit > 0) || recording)
			return;
		int t = (int)System.currentTimeMillis();
		// The last allowed frame, or any simulation frame, sets recording so the next call returns
		// at once; collisionHits restarts so it counts only this frame.
		if(simulation || ((frameCount + 1) == 300) ||
			(((frameCount + 1) == frameLimit) && frameLimit > 0))
		{
			collisionHits = 0;
			recording = true;
		}
		
		int frame = frameCount;
		// On the first frame all twenty wheel trajectories are rewound and the car is placed at
		// the stored start and end.
		if(frameCount == 0)
		{
			for(int w = 0; w < 10; w++)
			{
				trajectories[w][0].reset();
				trajectories[w][1].reset();
			}
			
			// Set up the stored initial conditions
			car.place(startPos, false);
			car.place(endPos, true);
		}

		// y is negated on the way in for chassis and wheels alike. A fresh array replaces
		// zeroVector before writing, so the shared marker is never overwritten.
		if(car.chassis.touching)
		{
			if(positions[frame].equals(zeroVector))
				positions[frame] = new float[4];
			positions[frame][0] = MathUtil.toFloat(car.chassis.contacts[0].x);
			positions[frame][1] = MathUtil.toFloat(-car.chassis.contacts[0].y);
			positions[frame][2] = MathUtil.toFloat(car.chassis.contacts[0].z);
		}
		else if(!positions[frame].equals(zeroVector))
		{
			positions[frame] = null;
			positions[frame] = zeroVector;
		}

		// trajectories needs at least ten rows of two.
		for(int w = 0; w < 10; w++)
		{
			if(car.wheels[w].touching)
			{
				if(trajectories[w][0].positions[frame].equals(zeroVector))
					trajectories[w][0].positions[frame] = new float[4];
				if(trajectories[w][1].positions[frame].equals(zeroVector))
					trajectories[w][1].positions[frame] = new float[4];

				trajectories[w][0].positions[frame][0] = MathUtil.toFloat(car.wheels[w].contacts[0].x);
				trajectories[w][0].positions[frame][1] = MathUtil.toFloat(-car.wheels[w].contacts[0].y);
				trajectories[w][0].positions[frame][2] = MathUtil.toFloat(car.wheels[w].contacts[0].z);
				
				trajectories[w][1].positions[frame][0] = MathUtil.toFloat(car.wheels[w].contacts[1].x);
				trajectories[w][1].positions[frame][1] = MathUtil.toFloat(-car.wheels[w].contacts[1].y);
				trajectories[w][1].positions[frame][2] = MathUtil.toFloat(car.wheels[w].contacts[1].z);
				
				if(simulation)
				{
					new StringBuffer().append("boom!! ").append(frameCount).toString();
					// In simulation frames the wheel z values come from heights instead of contact
					// z.
					trajectories[w][0].positions[frame][2] = MathUtil.toFloat(car.wheels[w].heights[0]);
					trajectories[w][1].positions[frame][2] = MathUtil.toFloat(car.wheels[w].heights[1]);
				}     
			}
			else if(!trajectories[w][0].positions[frame].equals(zeroVector) ||
					!trajectories[w][1].positions[frame].equals(zeroVector))
			{
				trajectories[w][0].positions[frame] = null;
				trajectories[w][1].positions[frame] = null;
				
				trajectories[w][0].positions[frame] = zeroVector;
				trajectories[w][1].positions[frame] = zeroVector;
			}

			// A wheel adds to collisionHits unless it is touching and its two contacts at this
			// frame lie within 0.01 in x and y.
			if(simulation && !(sameSpot(
				trajectories[w][0],trajectories[w][1],false) &&
				car.wheels[w].touching))
			{
				collisionHits++;
			}
			// Keeping each wheel's frameCount in step makes sameSpot's frameCount index point at
			// the frame just written.
			trajectories[w][0].frameCount++;
			trajectories[w][1].frameCount++;
		}
		
		frameCount++;
		
		car.step(41.0f);

		elapsedMillis += (int)System.currentTimeMillis() - t;
	}

	public final float predictX(float defaultX)
	{
		float newX;
		if(currentIndex >= 2)
		{
			// Second difference of x over the last three entries. Example: x values 4, 2, 1 at i,
			// i-1, i-2 give 4 + 1 - 4 = 1. With fewer than three entries defaultX is returned.
			newX = positions[currentIndex][0] + 
				positions[(currentIndex-2)][0] - (2*positions[(currentIndex-1)][0]);
		}
		else
		{
			newX = defaultX;
		}
		return newX;
	}
	
	public final float[] currentPosition(final float returnVals[])
	{
		returnVals[0] = positions[currentIndex][0]; 
		returnVals[1] = positions[currentIndex][1];
		returnVals[2] = positions[currentIndex][2];
		// The index stops at the last recorded frame, so repeated calls keep returning it.
		advance();
		return returnVals;
	}
	
	public final void getStart(final float returnVals[])
	{
		returnVals[0] = startPos[0]; 
		returnVals[1] = startPos[1];
		returnVals[2] = startPos[2];
	}

	public final void getEnd(final float returnVals[])
	{
		returnVals[0] = endPos[0]; 
		returnVals[1] = endPos[1];
		returnVals[2] = endPos[2];
	}

	public static final boolean sameSpot(ShotTrajectory t1, ShotTrajectory t2, boolean currentOnly)
	{
		// The same index, taken from t1, is used for both trajectories, and both slots must be
		// non-empty.
		int pos = currentOnly ? t1.currentIndex : t1.frameCount;
		
		if((Math.abs(t1.positions[pos][0] - t2.positions[pos][0]) < 0.01f) &&
			(Math.abs(t1.positions[pos][1] - t2.positions[pos][1]) < 0.01f) &&
				!t1.positions[pos].equals(zeroVector) && !t2.positions[pos].equals(zeroVector))
		{
			return true;
		}
		return false;
	}
	
	public final void reset()
	{
		currentIndex = 0;
		frameCount = 0;
	}

	public final boolean hasPosition()
	{
		if(positions[currentIndex].equals(zeroVector))
			return false;
		else
			return true;
	}

	public final void advance()
	{
		if(canAdvance())
			currentIndex++;
	}
	
	public final boolean canAdvance()
	{
		// Stops one short of frameCount, so advancing never passes the last frame written.
		return (currentIndex < (frameCount - 1)) && currentIndex < 300;
	}
	
	public final boolean isDone()
	{
		// True only when all ten wheels counted in the latest simulation frame.
		return collisionHits == 10;
	}
}
