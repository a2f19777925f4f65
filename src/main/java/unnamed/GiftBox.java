/*
 * Shows a gift box on the game board whose spine animation follows its kind, and opens it once.
 * playAppear drops it in from the scene's bottom edge and pulses it; kinds 4 and 5 then wait for a
 * tap, while other kinds burst on their own after a delay. A tap on kind 4 opens a monster egg
 * dialog, on kind 5 a special gift box dialog, and on any other kind bursts at once. playBurst is
 * the single exit: it sets done, shakes the box, asks the board to open the slot, then shows fog
 * and fades and removes the box.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ui.MonsterEggDialog;
import com.pribenia.mergemonster.ui.SpecialGiftBoxDialog;
import com.ui.Component;
import com.ui.ParticleEffect;
import com.ui.TouchInfo;
import com.ui.TouchListener;
import com.fui.tween.Action;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

public class GiftBox extends Component implements TouchListener {

    /**
     * Taken from the screen, which must be a GameStage when the box is built; its parkManager and
     * specialBoxManager store the dialog results for this slot.
     */
    Player player;
    /**
     * Particle child added by playHop for kind 4; removed when the egg dialog is confirmed.
     */
    private Component eggLight;
    private float scale = 2;
    /**
     * Set by playBurst; once true, playAppear, playHop, taps and later bursts all return early, so
     * a box opens at most once.
     */
    private boolean done = false;
    private GameBoard board;
    private int monsterId;
    /**
     * Slot on the board, passed to board.openGiftBox and to parkManager.
     */
    private int index;
    /**
     * Kind 4 waits for the egg dialog, kind 5 for the special dialog, and any other kind bursts on
     * a tap; a confirmed egg becomes kind 6.
     */
    int kind;

    public GiftBox(GameBoard board, int index,int monsterId, int kind) {
        setImagePath("main/礼盒");
        player = ((GameStage)screen).player;
        this.board = board;
        this.monsterId = monsterId;
        this.index = index;
        setKind(kind);
    }

    /**
     * The spine animation index is kind - 1, so kind 1 uses animation 0 and kind 6 uses animation
     * 5.
     */
    void setKind(int kind) {
        this.kind = kind;
        spine.setAnimation("box", kind-1);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Passes the box, as a TouchListener, to attach once it enters the scene, so onActionDone
        // can receive taps.
        attach(this);
    }

    void playAppear() {
        if (done) return;
        // The start point is the scene coordinate of the box's world x at world y 0, so the box
        // rises from the bottom edge straight up to its base.
        Vector2 wp = getWorldPosition();
        Vector2 sp = SceneUtils.toSceneCoord(wp.x, 0);
        // The base position is read before setPosition moves the box, so the move tween returns it
        // there.
        float bx = getBaseX();
        float by = getBaseY();
        setPosition(sp.x, sp.y);
        // Four 0.1 scale steps: 1.3, 1, 1.2, back to 1, a pulse of 0.4 in total.
        Action beat = Tween.sequence(
                Tween.scaleTo(0.1f, 1.3f, EaseType.SineOut),
                Tween.scaleTo(0.1f, 1, EaseType.SineOut),
                Tween.scaleTo(0.1f, 1.2f, EaseType.SineOut),
                Tween.scaleTo(0.1f, 1, EaseType.SineOut)
        );
        // The move takes 0.2, then 0.4 of rest, then the 0.4 pulse, so the box settles after 1.0.
        addAction(Tween.sequence(
                Tween.moveTo(0.2f, bx, by, EaseType.QuartOut),
                Tween.delay(0.4f),
                beat
        ));
        // Kinds 4 and 5 stay until tapped; every other kind bursts on its own after a delay of 10.
        if (this.kind != 4 && this.kind != 5) {
            addAction(Tween.delayRun(10, ()-> {
                playBurst();
            }));
        }
    }

    private void playBurst() {
        // The timed burst and a tap can both arrive; the flag set next lets only the first one
        // through.
        if (done) return;
        done = true;
        float bx = getBaseX();
        float by = getBaseY();
        // Drops pending appear or hop tweens and any other scheduled burst so they cannot move the
        // box during the shake.
        clearActions();
        // Six moves over 0.51 in total shake the box up and left and back to its base, then
        // spawnFog runs.
        addAction(Tween.sequence(
                Tween.moveTo(0.1f, bx - 10, by + 13, EaseType.SineOut),
                Tween.moveTo(0.1f, bx, by + 5, EaseType.SineOut),
                Tween.moveTo(0.08f, bx - 7, by + 12, EaseType.SineIn),
                Tween.moveTo(0.08f, bx, by + 5, EaseType.SineIn),
                Tween.moveTo(0.1f, bx - 10, by + 10, EaseType.SineOut),
                Tween.moveTo(0.05f, bx, by, EaseType.SineOut),
                Tween.runOnce(() -> {
                    spawnFog();
                })
        ));
    }

    private void spawnFog() {
        // If the board refuses to open this slot, the box stays in place and, with done already
        // true, can never burst again.
        if (!board.openGiftBox(index)) return;
        SpineNode fog = new SpineNode("RushFog");
        fog.setParam("animation", 0);
        fog.setSpeed(0.6f);
        fog.setOwner(this);
        // The fog follows the box as owner, placed 20 below its origin.
        fog.setOffset(0, -20);
        SceneUtils.addEffect(fog);
        // Both actions run together, so the box is removed as its 0.2 fade ends.
        addAction(Tween.fadeTo(0.2f, 0));
        addAction(Tween.removeAfter(0.2f));
    }

    @Override
    public void onActionStart(TouchInfo tinfo) {
        
    }

    @Override
    public void onActionDone(TouchInfo tinfo) {
        if (done) return;
        if (kind == 4){
            ((GameStage)screen).tagHelper.guide.logMergeMonsterEgg(3);
            MonsterEggDialog dialog = screen.getDialogs().openDialog(MonsterEggDialog.class, monsterId);
            ((GameStage)screen).tagHelper.guide.logMergeMonsterEgg(4);
            // Confirm keeps the egg: the glow goes, slot type 6 is saved, the box turns kind 6 and
            // bursts after 10, or at once if tapped again, since kind 6 takes the plain branch.
            // Decline bursts at once.
            dialog.setResultCallback(new MonsterEggDialog.ResultCallback() {
                @Override
                public void onResult(boolean confirmed) {
                    if (confirmed) {
                        if (eggLight != null){
                            eggLight.remove();
                            eggLight = null;
                        }
                        player.parkManager.setBoxType(index, 6);
                        setKind(6);
                        addAction(Tween.delayRun(10, ()-> {
                            playBurst();
                        }));
                    }
                    else {
                        playBurst();
                    }
                }
            });
        }
        else if (kind == 5){
            // monsterId is replaced by the current special level before the dialog opens. setMonsterId
            // later uses this value.
            monsterId = player.specialBoxManager.pickRewardMonsterId();
            ((GameStage)screen).tagHelper.guide.logSpecialBox(3);
            SpecialGiftBoxDialog dialog = screen.getDialogs().openDialog(SpecialGiftBoxDialog.class, monsterId);
            // Either answer records the outcome with specialBoxManager and then bursts; only a
            // true result writes monsterId to the slot.
            dialog.setResultListener(new SpecialGiftBoxDialog.ResultListener() {
                @Override
                public void onResult(boolean result) {
                    if (result){
                        player.specialBoxManager.onBoxOpened(true);
                        player.parkManager.setMonsterId(index, monsterId);
                    }
                    else{
                        ((GameStage)screen).tagHelper.guide.logSpecialBox(10);
                        player.specialBoxManager.onBoxOpened(false);
                    }
                    playBurst();
                }
            });
            ((GameStage)screen).tagHelper.guide.logSpecialBox(4);
        }
        else{
            playBurst();
        }
    }

    @Override
    public void onActionEnd(TouchInfo tinfo) {
        
    }

    @Override
    public boolean isAlive(TouchInfo touchInfo) {
        // Always true, so the box keeps receiving touch events for as long as it exists.
        return true;
    }

    /**
     * Plays the same 0.4 pulse after delay; if time is above zero, the burst is timed from the
     * pulse's end, so time 2 and delay 0.5 burst at 2.9.
     */
    public void playHop(float time, float delay) {
        if (done) return;
        addAction(Tween.sequence(
                Tween.delay(delay),
                Tween.scaleTo(0.1f, 1.3f, EaseType.SineOut),
                Tween.scaleTo(0.1f, 1, EaseType.SineOut),
                Tween.scaleTo(0.1f, 1.2f, EaseType.SineOut),
                Tween.scaleTo(0.1f, 1, EaseType.SineOut)
        ));
        if (time > 0){
            addAction(Tween.delayRun(time + delay + 0.4f, ()-> {
                playBurst();
            }));
        }
        if (kind == 4){
            // Only egg boxes get the glow, centred on the box and raised by 20.
            ParticleEffect eggLight = new ParticleEffect("egg_light");
            eggLight.setPosition(getWidth()*0.5f, getHeight()*0.5f + 20);
            addChild(eggLight);
            this.eggLight = eggLight;
        }
    }
}
