/*
 * Shows five language names on a black screen with a boxed highlight on the current choice, moves
 * that choice with key codes that wrap around, and on confirm stores the matching language code
 * and marks the choice as made. update advances the shared game time by the time since its
 * previous call, drops time spent paused, and refreshes the first/last flags whenever they differ
 * from the values computed from cursor or pageIndex.
 */
package unnamed;

public final class LanguageMenu
{
	private static final String[] languageNames = {
		"English",
		"Français",
		"Italiano",
		"Deutsch",
		"Español"
	};

	/**
	 * Parallel to languageNames: index i in one array pairs with index i in the other, and
	 * selected indexes both.
	 */
	private static final String[] languageCodes = {
		"en",
		"fr",
		"it",
		"de",
		"es"
	};

	/**
	 * Stays in 0..4 because handleKey wraps it at both ends.
	 */
	public int selected = 0;
	public int pageIndex;
	/**
	 * A value of -1 makes isAtFirst and isAtLast test pageIndex instead of cursor.
	 */
	public int cursor;
	public boolean atFirst;
	public boolean atLast;
	public boolean locked;
	public int pageCount;
	private int frameCount;
	public static int elapsed;
	public static int lastTime;

	public LanguageMenu()
	{
		reset();
	}

	public final void reset()
	{
		frameCount = 0;
	}

	public final void update(int now)
	{
		// lastTime follows now while paused, so the paused interval is not added to the game
		// time.
		if (AppState.state.paused)
		{
			LanguageMenu.lastTime = now;
			return;
		}
		// On the first call, or after elapsed is zeroed, lastTime is set to now so this frame's
		// delta is 0.
		if (LanguageMenu.lastTime == 0 || elapsed == 0)
		{
			LanguageMenu.lastTime = now;
			elapsed = now;
		}
		int delta = 0;
		// Example: lastTime 1000 and now 1040 give delta 40, which is added to the app time and to
		// elapsed.
		if (LanguageMenu.lastTime != 0)
			delta = (int)((now - LanguageMenu.lastTime) * 1.0f);
		AppState.setTime(AppState.getTime() + delta);
		elapsed += delta;
		LanguageMenu.lastTime = now;
		frameCount++;
		if (isAtFirst() != atFirst)
			updateFlags(true);
		if (isAtLast() != atLast)
			updateFlags(false);
	}

	public final void drawBackground(GraphicsContext g)
	{
		g.background = 0x000000;
		g.fillRect(0, 0, ScreenMetrics.width(), ScreenMetrics.height());
	}

	public final void drawMenu(GraphicsContext g)
	{
		g.setFontStyle(2);
		g.background = 0x000000;
		g.fillRect(0, 0, ScreenMetrics.width(), ScreenMetrics.height());
		g.color = 50;
		g.fillRect(0, 0, ScreenMetrics.width(), ScreenMetrics.height());
		for (int i = 0; i < 5; i++)
		{
			// Rows start 50 px above mid-screen, 15 px apart: height 320 puts them at y 110, 125,
			// 140, 155, 170.
			g.drawString(languageNames[i], ScreenMetrics.width() / 2, ScreenMetrics.height() * 2 / 4 - 50 + (i * 15), 1);
			if (selected == i)
			{
				g.color = 0x842829;
				g.lineWidth = 1;
				// The box is 4 px wider than the text on each side and 13 px tall.
				g.drawRect(ScreenMetrics.width() / 2 - GraphicsContext.stringWidth(2, languageNames[i]) / 2 - 4, g.getHeight() * 2 / 4 - 53 + (i * 15) + 2, GraphicsContext.stringWidth(2, languageNames[i]) + 8, 13);
				g.drawString(languageNames[i], ScreenMetrics.width() / 2, ScreenMetrics.height() * 2 / 4 - 50 + (i * 15), 1);
			}
		}
		g.drawString("Select", 5, ScreenMetrics.height() - 16, 4);
	}

	public final boolean handleKey(int code)
	{
		switch (code)
		{
		// move the selection down
		case 56:
		case -2:
			selected++;
			// Moving down from the last entry wraps to the first; moving up from the first wraps
			// to index 4.
			if (selected > 4)
				selected = 0;
			return true;

		// move the selection up
		case 50:
		case -1:
			selected--;
			if (selected < 0)
				selected = 4;
			return true;

		// confirm the selected language
		case 53:
		case -5:
		case -6:
			PreferenceStore.setLanguage(languageCodes[selected]);
			AppState.state.languageChosen = true;
			ScreenMetrics.redraw = false;
			// The choice is stored either way; the return value is true only while not locked.
			return !locked ? true : false;

		default:
			return false;
		}
	}

	public final boolean isAtFirst()
	{
		if (cursor == -1)
			return pageIndex == 0;
		return cursor == 0;
	}

	public final boolean isAtLast()
	{
		if (cursor == -1)
			return pageIndex == pageCount - 1;
		return cursor == pageCount - 1;
	}

	public final void updateFlags(boolean atFirstJustChanged)
	{
		if (atFirstJustChanged)
			atFirst = isAtFirst();
		if (!atFirstJustChanged)
			atLast = isAtLast();
	}
}
