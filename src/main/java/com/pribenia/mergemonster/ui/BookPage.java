/*
 * Displays a collection page of thirty monster slots and greys out each slot whose monster the
 * player has not unlocked. The constructor finds the slot images named "item1" to "item30" and
 * pairs each one with a BookItem holding its id. Each time the page is entered, onEnter re-reads
 * the lock states and hides the platform banner, and onExit shows the banner again. bindListeners
 * gives every slot a press effect and opens MonsterBookDetailDialog with the slot's id on click.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.ui.Button;
import com.ui.Callback;
import com.ui.FilledImage;
import com.ui.TouchInfo;
import com.ui.TouchListener;

public class BookPage extends Callback {
    private final Player player;
    Array<BookItem> items = new Array<>();

    public BookPage() {
        stage.loadPackage("res/idle_book.fui");
        loadPage("book/图鉴");
        setSize(stage.getWidth(), stage.getHeight());
        player = ((GameStage) stage).player;

        // Ids run from 1 to 30 inclusive, so list position p holds id p + 1, and the layout must
        // contain every name from "item1" to "item30" under node/items.
        for (int i = 1; i <= 30; i++) {
            FilledImage itemImg = findActor("node", "items", "item" + i);
            BookItem item = new BookItem();
            item.itemImage = itemImg;
            item.itemId = i;
            items.add(item);
        }
    }

    private void refreshItems() {
        for (int i = 0; i < items.size; i++) {
            BookItem bookItem = items.get(i);
            // The manager is asked again on each entry, so monsters unlocked since the last visit
            // show in colour.
            bookItem.unlocked = player.monsterManager.isMonsterUnlocked(bookItem.itemId);
            bookItem.itemImage.setGray(!bookItem.unlocked);
            bookItem.itemImage.setUnlocked(bookItem.unlocked);
        }
    }

    @Override
    protected void onEnter() {
        this.refreshItems();
        ((GameStage) this.stage).platform.setBannerVisible(false);
    }

    @Override
    protected void onExit() {
        super.onExit();
        ((GameStage) this.stage).platform.setBannerVisible(true);
    }

    @Override
    protected void bindListeners() {
        Button backBtn = findActor("node", "backBtn");
        backBtn.addClickListener(button -> {
            closePage();
        });

        // The one-element array is just the loop counter; each listener captures its own local
        // item, so a tap always acts on the slot it was attached to.
        final int[] i = {0};
        for (; i[0] < items.size; i[0]++) {
            BookItem item = items.get(i[0]);
            item.itemImage.addListener(new TouchListener() {
                @Override
                public boolean onTouchDown(TouchInfo touchInfo) {
                    // On press the slot dims to 0.8 alpha and grows by 5 percent; cancel and click
                    // both restore 1.0 and 1.0.
                    item.itemImage.setAlpha(0.8f);
                    item.itemImage.setScale(1.05f);
                    return true;
                }

                @Override
                public void onCancel(TouchInfo touchInfo) {
                    item.itemImage.setAlpha(1.0f);
                    item.itemImage.setScale(1f);
                }

                @Override
                public void onDragged(TouchInfo touchInfo) {

                }

                @Override
                public void onClick(TouchInfo touchInfo) {
                    item.itemImage.setAlpha(1.0f);
                    item.itemImage.setScale(1f);
                    // The dialog opens on the stage's current page with the slot's 1-based id,
                    // whether or not the slot is unlocked.
                    stage.getPage().openDialog(MonsterBookDetailDialog.class, item.itemId);
                }
            });
            // unlocked holds whatever refreshItems last set, or false if refreshItems has not yet
            // run.
            item.itemImage.setUnlocked(item.unlocked);
        }
    }

    @Override
    public boolean onBack() {
        closePage();
        return true;
    }

    /**
     * A slot image, its monster id and the lock state cached by the last refresh.
     */
    class BookItem {
        FilledImage itemImage;
        int itemId;
        boolean unlocked;
    }
}
