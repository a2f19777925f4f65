/*
 * Mirrors the player's fairy skill buffs onto the scene and casts skills once their cooldown ends.
 * refreshBuffs reads skillBuffManager. It turns on the scene effects of skills whose buff has time
 * left, turns off those whose time has run out, and sends cooled-down skills to tryActivateSkill.
 * Each skill id from "101" to "106" maps to its own effect on the runway panel or parking board.
 * skillStates stops an effect from being started or stopped twice, and the casting flag blocks new
 * activations for two seconds after a direct cast. onUpdate advances the scheduler. While skill
 * 101 is on, onUpdate also speeds up runway monsters near the lead monster.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.pribenia.mergemonster.data.FairySkillManager;
import com.pribenia.mergemonster.ui.FairyPanel;
import com.ui.Component;
import com.ui.Label;
import com.ui.Scheduler;
import unnamed.SpineNode;
import unnamed.GameBoard;
import unnamed.MonsterUnit;
import unnamed.RunwayPanel;

public class FairySkillHandler extends Component{
    
    /**
     * Ticked only from onUpdate, so its delayed and repeating calls run only while this component
     * updates.
     */
    private Scheduler timer=new Scheduler();
    public static class SkillState{
        boolean active=false;
    }
    
    private JsonMeta.FairySkillLevelMeta meta106;
    public ObjectMap<String,SkillState> skillStates=new ObjectMap<>();
    private Component castNode;
    private Player player;
    private JsonMeta.FairySkillLevelMeta meta103;
    /**
     * True while skill 101 is on. onUpdate then keeps an effect-carrying lead monster and applies
     * its area boost.
     */
    private boolean skillActive;
    /**
     * Level data of skill 101. It must be set before createFairyEffect, which reads its speed
     * scale.
     */
    private JsonMeta.FairySkillLevelMeta currentMeta;
    private RunwayPanel runNode;
    /**
     * The runway monster carrying the skill 101 effect. It is null when none exists or when the
     * one that did was removed.
     */
    private MonsterUnit fairyEffect;
    /**
     * Set for two seconds by a direct cast. It makes activateSkill and tryActivateSkill return at
     * once.
     */
    private boolean casting;

    @Override
    protected void onCreate() {
        castNode=findChild("castNode");
        // Assumes this component sits in a GameStage screen.
        player=((GameStage)screen).player;
        initChildren();
        findRunNode();
        
        // Buff state is refreshed from three sources: this schedule, FairySkillChange events, and
        // one delayed call shortly after creation.
        timer.schedule(1,this::refreshBuffs,null, -1);
        player.registerEvent(this, Player.EventType.FairySkillChange, this::refreshBuffs);
        timer.delay(0.1f, this::refreshBuffs);
    }
    
    @Override
    protected void onDispose() {
        // Drops every registration made for this component, including the FairySkillChange
        // callback.
        player.unregisterAll(this);
    }
    
    /**
     * Ready skills are collected and cast after the loop, so tryActivateSkill calls into
     * skillBuffManager only after the iteration over its skills ends.
     */
    void refreshBuffs(){
        Array<String> readySkills=new Array<>();
        // 更新技能状态
        for (ObjectMap.Entry<String,FairySkillManager.FairySkillState> buff : player.skillBuffManager.getSkills()) {
            Player.BuffEntryData data = buff.value.buff;
            SkillState skillState=skillStates.get(buff.key);
            if (data.duration > 0) {
                // 如果没有激活
                if (skillState == null || !skillState.active) {
                    // A running buff is applied with directly false: scene effects only, no cast
                    // banner and no casting lock.
                    activateSkill(buff.key, buff.value.getCurrentLevelMeta(), false);
                }
            } else {
                if (skillState != null) { // 如果是激活的
                    // deactivateSkill returns early for an inactive state, so this can run on
                    // every refresh.
                    deactivateSkill(buff.key);
                }
                // 如果没有激活并且没有cd
                if (data.cdTime <= 0) {
                    readySkills.add(buff.key);
                }
            }
        }
        for(int i=0;i<readySkills.size;++i){
            tryActivateSkill(readySkills.get(i));
        }
    }
    
    @Override
    public void findRunNode(){
        runNode=(RunwayPanel)root.findChild("run");
    }
    
    public void createFairyEffect(){
        // If the runway has no lead monster, fairyEffect becomes null, and onUpdate tries again
        // each frame while skill 101 is on.
        MonsterUnit m=runNode.findLeadMonster();
        if(m!=null){
            m.playAnimation("run/fairy_1");
            m.startParticleTrail("怪物拖尾-金色光效.plist");
            m.setSpeedBonus(currentMeta.getSpeedScale());
            m.setPaused(true);
        }
        fairyEffect=m;
    }
    
    /**技能激活*/
    public void activateSkill(String skillId,JsonMeta.FairySkillLevelMeta meta,boolean directly){
        // Returns before the state is marked active, so a skill skipped during a cast is applied
        // by a later refresh.
        if(casting)return;
        SkillState state=skillStates.get(skillId);
        if(state==null){
            state=new SkillState();
            skillStates.put(skillId, state);
        }else{
            // An active skill is not started again, so its effects are never stacked.
            if(state.active){
                return;
            }
        }
        state.active=true;
        
        // 播放技能效果
        if(directly){
            casting=true;
            // Later activations are blocked for two seconds after a direct cast.
            timer.delay(2, ()->casting=false);
            Component effectNode=castNode.addView("fairy/界面/技能释放效果").findChild("head");
            effectNode.controllers.select("fairy", skillId);
            int level=player.fairyMonsterManager.getLevel(skillId);
            int maxlevel=player.fairyMonsterManager.getLevelCount(skillId);
            ((Label)effectNode.findChild("level")).setText(""+level);
            // A skill at or above its level count shows the max-level look.
            if(level>=maxlevel){
                effectNode.controllers.select("level", "level_max");
            }else{
                effectNode.controllers.select("level", "normal");
            }
        }else{
            casting=false;
        }
        
        // 激活技能
        if(skillId.equals("101")){
            skillActive=true;
            currentMeta=meta;
            // currentMeta is set first because createFairyEffect reads its speed scale.
            createFairyEffect();
            ((MainScene)screen.getTopScene()).resetFairyAnim();
        }else if(skillId.equals("102")){
            int maxlevel=player.monsterManager.getHighestUnlocked().getId();
            GameBoard board=(GameBoard)root.findChild("parkingLayer");
            // Picks a slot using 80% of the highest unlocked monster id, truncated: for example,
            // id 7 gives (int)5.6 = 5. A result of -1 means no slot was found and the skill does
            // nothing on the board.
            int slotId=board.pickRandomSlot((int)(maxlevel*0.8f));
            if(slotId!=-1){
                Component targetSlot=board.getSlotNode(slotId);
                board.placeMonsterWithFog(slotId);
                // Three lightning strikes play 0.1 s apart, at the slot's horizontal center and
                // top edge.
                SpineNode lightningEffect = new SpineNode("lightning");
                lightningEffect.setAnimation("animation", false);
                lightningEffect.setPosition(targetSlot.getWidth() * 0.5f, targetSlot.getHeight()); // 在怪物位置上方
                lightningEffect.setTimeScale(2f);
                targetSlot.addChild(lightningEffect);
                timer.delay(0.1f, ()->{
                    SpineNode lightningEffect2 = new SpineNode("lightning");
                    lightningEffect2.setAnimation("animation", false);
                    lightningEffect2.setPosition(targetSlot.getWidth() * 0.5f, targetSlot.getHeight()); // 在怪物位置上方
                    lightningEffect2.setTimeScale(2f);
                    targetSlot.addChild(lightningEffect2);
                });
                timer.delay(0.2f, ()->{
                    SpineNode lightningEffect3 = new SpineNode("lightning");
                    lightningEffect3.setAnimation("animation", false);
                    lightningEffect3.setPosition(targetSlot.getWidth() * 0.5f, targetSlot.getHeight()); // 在怪物位置上方
                    lightningEffect3.setTimeScale(2f);
                    targetSlot.addChild(lightningEffect3);
                });
            }
        }else if(skillId.equals("103")){
            meta103=meta;
            RunwayPanel run=(RunwayPanel)root.findChild("run");
            run.setPortalState(meta103.getPortalLevel());
        }else if(skillId.equals("104")){
            meta104=meta;
            RunwayPanel run=(RunwayPanel)root.findChild("run");
            // The speed scale is the gold ratio plus one: for example, a ratio of 0.5 gives 1.5.
            // Deactivation sets it back to 1.
            run.setSpeedScale(meta.getGoldRewardRatio()+1);
            
            // Only one fire node is made while one is held. Deactivation clears the field at once,
            // so a new activation during the "out" animation makes a fresh node.
            if(fireEffect==null){
                SpineNode fire=new SpineNode("fire");
                fire.setScale(0.375f);
                fire.setAnimation("come",false);
                fire.setListener(new AnimationState.AnimationStateAdapter(){
                    @Override
                    public void complete(AnimationState.TrackEntry event) {
                        // "come" hands over to a looping "stand". Finishing "out" removes the
                        // node, which is how deactivation takes it off the runway.
                        if(event.getAnimation().getName().equals("come")){
                            fire.playLoop("stand");
                        }else if(event.getAnimation().getName().equals("out")){
                            fire.remove();
                        }
                    }
                    
                });
                fire.setPosition(46, 445);
                run.addChild(fire);
                fireEffect = fire;
            }
        }else if(skillId.equals("105")){
            meta105=meta;
            RunwayPanel run=(RunwayPanel)root.findChild("run");
            // Deactivation sets the base speed back to 0.
            run.setBaseSpeed(meta.getSpeedScale());
            // Same entry, loop and exit handling as the fire effect, but added to the runway's ice
            // layer.
            if(iceEffect==null){
                SpineNode ice=new SpineNode("bing");
                ice.setScale(0.375f);
                ice.setTimeScale(2f);
                ice.setAnimation("come",false);
                ice.setListener(new AnimationState.AnimationStateAdapter(){
                    @Override
                    public void complete(AnimationState.TrackEntry event) {
                        if(event.getAnimation().getName().equals("come")){
                            ice.playLoop("stand");
                        }else if(event.getAnimation().getName().equals("out")){
                            ice.remove();
                        }
                    }
                    
                });
                ice.setPosition(10, -40);
                iceEffect=ice;
                run.findChild("m_iceEffectLayer").addChild(ice);
            }
        }else if(skillId.equals("106")){
            meta106=meta;
            RunwayPanel run=(RunwayPanel)root.findChild("run");
            run.showFairyEffect();
        }
    }
    
    private SpineNode fireEffect;
    private SpineNode iceEffect;
    private boolean fireActive;
    private JsonMeta.FairySkillLevelMeta meta104;
    private JsonMeta.FairySkillLevelMeta meta105;
    
    /**技能关闭*/
    void deactivateSkill(String skillId){
        SkillState state=skillStates.get(skillId);
        if(state==null)return;
        if(!state.active)return;
        state.active=false;
        if(skillId.equals("101")){
            skillActive=false;
            // Only a monster still in the scene has its figure, speed bonus, pause and trail
            // restored.
            if(fairyEffect!=null&&!fairyEffect.isRemoved()){
                fairyEffect.resetFigure();
                fairyEffect.setSpeedBonus(0);
                fairyEffect.setPaused(false);
                fairyEffect.stopParticleTrail();
            }
            fairyEffect=null;
        }else if(skillId.equals("103")){
            RunwayPanel run=(RunwayPanel)root.findChild("run");
            run.setPortalState(0);
        }else if(skillId.equals("104")){
            fireActive=false;
            RunwayPanel run=(RunwayPanel)root.findChild("run");
            run.setSpeedScale(1f);
            if(fireEffect!=null){
                fireEffect.setAnimation("out",false);
                fireEffect=null;
            }
        }else if(skillId.equals("105")){
            RunwayPanel run=(RunwayPanel)root.findChild("run");
            run.setBaseSpeed(0f);
            if(iceEffect!=null){
                iceEffect.setAnimation("out",false);
                iceEffect=null;
            }
        }else if(skillId.equals("106")){
            RunwayPanel run=(RunwayPanel)root.findChild("run");
            run.hideFairyEffect();
        }
    }
    
    @Override
    public void onUpdate(float delta){
        super.onUpdate(delta);
        timer.tick(delta);
        // Dropping a removed carrier lets the next lines move the effect to the new lead monster.
        if(fairyEffect!=null&&fairyEffect.isRemoved()){
            fairyEffect=null;
        }
        if(skillActive){
            if(fairyEffect==null)createFairyEffect();
            if(fairyEffect!=null){
                float x=fairyEffect.getX();
                float y=fairyEffect.getY();
                // 遍历跑道上的怪物
                for(IntMap.Entry<MonsterUnit> entry:runNode.getMonsters()){
                    MonsterUnit monster=entry.value;
                    // Skips the carrier and already boosted monsters, so a boost is not restarted
                    // every frame while in range.
                    if(monster==fairyEffect||monster.isSpeedBoosted())continue;
                    // The radius is 30: for example, an offset of (18, 24) gives 324 + 576 = 900 ≤
                    // 900, which counts as in range.
                    if(isWithinRange(x, y, 30, monster.getX(), monster.getY())){
                        monster.setSpeedBoost(currentMeta.getHitSpeedScale(), currentMeta.getHitSpeedDuration());
                    }
                }
            }
        }
    }
    
    /**尝试释放冷却结束的技能*/
    void tryActivateSkill(String skillId){
        if(casting)return;
        if(screen==null||screen.getTopScene()==null)return;
        // No casting while the fairy panel page is open.
        if(screen.getTopScene().hasPage(FairyPanel.class))return;
        // 是否有cd时间或者次数
        boolean skillReady=player.skillBuffManager.isSkillReady(skillId);
        // 是否有怪物
        if(skillId.equals("102")){
            int maxlevel=player.monsterManager.getHighestUnlocked().getId();
            GameBoard board=(GameBoard)root.findChild("parkingLayer");
            int slotId=board.pickRandomSlot((int)(maxlevel*0.8f));
            if(slotId==-1){
                skillReady=false;
            }
        }else if(skillId.equals("101")){
            // 有怪物
            if(!((RunwayPanel)root.findChild("run")).hasMonsters()){
                skillReady=false;
            }
        }
        if(skillReady){
            // The skill is started in the buff manager first, then its effects are applied as a
            // direct cast.
            player.skillBuffManager.activateSkill(skillId);
            if(skillId.equals("102")){
                activateSkill(skillId,player.skillBuffManager.getLevelMeta(skillId),true);
            }else{
                activateSkill(skillId,player.skillBuffManager.getLevelMeta(skillId),true);
            }
        }
    }
    
    boolean isWithinRange(float x,float y,float r,float x2,float y2){
        float dx=x2-x;
        float dy=y2-y;
        // Comparing squared distances avoids a square root. A point exactly at the radius counts
        // as in range.
        return dx*dx+dy*dy<=r*r;
    }
}
