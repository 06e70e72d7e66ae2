/*
 * Keeps a fixed table of MotionInfo records, filled in the constructor, that each tie an id to a
 * model resource, an optional action resource, a part count and a speed. bindFigure finds a record
 * by id and loads the Figure and ActionTable bytes through ResourceLoader into the given
 * ModelSprite. It then registers that sprite in ModelSprite.all. loadTextures separately fills
 * textures from eleven consecutive resources.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Vector;

public final class FigureSet {
	private Vector actionDefs = new Vector();
	public Texture[] textures = new Texture[11];

	public FigureSet() {
		MotionInfo actionDef0 = new MotionInfo() {
			{
				parts = new int[3];
				parts[0] = 37;
				parts[1] = 43;
				parts[2] = 36;
				id = 1000;
				modelId = 14;
				actionId = 10;
				partCount = 3;
				speed = 7;
			}
		};
		actionDefs.addElement(actionDef0);
		MotionInfo actionDef2 = new MotionInfo() {
			{
				parts = new int[3];
				parts[0] = 38;
				parts[1] = 46;
				parts[2] = 36;
				id = 1002;
				modelId = 15;
				actionId = 11;
				partCount = 3;
				speed = 7;
			}
		};
		actionDefs.addElement(actionDef2);
		MotionInfo actionDef1 = new MotionInfo() {
			{
				parts = new int[3];
				parts[0] = 39;
				parts[1] = 44;
				parts[2] = 36;
				id = 1001;
				modelId = 16;
				actionId = 12;
				partCount = 3;
				speed = 7;
			}
		};
		actionDefs.addElement(actionDef1);
		MotionInfo actionDef3 = new MotionInfo() {
			{
				parts = new int[3];
				parts[0] = 40;
				parts[1] = 45;
				parts[2] = 36;
				id = 1003;
				modelId = 17;
				actionId = 13;
				partCount = 3;
				speed = 7;
			}
		};
		actionDefs.addElement(actionDef3);
		MotionInfo actionDef5 = new MotionInfo() {
			{
				// Parts here are 43, 44, 45 and 46. Every parts value in this table lies in 36 to
				// 46, the same range that loadTextures reads.
				parts = new int[4];
				for (int i = 0; i < 4; i++)
					parts[i] = 43 + i;
				id = 1006;
				modelId = 19;
				actionId = -1;
				partCount = 4;
				speed = 8;
			}
		};
		actionDefs.addElement(actionDef5);
		MotionInfo actionDef6 = new MotionInfo() {
			{
			}
		};
		actionDefs.addElement(actionDef6);
		MotionInfo actionDef7 = new MotionInfo() {
			{
			}
		};
		actionDefs.addElement(actionDef7);
	}

	/**
	 * Only the first record whose id matches is used. An unknown id leaves result unchanged and
	 * unregistered. An actionId of -1, as in record 1006, skips the ActionTable.
	 */
	public final void bindFigure(int id, ModelSprite result) {
		for (int i = 0; i < actionDefs.size(); i++) {
			MotionInfo action = (MotionInfo)actionDefs.elementAt(i);
			if (action.id != id)
				continue;
			result.motion = action;
			result.figure = new Figure(ResourceLoader.readResourceBytes(action.modelId));
			if (action.partCount > 0)
				result.setTextures(null);
			if (action.actionId > -1)
				result.actions = new ActionTable(ResourceLoader.readResourceBytes(action.actionId));
			ModelSprite.all.addElement(result);
			return;
		}
	}

	public final void loadTextures() {
		// Texture i comes from resource i + 36, so slots 0 to 10 hold resources 36 to 46.
		for (int i = 0; i < 11; i++)
			textures[i] = new Texture(ResourceLoader.readResourceBytes(i + 36), true);
	}
}
