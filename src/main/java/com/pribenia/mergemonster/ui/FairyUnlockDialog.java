/*
 * Full-screen dialog that shows a newly unlocked fairy, whose id arrives as the first show
 * parameter. On entering, the fairy's resource name from FairyMonsterManager becomes the spine
 * skin and the "stand" animation plays. The collect button and the back key both close it.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.GameStage;
import com.ui.Button;
import com.ui.Callback;

import unnamed.SpineNode;

public class FairyUnlockDialog extends Callback {
    private String fairyId;
    private final SpineNode spineNode;
    private final Player player;

    public FairyUnlockDialog() {
        load("fairy/界面/精灵解锁获得界面");
        setSize(gameStage.getWidth(), gameStage.getHeight());
        spineNode = find("m_spineNode");
        player = ((GameStage) gameStage).player;
    }

    @Override
    public void setParams(Object[] params) {
        // Empty params leave fairyId unchanged, so a reused dialog keeps the previous fairy.
        if (params.length > 0) {
            fairyId = (String) params[0];
        }
    }

    @Override
    protected void onEnter() {
        // Without an id, the spine keeps the skin and animation it already had.
        if(fairyId != null) {
            String resName = player.fairyMonsterManager.getResName(fairyId);
            spineNode.setSkin(resName);
            spineNode.setAnimation("stand");
        }
    }

    @Override
    protected void bindEvents() {
        Button but = find("collect");
        but.addClickListener(button -> {
            close();
        });
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }
}
