/*
 * A component that shows a looping Spine figure at the runway's start point and reports when a
 * monster first enters its reach. The inReach set remembers monsters already inside, so each pass
 * counts once.
 */
package unnamed;

import com.badlogic.gdx.utils.ObjectSet;
import com.ui.Component;

/**
 * The gold fairy of skill 106: it hovers at the runway's start point, and each runner passing
 * within reach of it is caught once per pass.
 */
public class FairyEffect extends Component {
    static final String FAIRY_ID = "106";
    final RunwayPanel runway;
    private final ObjectSet<MonsterUnit> inReach = new ObjectSet<>();

    public FairyEffect(RunwayPanel runway) {
        this.runway = runway;
        SpineNode figure = new SpineNode(runway.player.fairyMonsterManager.getResName(FAIRY_ID));
        figure.playLoop("stand");
        addChild(figure);
        if (runway.startPoint != null) setPosition(runway.startPoint.x, runway.startPoint.y);
    }

    /** True when the runner at (x, y) has just come within reach; radius is a squared distance. */
    public boolean tryCatch(MonsterUnit monster, float x, float y, float radius) {
        float dx = x - getX(), dy = y - getY();
        // Leaving the reach forgets the monster, so its next entry counts again. The radius is
        // compared with the squared distance, so a reach of 10 units needs 100.
        if (dx * dx + dy * dy > radius) {
            inReach.remove(monster);
            return false;
        }
        // The add returns false when the monster is already in the set.
        return inReach.add(monster);
    }
}
