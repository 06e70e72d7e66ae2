/*
 * Behaviourless holder for one game's state: a menu sprite, ten Animation nodes, a camera rig and
 * three scene groups, plus score, lane, turn, player name, lane effects and menu and pause items;
 * enabled starts false.
 */
package unnamed;

import javax.microedition.m3g.Group;

public final class GameState
{
	public boolean enabled = false;
	public ModelSprite menu;

	public Animation sceneRoot;
	public Animation ballNode;
	public Animation pinNode;
	public Animation laneNode;
	public Animation shadowNode;
	public Animation hudNode;
	public Animation bannerNode;
	public Animation arrowNode;
	public Animation scoreNode;
	public Animation labelNode;

	public CameraRig stageView;
	public Group renderGroup;
	public Group lightGroup;
	public Group cameraGroup;

	public int score;
	public int lane;
	public int turn;
	public String playerName;
	public LaneEffects stats;
	public ModelSprite menuItem;
	public ModelSprite pauseItem;
}
