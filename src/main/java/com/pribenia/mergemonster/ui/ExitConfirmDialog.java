/*
 * Full-screen confirmation shown before quitting the game. The leave button asks libGDX to exit
 * the application; the stay button, the close button and the back key only close the dialog.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.Gdx;
import com.ui.Button;
import com.ui.Callback;

public class ExitConfirmDialog extends Callback {
    public ExitConfirmDialog() {
        load("main/界面/商业化/退出游戏界面");
        // The dialog covers the whole stage, so touches outside its panel do not reach the game
        // behind it.
        setSize(gameStage.getWidth(), gameStage.getHeight());
    }

    @Override
    protected void onShow() {
        super.onShow();
        setDuration(200);
    }

    @Override
    protected void bindEvents() {
        ((Button) find("leaveBtn")).addClickListener(button -> {
            Gdx.app.exit();
            close();
        });

        ((Button) find("stayBtn")).addClickListener(button -> close());
        ((Button) find("close")).addClickListener(button -> close());
    }

    @Override
    public boolean onBackPressed() {
        close();
        // Returning true marks the back key as consumed by this dialog.
        return true;
    }

    @Override
    protected void onEnter() {

    }
}
