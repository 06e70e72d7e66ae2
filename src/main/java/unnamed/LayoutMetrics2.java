/*
 * Layout constants computed once, when the class is first initialized, from Painter sizes and
 * LayoutMetrics.scale as they stand at that moment. Each percentage step truncates toward zero in
 * integer arithmetic.
 */
package unnamed;

public final class LayoutMetrics2 extends LayoutMetrics {
	public static final int smallSpacing = Painter.unit(43) * 4 / 100;
	public static final int mediumSpacing = Painter.unit(43) * 4 / 100;
	public static final int largeSpacing = Painter.unit(43) * 35 / 100;

	public static final int wideWidth = Painter.unit(40) * 130 / 100;
	public static final int narrowWidth = Painter.scaled(45) * 70 / 100;
	public static final int halfWidth = Painter.unit(40) * 50 / 100;
	public static final int bottomOffset = (int)(8 * Painter.scaled(16) / 142.0f) - 22 + Painter.scaled(20)
			- (int)(13 * LayoutMetrics.scale / 100.0f) + 2;
}
