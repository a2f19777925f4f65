/*
 * Renders one row of a revenue ranking list. read looks up the named child widgets after the
 * component is loaded from JSON, and bind fills them from a RevenueSchedule entry. For this reason
 * bind works only after read. Ranks 1 to 3 show a medal image, and higher ranks show the number as
 * text.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.data.RevenueSchedule;
import com.ui.Component;
import com.ui.FilledImage;
import com.ui.Image;
import com.ui.Label;

public class RankItem extends Component {
    Image bg;

    Label numLabel;
    FilledImage medalImage;
    Label nameLabel;
    FilledImage icon;

    RevenueSchedule data;
    Label goldLabel;

    @Override
    protected void read(JsonValue jsonValue) {
        super.read(jsonValue);
        bg = findActor("bg");
        medalImage = findActor("medal");
        numLabel = findActor("num");
        nameLabel = findActor("name");
        icon = findActor("icon");
        goldLabel = findActor("gold");
    }

    void bind(RevenueSchedule entry) {
        this.data = entry;
        float width = bg.getWidth();
        float height = bg.getHeight();
        bg.setWidth(width);
        bg.setHeight(height);

        // stepCount acts as the rank. For 7, the label shows "7" and the medal is hidden. For 1 or
        // 2 the medal URL is "rank/1" or "rank/2", and any value of 3 or less other than those,
        // including 0 or negatives, gets "rank/3".
        numLabel.setVisible(entry.stepCount > 3);
        medalImage.setVisible(entry.stepCount <= 3);
        if (entry.stepCount > 3) {
            numLabel.setVisible(true);
            medalImage.setVisible(false);
            numLabel.setText("" + entry.stepCount);
        } else {
            medalImage.setVisible(true);
            numLabel.setVisible(false);
            // The size is read before setUrl and written back after it, so the medal keeps its
            // laid-out size whatever size the new image has.
            float width1 = medalImage.getWidth();
            float height1 = medalImage.getHeight();
            medalImage.setUrl(entry.stepCount == 1 ? "rank/1" : entry.stepCount == 2 ? "rank/2" : "rank/3");
            medalImage.setWidth(width1);
            medalImage.setHeight(height1);
        }
        // A null rankName leaves the label's previous text in place.
        if (entry.rankName != null) {
            nameLabel.setText(entry.rankName);
        }
        // The revenue text comes from the value's own toDisplayString formatting.
        goldLabel.setText(entry.revenue.toDisplayString());

        // The same size-keeping step as for the medal, applied to the rank icon.
        float width1 = icon.getWidth();
        float height1 = icon.getHeight();
        icon.setUrl(entry.getRankIcon());
        icon.setWidth(width1);
        icon.setHeight(height1);
    }
}
