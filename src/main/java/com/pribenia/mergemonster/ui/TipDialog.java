/*
 * Floating tip that shows the given text, centers itself on the stage, then after 0.3 s rises 100
 * units while fading over 1.5 s, with a 1.8 s wait covering both.
 */
package com.pribenia.mergemonster.ui;

import com.ui.Dialog;
import com.ui.LayoutUtils;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

/**
 * 通用提示，上浮并淡出
 */
public class TipDialog extends Dialog {
    /**
     * 带文本对话框
     */
    public TipDialog(String text) {
        loadLayout("main/通用组件/通用提示");

        // If the layout's "code" property has an entry equal to text, that entry is selected; any
        // other text is shown as the message.
        if (props.hasEntry("code", text)) {
            props.put("code", text);
        } else {
            setMessage(text);
        }
    }

    @Override
    protected void init() {
        super.init();

        LayoutUtils.alignTo(this, stage.getWidth() * 0.5f, stage.getHeight() * 0.5f);
        addAction(Tween.sequence(Tween.delay(0.3f), Tween.moveBy(1.5f, 0, -100, EaseType.QuadInOut)));
        addAction(Tween.sequence(Tween.delay(0.3f), Tween.fadeTo(1.5f, 0)));
        addAction(Tween.wait(1.8f));
    }
}
