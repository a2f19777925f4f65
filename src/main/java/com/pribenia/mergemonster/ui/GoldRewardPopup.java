/*
 * Shows a gold reward amount and, when its collect button is pressed, plays the coin effect chosen
 * by the optional second argument before closing.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.MainScene;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Cost;
import com.ui.Label;

public class GoldRewardPopup extends Callback {
    private String rewardText;
    private int rewardType = 0;

    public GoldRewardPopup() {
        loadLayout("main/界面/奖励/金币获得奖励");
    }

    @Override
    public void loadData(Object[] args) {
        // At least one argument is required. A Cost shows its own text, and any other object shows
        // its toString result.
        Object o = args[0];
        if (o instanceof Cost) {
            rewardText = ((Cost) o).getText();
        } else {
            rewardText = o.toString();
        }
        if (args.length >= 2) {
            rewardType = (int) args[1];
        }
    }

    @Override
    public void refreshView() {
        Label lb = findChild("num");
        lb.setText(rewardText);
    }

    @Override
    protected void bindButtons() {
        Button btn = findChild("collect");
        btn.addClickListener(__ -> {
            // Type 1 flies coins from the light icon and shows floating text. Type 2 starts a coin
            // rain and shows the text after 3.3 s. Any other value, including the default 0, only
            // closes.
            if (rewardType == 1) {
                ((MainScene) gameStage.getMainScene()).flyFromNode(
                        findChild("light", "icon"));
                ((MainScene) gameStage.getMainScene()).showFloatingText("+" + rewardText);
            } else if (rewardType == 2) {
                ((MainScene) gameStage.getMainScene()).startCoinRain();
                ((MainScene) gameStage.getMainScene()).showDelayedText("+" + rewardText, 3.3f);
            }
            close();
        });
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

}
