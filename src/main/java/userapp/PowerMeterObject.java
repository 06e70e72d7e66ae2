/*
 * Keeps a meter value dx from 0 to 100 that is driven by the time elapsed since setStartTime. The
 * power type rises once and holds, while the spin type sweeps up and back. Keys step dx in units
 * of 7, and snapDX pulls it onto 0, 50 or 100. For the spin type, drawForegrownd turns dx into the
 * scale and x offset of two nodes looked up in the ball's scene graph.
 */
package userapp;

import javax.microedition.m3g.Group;

import vallevel.Graphics2D;

class PowerMeterObject extends FlatObject {
	private static final int MAX_ARROWS_NUM	= 6;
	
	private int type;
	
	public static final int POWER_METER_TYPE  = 0;
	public static final int SPIN_METER_TYPE = 1;
	
	private int cycleTime = 1500;
	private int startTime;
	
	private float dx;
	
		
	PowerMeterObject(Game pGame, int type)
	{
		super(pGame);
		game = pGame;
		this.type = type;
		this.setVisible(false);
	}
	
	public int GetCycleTime() {
		return cycleTime;
	}
	
	public void SetCycleTime(int cycleTime) {
		this.cycleTime = cycleTime;
	}
	
	/**
	 * A startTime of 0 means not started, and dx is left alone. With cycleTime 1500 and 2000 ms
	 * elapsed, the power type clamps to 1500 and gives 100, while the spin type folds 2000 back to
	 * 1000 and gives 66.7.
	 */
	public void setValue(int time)
	{
		if (startTime == 0) {
			return;
		}
		
		time -= startTime;

		switch (this.type)
		{
		case POWER_METER_TYPE:
			if(time > cycleTime)
				time = cycleTime;
			break;
		case SPIN_METER_TYPE:
			time %= 2 * cycleTime;
			if(time > cycleTime)
				time = 2 * cycleTime - time;  
			break;
		}

		dx = 100.0f * time / cycleTime;
	}

    public int GetStartTime() {
        return startTime;
    }
    
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	private static boolean isCloseTo(float x1, float x2, float epsilon)
	{
		if( (x1 - x2) < epsilon && (x1 - x2) > -epsilon)
			return true;
		return false;
	}
	
	private void snapTo(float x, float k) {
		if(isCloseTo(this.dx, x, k))
			this.dx = x;
	}
	
	/**
	 * numArrows is 0 when dx*13/100 truncates to 6, which is dx from about 46.2 to just under
	 * 53.9; that range is forced to 50. snapGap/2 is the integer 3.
	 */
	public void snapDX() {
	    int snapGap = 7;
	    int numArrows = (int) (getDX() * 13 / 100) - MAX_ARROWS_NUM;
	    	    
	    snapTo(50.0f, snapGap / 2);
	    
	    snapTo(0.0f, snapGap);
	    snapTo(100, snapGap);

	    if(numArrows == 0) {
	        dx = 50.0f;
	    }
	}
	
	public void setDX(float dx) {
		this.dx = dx;
		if(this.dx >= 100.0f)
			this.dx = 99.0f;
		if(this.dx < 0.0f)
			this.dx = 0.0f;
	}
	
	public void incDX(float inc) {
		setDX(this.dx + inc);
	}
	
	/**
	 * dx is rounded down to a multiple of 7 and then stepped: 30 becomes 28, then 35 for keyCode
	 * 1.
	 */
	public void incArrows(int keyCode) {
	    int snapGap = 7;
	    setDX((int) (this.dx / snapGap) * snapGap);
	    incDX(keyCode * snapGap);
	}
	
	public float getDX() {
		return dx;
	}
	
	public void drawForegrownd(Graphics2D pG2d)
	{
		if(!isVisible || type != SPIN_METER_TYPE)
			return;

    	float pTranslate[] = new float[4];

    	Group pGroup = (Group) game.getGameWorld().ballRootObj.getSwerveObject().find(848439943);
	    
        pGroup.getTranslation(pTranslate);
        
        // At dx exactly 50, addAngle cycles each second, rising from -50 to 37 over 700 ms and
        // falling back to -50 by 999. Higher dx shrinks the first node and grows the second, while
        // addAngle grows both.
        int addAngle = 0;
        if( getDX()*2.0f == 100) {
        	int ticks = game.getApplicationTime() % 1000;
        	if(ticks < 700)
        		addAngle = ticks / 8 - 50;
        	else
        		addAngle = (700 + (700-ticks) * 700 / 300) / 8 - 50;
        }
        float s = 1.0f - (getDX() - addAngle) / 100.0f;
        s = 0.250f*(1.0f + s);
        pGroup.setScale(s, s, s);

        float TX = 1.0f - (getDX() - addAngle) / 100.0f;
    	TX = -(0.15f + TX * 0.04f);

        pGroup.setTranslation(TX, pTranslate[1], pTranslate[2]);

        TX = (getDX() + addAngle) / 100.0f;
        pGroup = (Group) game.getGameWorld().ballRootObj.getSwerveObject().find(238539955);
        s = 0.250f*(1.0f + TX);

        pGroup.getTranslation(pTranslate);
        pGroup.setTranslation(TX * 0.04f + 0.15f, pTranslate[1], pTranslate[2]);
        
        pGroup.setScale(s, s, s);
	}
}
