/*
 * Starts a quick game and checks that the nodes the menu and the match take from their 3D models
 * were found: the plate's world and camera, the menu effects, the world's meter, glow, sparks and
 * shadow nodes, the first player's ball and dummy nodes, the physics' ball holes and the room's
 * active camera.
 */
package bowling;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModelsTest {

    @Test
    public void theMenuAndTheMatchFindTheNodesTheyLookUp() throws Exception {
        Object game = Phone.toQuickGame();
        // group and camera are static on the plate class, so the Class from the game's loader is
        // read.
        Class plate = Class.forName("userapp.MenuBaseSinglePlate", true, game.getClass().getClassLoader());
        assertTrue("menu world", Phone.get(plate, "group") instanceof javax.microedition.m3g.World);
        assertNotNull("menu world camera", Phone.get(plate, "camera"));
        assertNotNull("menu effects", Phone.get(Phone.get(Phone.app(), "mainMenu"), "effectsNode"));

        Object world = Phone.world();
        for (String node : new String[] {"powerMeterDummy", "powerMeterGroup", "floorGlowGroup", "sparksRGroup", "shadowNode"}) {
            assertNotNull(node, Phone.get(world, node));
        }
        Object player = ((Object[]) Phone.get(world, "players"))[0];
        for (String node : new String[] {"BallInHands", "BallOnLane", "shadowDummy", "powermeterDummy"}) {
            assertNotNull(node, Phone.get(player, node));
        }
        assertNotNull("ball holes", Phone.get(Phone.get(game, "lnkPhysics"), "holes"));
        assertNotNull("room camera", ((javax.microedition.m3g.World) Phone.get(world, "world")).getActiveCamera());
    }
}
