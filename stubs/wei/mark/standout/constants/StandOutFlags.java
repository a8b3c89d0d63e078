/*
 * A small replacement for the StandOut floating-window library's flag constants, written for this
 * project from its callers (StandoutGeneralWin, StandoutWallet). Only the flags they use.
 */
package wei.mark.standout.constants;

public class StandOutFlags {

	/** The window gets a title bar with the app icon, the title, a drop-down menu and close. */
	public static final int FLAG_DECORATION_SYSTEM = 1;

	/** The window can be dragged by its body as well as by the title bar. */
	public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;

	/** A dragged window is kept inside the screen. */
	public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;

	/** A window released near a screen edge snaps to that edge. */
	public static final int FLAG_WINDOW_EDGE_TILE_ENABLE = 1 << 3;

	/** Touching the window raises it above the other floating windows. */
	public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 4;
}
