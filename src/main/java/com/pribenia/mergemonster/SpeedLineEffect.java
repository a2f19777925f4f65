/*
 * Plays a speed-line effect on two Spine nodes, looked up as effectNode1 and effectNode2. Each
 * node starts its come animation, switches to its loop when that completes, and a 2 s delay tween
 * then sets its out animation. Setup runs only on the first init: effectNode is assigned there and
 * checked on entry, so listeners and tweens are not added twice.
 */
package com.pribenia.mergemonster;

import com.esotericsoftware.spine.AnimationState;
import com.ui.Component;
import com.fui.tween.Tween;

import unnamed.SpineNode;

/**
 * 速度线特效
 * - 使用双层动画（进入 -> 循环 -> 退出）叠加播放。
 */
class SpeedLineEffect extends Component {
    private SpineNode effectNode;

    @Override
    protected void init() {
        super.init();
        if (effectNode == null) {
            final SpineNode node = (SpineNode) nodes.get("effectNode1");
            this.effectNode = node;
            node.setSkin("speedline");
            node.setAnimation("come1", false);
            node.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    // When complete reports an entry whose name is "come1", the loop starts; out1
                    // replaces it 2 s after setup.
                    if (entry.getAnimation().getName().equals("come1")) {
                        node.playLoop("loop1");
                    }

                }
            });
            this.addTween(Tween.delay(2.0F, () -> {
                node.setAnimation("out1", false);
            }));
            this.addTween(Tween.delay(3.0F));
            SpineNode node2 = (SpineNode) nodes.get("effectNode2");
            node2.setSkin("speedline");
            node2.setAnimation("come2", false);
            // Mirrors the first node's listener: only the completion of come2 starts loop2.
            node2.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    if (entry.getAnimation().getName().equals("come2")) {
                        node2.playLoop("loop2");
                    }

                }
            });
            this.addTween(Tween.delay(2.0F, () -> {
                node2.setAnimation("out2", false);
            }));
        }

    }
}
