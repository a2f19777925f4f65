/*
 * Drives a game runway panel: it keeps MonsterUnit children in a map keyed by id, advances them
 * each frame with a Scheduler and an optional FairyEffect, and redraws up to 12 slot markers from
 * the player's runway totals. load must run first: it looks up child nodes by path, wires the two
 * portal Spine animations, creates an effect layer and registers player event callbacks that
 * onDestroy removes again. setPortalState plays the portals' come or out animations, and 0.6
 * seconds after a non-zero state, startRunning sets running and shows the run arrow. Gold pickups
 * add a particle burst and an animated coin icon.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.AnimationState;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.ui.Component;
import com.ui.Cost;
import com.ui.Label;
import com.ui.LayoutUtils;
import com.ui.ParticleEffect;
import com.ui.Scheduler;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

public class RunwayPanel extends Component {
    private static final String NODE_FAIRY = "fairy";
    private static final String NODE_FAIRY_TRAIL = "fairyTrail";
    private static final String NODE_LANE_TIMES = "times";
    private static final String NODE_LANE_TIMES_FULL = "times_full";
    private static final String NODE_SPEED_TIME = "speed_time";
    private static final String NODE_START_POINT = "m_runStart";
    private static final int RUNWAY_SLOT_COUNT = 12;
    private static final String SKIN_PORTAL = "portal";
    /**
     * Filled in load with startnode/item1 to item12, so index i holds item(i+1); markers at or
     * past the runway total are hidden by refreshSlots.
     */
    private com.ui.Component[] slotNodes;
    com.ui.Component fairyTrailNode;
    com.ui.Component trailLayer;
    boolean running;
    com.ui.Component runStartNode;
    Vector2 startPoint;
    /**
     * Units now on the runway, keyed by the id given to addMonster; its size against capacity
     * decides hasFreeSlot.
     */
    IntMap<MonsterUnit> monsters = new IntMap<>();
    private FairyEffect fairyEffect;
    /**
     * -1 matches no requested state, so the first setPortalState call, including onShow's 0, is
     * not skipped.
     */
    int portalState = -1;
    float baseSpeed = 0f;
    float speedScale = 1f;
    private Label timesFullLabel;
    private com.ui.Label timesLabel;
    /**
     * Field initializers run in declaration order, so screen must already be a GameStage
     * here. capacity is only a starting value; refreshSlots re-reads it.
     */
    Player player = ((GameStage) screen).player;
    private int capacity = player.getTotalRunway();
    private Label speedTimeLabel;
    private com.ui.Component runLayer;
    private com.ui.Component effectLayer;
    private com.ui.Component topEffectLayer;
    private com.ui.Scheduler scheduler = new com.ui.Scheduler();
    private com.ui.Component fairyNode;
    /**
     * Only ever incremented, so teamSlot values keep growing and are not reused after
     * removeMonster.
     */
    private int nextMonsterOrder = 0;
    private SpineNode portal1;
    private SpineNode portal2;
    private com.ui.Component runwayNode;
    /**
     * Stagger index cycling through 0 to 9 for coins spawned close together; see
     * playGoldExplosion.
     */
    private int goldIndex;
    private int runwayCount;
    /**
     * Whether the first marker past capacity is blinking; changed through setSlotHighlighted.
     */
    private boolean slotHighlighted;

    /**
     * A duplicate id throws before any unit is created, leaving the existing one in place. The
     * highlight test uses an int multiplier above 1, the same cases as refreshSpeed's check for 2
     * or more.
     */
    void addMonster(int id, int monsterId, float passTime) {
        if (monsters.containsKey(id)) throw new RuntimeException("already in:" + id + ", monsterId:" + monsterId);
        MonsterUnit unit = new MonsterUnit(this, id, monsterId, passTime);
        unit.teamSlot = nextMonsterOrder++;
        runLayer.addChild(unit);
        monsters.put(id, unit);
        if (player.parkManager.getSpeedMultiplier()>1) unit.setHighlighted(true);
        else unit.setHighlighted(false);
    }

    /**
     * Called by the PortalActionFinish timer; shows the run arrow renderer that setPortalState(0)
     * hides.
     */
    void startRunning() {
        running = true;

        Component runArrow = nodes.get("m_runLayer").nodes.get("node");
        runArrow.getRenderer().setVisible(true);
    }

    @Override
    public void load(JsonValue json) {
        slotNodes = new com.ui.Component[RUNWAY_SLOT_COUNT];
        for (int i = 0; i < RUNWAY_SLOT_COUNT; i++) {
            slotNodes[i] = findNode("startnode", "item" + (i + 1));
        }
        timesLabel = findNode("startnode", NODE_LANE_TIMES);
        timesFullLabel = findNode("startnode", NODE_LANE_TIMES_FULL);
        runwayNode = findNode("m_runway");
        speedTimeLabel = findNode(NODE_SPEED_TIME);

        runLayer = findNode("m_runLayer", "node", "runLayer");
        fairyNode = findNode("m_runLayer", NODE_FAIRY);
        trailLayer = findNode("m_runLayer", "node", "trailLayer");
        fairyTrailNode = findNode("m_runLayer", NODE_FAIRY_TRAIL);

        portal1 = findNode("m_runLayer", "portal1");
        portal2 = findNode("m_runLayer", "portal2");
        // Only portal1 gets a fixed rotation; portal2 is rotated per state in setPortalState.
        portal1.setSkin(SKIN_PORTAL);
        portal1.getBone().setRotation(-90f);
        portal2.setSkin(SKIN_PORTAL);
        // Both portals start hidden and stopped until a non-zero portal state shows them.
        portal1.setVisible(false);
        portal1.stopAnimation();
        portal2.setVisible(false);
        portal2.stopAnimation();
        // When come completes the portal switches to loop, and when out completes it is stopped
        // and hidden, so a portal stays visible until its out animation ends.
        portal1.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals("come")) {
                    portal1.setAnimation("loop");
                } else if (entry.getAnimation().getName().equals("out")) {
                    portal1.stopAnimation();
                    portal1.setVisible(false);
                }
            }
        });

        // Same come-to-loop and out-to-hidden handling as portal1.
        portal2.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals("come")) {
                    portal2.setAnimation("loop");
                } else if (entry.getAnimation().getName().equals("out")) {
                    portal2.stopAnimation();
                    portal2.setVisible(false);
                }
            }
        });

        // These null checks keep the start point, top layer and effect layer from being looked up
        // or created again if load runs more than once.
        if (runStartNode == null) {
            runStartNode = findNode(NODE_START_POINT);
            startPoint = getStartPoint(runStartNode);
        }

        if (topEffectLayer == null) {
            // Looked up scene-wide rather than under this panel; spawned coins go here.
            topEffectLayer = SceneUtils.findNode("m_topEffectLayer");
        }
        if (effectLayer == null) {
            effectLayer = new Component();
            effectLayer.setZOrder(100);
            // Holds the gold explosion particles under the runway node.
            runwayNode.addChild(effectLayer);

        }
        refresh();

        // Registered under this panel so onDestroy's unregisterAll removes all four together.
        player.registerEvent(this, Player.EventType.SpeedBuffLevel, this::refreshSpeed);
        player.registerEvent(this, Player.EventType.RunwayCountChanged, () -> refreshSlots());
        player.registerEvent(this, Player.EventType.MonsterRunningChanged, this::refreshSlots);
        player.registerEvent(this, Player.EventType.SpeedBuffTime, () -> {
            updateSpeedTimeLabel();
        });

    }

    @Override
    public void onShow() {
        // Each show re-reads slots, timer text and speed state from player data, then sends the
        // portals to state 0.
        refreshSlots();
        updateSpeedTimeLabel();
        refreshSpeed();
        setPortalState(0);
    }

    private void updateSpeedTimeLabel() {
        // Formatted with the {m}:{s} pattern by LayoutUtils.
        int i = player.parkManager.getSpeedBuffTime();
        speedTimeLabel.setText(LayoutUtils.formatMinutesSeconds(i, "{m}:{s}"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.unregisterAll(this);
    }

    @Override
    protected void onCreate() {

    }

    /**
     * Unknown ids are ignored. The trail stops and the map entry goes at once, so hasMonster,
     * findLeadMonster and onUpdate no longer see the unit, while the node itself is detached by
     * the removeSelf tween.
     */
    void removeMonster(int id) {
        MonsterUnit unit = monsters.get(id);
        if (unit == null) return;
        unit.stopParticleTrail();
        monsters.remove(id);
        // Leaves the runway at its next step, once the board has read where it was.
        unit.runAction(Tween.removeSelf());
    }

    MonsterUnit getMonster(int id) {
        return monsters.get(id);
    }

    boolean hasMonster(int id) {
        return monsters.containsKey(id);
    }

    @Override
    public void onUpdate(float delta) {
        // Timers run before the units update, so a startRunning fired this frame is already in
        // effect.
        scheduler.update(delta);
        if (fairyEffect != null) {
            fairyEffect.update(delta);
        }
        for (IntMap.Entry<MonsterUnit> entry : monsters) {
            MonsterUnit monster = entry.value;
            monster.update(delta);
        }
    }

    /**
     * Type 0 throttles the particle burst and staggers coins; any other type always plays the
     * burst and spawns one coin at index 0 with no delay.
     */
    void playGoldExplosion(Cost gold, float x, float y, int type) {
        if (type == 0) {
            // The named task with a null callback only marks a 0.2 second window in which further
            // calls skip the burst.
            if (!scheduler.contains("glod_explosion")) {
                scheduler.schedule(0.2f, null, "glod_explosion");
                String effectFile = "res/particles/glod_explosion.plist";
                com.ui.ParticleEffect effect = new com.ui.ParticleEffect(effectFile);
                effect.setPosition(x, y);
                effectLayer.addChild(effect);
                effect.setEmitting(true);
            }

            // Copied to finals because the lambda runs later, after goldIndex has moved on. The
            // third coin in a burst gets index 2, so it spawns after 0.02 seconds.
            final int index = goldIndex;
            final String coinId = gold.getId();
            scheduler.schedule(index * 0.01f, () -> {
                spawnGoldCoin(coinId, x, y, index, type);
            });
            goldIndex++;
            // Wraps so the delay never exceeds 0.09 seconds; the GoldIndex task also sets it back
            // to 0 after 0.2 seconds.
            if (goldIndex >= 10) goldIndex = 0;
            scheduler.schedule(0.2f, () -> {
                goldIndex = 0;
            }, "GoldIndex", 1);
        } else {
            String effectFile = "res/particles/glod_explosion.plist";
            ParticleEffect effect = new ParticleEffect(effectFile);
            effect.setPosition(x, y);
            effectLayer.addChild(effect);
            effect.setEmitting(true);
            spawnGoldCoin(gold.getId(), x, y, 0, type);
        }

    }

    /**
     * Scale starts at 0.3 * 1.4 = 0.42 and both scaleTo tweens target 0.2 * 1.4 = 0.28; the fade
     * to 0 is delayed 0.7 seconds.
     */
    void spawnGoldCoin(String iconId, float x, float y, int index, int type) {
        com.ui.Label coin = new com.ui.Label(null, iconId);
        coin.setPivot(0.5f, 0.5f, true);
        if (type == 0) {

            coin.setPosition(x - 5, y);
            coin.setScale(0.3f * 1.4f);
            // The index feeds the arc as -index * 10, so index 3 gives -30 and successive coins
            // take different arcs; the start is shifted 5 units left of x.
            Tween tween = Tween.arc(0.5f, 60, -index * 10, -20f, 1);
            tween.setDelay(0.05f);
            coin.addTween(tween);

            coin.addTween(Tween.scaleTo(0.05f, 0.2f * 1.4f));
            coin.addTween(Tween.scaleTo(0.3f, 0.2f * 1.4f, EaseType.BackOut));
            coin.addTween(Tween.fadeTo(0.3f, 0f).setDelay(0.7f));
            coin.addTween(Tween.wait(1f));
        } else {
            coin.setPosition(x, y);
            coin.setScale(0.3f * 1.4f);
            // The other type rotates from 0 to -30 in place instead of following an arc.
            Tween tween = Tween.rotate(0.5f, 0, -30, EaseType.BackOut);
            tween.setDelay(0.05f);
            coin.addTween(tween);
            coin.addTween(Tween.scaleTo(0.05f, 0.2f * 1.4f));
            coin.addTween(Tween.scaleTo(0.3f, 0.2f * 1.4f, EaseType.BackOut));
            coin.addTween(Tween.fadeTo(0.3f, 0f).setDelay(0.7f));
            coin.addTween(Tween.wait(1f));
        }

        topEffectLayer.addChild(coin);
    }


    /**
     * A multiplier of 2 or more plays the speed animation named from it (x3 for 3), highlights
     * every unit and shows m_runwayEffect if present; otherwise it plays normal and clears them.
     */
    public void refreshSpeed() {
        int speedLevel = player.parkManager.getSpeedMultiplier();

        boolean speedUp = speedLevel >= 2;
        if (speedUp) {
            animations.play("speed", "x" + speedLevel);
        } else {
            animations.play("speed", "normal");
        }

        for (IntMap.Entry<MonsterUnit> entry : monsters) {
            MonsterUnit monster = entry.value;
            if (speedUp)
                monster.setHighlighted(true);
            else
                monster.setHighlighted(false);
        }
        Component runwayEffectNode = findNode("m_runwayEffect");
        if (runwayEffectNode != null) {
            runwayEffectNode.setVisible(speedUp);
        }
    }


    /**
     * capacity only changes in refreshSlots, so after a runway change this answer can lag until
     * that runs.
     */
    public boolean hasFreeSlot() {
        return monsters.size < capacity;
    }

    /**
     * The runway total must not exceed RUNWAY_SLOT_COUNT, since slotNodes is indexed up to it.
     * With total 5 and 2 running, items 1 and 2 use 0011_sta_poi, items 3 to 5 use the _03 image,
     * items 6 to 12 are hidden and times shows 2/5; with 5 running all five use _02 and times_full
     * shows 5/5.
     */
    public void refreshSlots() {
        capacity = player.getTotalRunway();

        int totalRunway = player.getTotalRunway();
        int runningCount = player.parkManager.getRunningCount();
        runwayCount = runningCount;

        for (int i = 0; i < totalRunway; i++) {
            com.ui.Component slotNode = slotNodes[i];
            if (runningCount >= totalRunway) {
                //满
                slotNode.setImage("main/img/0011_sta_poi_02");
            } else if (runningCount > i) {
                slotNode.setImage("main/img/0011_sta_poi");
            } else {
                slotNode.setImage("main/img/0011_sta_poi_03");
            }
            slotNode.setVisible(true);
            slotNode.reset();
            // Full alpha puts back a marker that updateSlotHighlight may have left at 0.
            slotNode.setAlpha(1);
        }

        for (int i = totalRunway; i < RUNWAY_SLOT_COUNT; i++) {
            slotNodes[i].setVisible(false);
        }

        timesFullLabel.setVisible(runningCount >= totalRunway);
        timesLabel.setVisible(runningCount < totalRunway);
        if (runningCount >= totalRunway) {
            timesFullLabel.setText(runningCount + "/" + totalRunway);
        } else {
            timesLabel.setText(runningCount + "/" + totalRunway);
        }
        // Must follow the hiding loop, which has just hidden slotNodes[capacity]; otherwise an
        // active highlight would disappear.
        updateSlotHighlight();
    }

    public void setSlotHighlighted(boolean highlighted) {
        // Acting only on a change keeps repeated calls from restarting the blink.
        if (slotHighlighted != highlighted) {
            slotHighlighted = highlighted;
            updateSlotHighlight();
        }
    }

    void updateSlotHighlight() {
        // With capacity 12 or more there is no marker past the runway, so nothing is done.
        if (capacity >= slotNodes.length) return;
        if (slotHighlighted) {
            com.ui.Component slotNode = slotNodes[capacity];
            slotNode.setImage("main/img/0011_sta_poi_03");
            slotNode.setVisible(true);
            slotNode.reset();
            slotNode.setAlpha(0);
            // Repeats without end: 0.1 seconds fading in, 0.3 holding, 0.1 fading out, 0.3
            // holding.
            slotNode.addTween(Tween.sequence(
                            Tween.fadeTo(0.1f, 1),
                            Tween.delay(0.3f),
                            Tween.fadeTo(0.1f, 0),
                            Tween.delay(0.3f)))
                    .setRepeat(-1);
        } else {
            com.ui.Component slotNode = slotNodes[capacity];
            slotNode.reset();
            slotNode.setAlpha(0);
            slotNode.setVisible(false);
        }
    }

    public void setPortalState(int state) {
        // Repeating the current state does nothing, so the out or come animations are not
        // replayed.
        if (portalState == state) return;
        portalState = state;
        if (state == 0) {
            //隐藏,出去
            portal2.play("out", false);
            portal1.play("out", false);
            Component runArrow = nodes.get("m_runLayer").nodes.get("node");
            runArrow.getRenderer().setVisible(false);
            // Cancelling keeps a pending startRunning from showing the arrow again after a quick
            // switch back to 0.
            scheduler.cancel("PortalActionFinish");
        } else {
            //显示
            running = false;

            portal1.setVisible(true);
            portal1.refresh();
            portal2.setVisible(true);
            portal2.refresh();
            switch (state) {
                case 1: {
                    portal2.getBone().setRotation(40);
                }
                break;
                case 3: {
                    portal2.getBone().setRotation(-42);
                }
                break;
                case 4: {
                    portal2.getBone().setRotation(-90);
                }
                break;
                case 5: {
                    portal2.getBone().setRotation(-130);
                }
                break;
                case 6: {
                    portal2.getBone().setRotation(-180);
                }
                break;
                // State 2 and any unlisted value leave portal2 unrotated.
                default:
                    portal2.getBone().setRotation(0);
            }

            portal1.play("come", false);
            portal2.play("come", false);

            nodes.get("m_runLayer").animations.play("portal", state);
            nodes.get("m_runLayer").nodes.get("node").animations.play("portal", state);


            // 0.6秒 后开始跑
            scheduler.schedule(0.6f, () -> {
                startRunning();
            }, "PortalActionFinish");
        }
    }

    /**
     * Returns the unit with the smallest base lap time (the first one found on ties), or null when
     * there are no monsters.
     */
    public MonsterUnit findLeadMonster() {

        MonsterUnit unit = null;
        // -1 is never compared: the unit == null test takes the first entry and sets minLapTime
        // before it is read.
        float minLapTime = -1;
        for (IntMap.Entry<MonsterUnit> entry : monsters) {
            if (unit == null || minLapTime > entry.value.getBaseLapTime()) {
                minLapTime = entry.value.getBaseLapTime();
                unit = entry.value;
            }
        }
        return unit;
    }


    public IntMap<MonsterUnit> getMonsters() {
        return monsters;
    }

    public boolean hasMonsters() {
        return monsters != null && !monsters.isEmpty();
    }


    public void setSpeedScale(float v) {
        this.speedScale = v;
    }

    public void setBaseSpeed(float v) {
        this.baseSpeed = v;
    }

    public void showFairyEffect() {
        // Calling again while one exists does nothing; onUpdate advances the effect each frame.
        if (fairyEffect == null) {
            FairyEffect effect = new FairyEffect(this);
            fairyNode.addChild(effect);
            fairyEffect = effect;
        }
    }

    public void hideFairyEffect() {
        // Clearing the reference makes tryFairyCatch return false and lets showFairyEffect create
        // a new one.
        if (fairyEffect != null) {
            fairyEffect.remove();
            fairyEffect = null;
        }
    }

    boolean tryFairyCatch(MonsterUnit monster, float x, float y, float radius) {
        // With no fairy shown no catch is possible.
        if (fairyEffect == null) return false;
        return fairyEffect.tryCatch(monster, x, y, radius);
    }
}
