/*
 * Base for screens whose lifecycle, timing, painting and keys pass through final wrappers that
 * call overridable hooks (onExit, onStep, getDelay, onEvent, onKey, onIdleKey). Three private
 * flags let a step be held back while isBlocked reports a block. begin and requestStep return at
 * once while DemoCanvas.inGame is set. Static helpers wrap Framework for exit, app properties,
 * platform requests and vibration.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import vallevel.Framework;

public abstract class Widget
{
	public void onEnter()
	{
	}

	public void onExit()
	{
	}

	/**
	 * Resets eventHandled so dispatchEvent may again pass one event while a step is deferred, then
	 * calls onExit.
	 */
	public final void begin()
	{
		if (DemoCanvas.inGame)
		{
			return;
		}

		if (isBlocked( null ))
		{
			requestDeferred = false;
			stepDeferred = true;
		}

		eventHandled = false;
		onExit();
	}

	public void onStep()
	{
	}

	private void flushPending()
	{
		if (requestDeferred)
		{
			stepDeferred = false;
			onStep();
		}
	}

	public final void requestStep()
	{
		if (DemoCanvas.inGame)
		{
			return;
		}

		if (isBlocked( null ))
		{
			requestDeferred = true;
			return;
		}

		onStep();
	}

	public void onPause()
	{
	}

	public int getDelay( int ticks )
	{
		return Integer.MAX_VALUE;
	}

	/**
	 * A deferred step gives a fixed 100; otherwise the subclass decides, and the default
	 * Integer.MAX_VALUE means no timed step.
	 */
	public final int resolveDelay( int ticks )
	{
		if (stepDeferred)
		{
			return 100;
		}

		return getDelay( ticks );
	}

	/**
	 * While a step is deferred at most one onEvent passes until begin runs again; otherwise every
	 * call paints.
	 */
	public final void dispatchEvent( Painter p )
	{
		if (stepDeferred)
		{
			if (!eventHandled)
			{
				if (!isBlocked( p ))
					onEvent( p );

				eventHandled = true;
			}
		}
		else
		{
			onEvent( p );
		}
	}

	public abstract void onEvent( Painter p );

	public final boolean isBlocked( Painter p )
	{
		return false;
	}

	public final boolean isAllowed( int key )
	{
		return true;
	}

	public void onKey( int key )
	{
	}

	public final void routeKey( int key )
	{
		if (isBlocked( null ))
		{
			if (stepDeferred)
			{
				return;
			}
		}

		onKey( key );
	}

	public void onIdleKey( int key )
	{
	}

    /**
     * During a deferred step an allowed key runs the held step through flushPending; otherwise
     * keys go to onIdleKey.
     */
    public final void handleKey( int key )
	{
		if (isBlocked( null ) && stepDeferred)
		{
			if (isAllowed( key ))
			{
				flushPending();
			}
		}
		else
		{
			onIdleKey( key );
		}
	}

	public final static int getScreenWidth()
	{
		return 160;
	}

	public final static int getScreenHeight()
	{
		return 128;
	}

	public final static void quitApp()
	{
		Framework.exit();
	}

	/**
	 * Falls back to the system property when the application has none; any exception yields null.
	 */
	public final static String getAppProperty( String key )
	{
		String value = null;

		try
		{
			if ((value = Framework.instance.getAppProperty( key )) == null)
			{
				value = System.getProperty( key );
			}
		}
		catch (Exception ex)
		{
		}

		return value;
	}

	public final static boolean openUrl( String url ) throws ConnectionNotFoundException
	{
		return Framework.instance.platformRequest( url );
	}

	/**
	 * Failures to vibrate are ignored.
	 */
	public final static void vibrate( int ms )
	{
		try
		{
			Framework.display.vibrate( ms );
		}
		catch (Exception ex)
		{
		}
	}

	// Set while steps are held back because the widget was blocked on begin
	private boolean stepDeferred = false;
	// Set once the single event allowed during a deferred step has been handled
	private boolean eventHandled = false;
	// Set when a step was requested while blocked
	private boolean requestDeferred = false;
}
