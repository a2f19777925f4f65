/*
 * Static shortcuts to the scene that InputDispatcher is showing: find and findNode look up
 * children, addToStage and addEffect add a child, and toSceneCoord converts world points. Each
 * call asks for the current scene again, so results follow scene changes.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.ui.Component;
import com.ui.InputDispatcher;
import com.ui.Scene;

/**
 * Lookups and additions on the scene being shown.
 */
public class SceneUtils {
    static Scene scene() {
        return InputDispatcher.INSTANCE.getCurrentScene();
    }

    /** The node at the path of child names under the current scene. */
    public static <T extends Component> T find(String... names) {
        return scene().findChild(names);
    }

    public static <T extends Component> T findNode(String name) {
        return scene().findChild(name);
    }

    public static void addToStage(Component node) {
        scene().addChild(node);
    }

    /** Adds an effect above the scene's content. */
    public static void addEffect(Component effect) {
        // This is the same call as addToStage: the effect becomes one more child of the current
        // scene.
        scene().addChild(effect);
    }

    /** Stage (world) coordinates to the current scene's. */
    public static Vector2 toSceneCoord(float x, float y) {
        return scene().toLocal(x, y);
    }
}
