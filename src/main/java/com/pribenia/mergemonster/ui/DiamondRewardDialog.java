/*
 * Shows a diamond reward whose amount arrives as the first show parameter, and closes when the
 * collect button is clicked. While the dialog is visible it is registered in UiManager.dialogs
 * under the key "DiamondRewardDialog"; onHide removes that entry.
 */
package com.pribenia.mergemonster.ui;

import com.ui.Button;
import com.ui.Callback;
import com.ui.Label;

public class DiamondRewardDialog extends Callback {
    private boolean autoCollect;
    private int amount;

    public DiamondRewardDialog() {
        load("main/界面/奖励/钻石获得奖励");
    }

    @Override
    public void setParams(Object[] params) {
        // params[0] must be an Integer. The second boolean is optional, and when it is absent
        // autoCollect keeps its previous value.
        amount = (int) params[0];
        if(params.length >= 2) {
            autoCollect = (boolean) params[1];
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        UiManager.dialogs.put("DiamondRewardDialog", this);
    }

    @Override
    protected void onHide() {
        super.onHide();
        UiManager.dialogs.remove("DiamondRewardDialog");
    }

    @Override
    public void onEnter() {
        Label num = find("num");
        // The amount is shown as plain digits with no formatting.
        num.setText("" + amount);
    }

    @Override
    protected void bindEvents() {
        Button collect = find("collect");

        collect.addClickListener(button -> {
            if(autoCollect) {
                close();
            } else {
                close();
            }
        });
    }
}
