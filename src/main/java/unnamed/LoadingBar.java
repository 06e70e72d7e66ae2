/*
 * Tracks progress as a count out of a total and draws a centred bar under a label. setTotal starts
 * a run, advance steps it, and drawLoaderBar draws until the last step, then zeroes total so later
 * calls draw nothing.
 */
package unnamed;

public final class LoadingBar
{

	public  int progress;
	public  int total;
	public  int iconIndex;
	public  int iconId;
	
	private boolean showBar =true;

	public LoadingBar(GameCanvas2 gameCanvas2) {
		progress = 0;
		total = 0;
		iconIndex = 31;
		iconId = 38;
	}

	public final void setTotal(int total2)
	{
		progress = 0;
		total = total2;

	}

	public final void finish()
	{
		GameCanvas2.flushEvents();
		total = 0;

	}

	public final void advance()
	{
		progress++;

	}

	public final void drawLoaderBar(final DrawContext ctx)
	{
		DebugLog.begin("renderLoaderBar");
		if(total == 0 || ctx == null)
		{
			DebugLog.end();
			return;
		}
		// Clamps progress so the bar never grows wider than the icon: with total 4 and progress 9,
		// progress becomes 3.
		if(progress >= total) progress = total - 1;
		int cx = GameCanvas2.getWidth() / 2;
		int cy = GameCanvas2.getHeight() / 2;
		int iconw = DrawContext.getImageWidth(iconIndex);
		int iconh = DrawContext.getImageHeight(iconIndex);	
		ctx.drawImage(iconId, cx, cy, 3);
		System.gc();
		GameCanvas2.flushEvents();
		ctx.color = 4473924;
		ctx.strokeWidth = 1;
		ctx.fillRect(0, cy - DrawContext.getFontHeight(2) * 3 / 2, GameCanvas2.getWidth(), DrawContext.getFontHeight(2) * 5 / 4);
		ctx.drawString( StringTable.getString(7), cx + 0, cy - DrawContext.getFontHeight(2) / 2 + 1, 33);
		if(showBar)
		{
		// Each step adds iconw/total: with iconw 80 and total 4, progress 1 draws 80*2/4 = 40
		// pixels.
		ctx.drawRect(cx - iconw / 2, cy, iconw * (progress + 1) / total, iconh);
		ctx.drawImage(iconIndex, cx, cy, 17);
		}
		if(progress == total - 1) total = 0;
		DebugLog.end();
	}
}
