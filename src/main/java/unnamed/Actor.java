/*
 * Component holding a public reference to the GameContext it was constructed with.
 */
package unnamed;

public class Actor extends Component {

    public GameContext scene;

    public Actor(GameContext scene) {
        this.scene = scene;
    }
}
