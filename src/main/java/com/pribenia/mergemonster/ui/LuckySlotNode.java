/*
 * Draws a strip of equal cells that scrolls along one axis and stops with a chosen item in the
 * visible cell. Items are children of an inner content component and are laid out end to end by
 * addItem. spinTo moves content by whole loops of the strip plus the distance to the target, in
 * three eased phases. While spinning is true, act calls recycleItems every frame, which moves
 * items that have scrolled out to the other end of the strip. setup must run before addItem,
 * because addItem uses the cell size and direction set there.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.ui.Component;
import com.ui.LayoutUtils;
import com.ui.Renderer;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;
import com.fui.tween.TweenAction;

public class LuckySlotNode extends Component {
    public enum AlignType {
        kHorizontal,
        kVertical
    }

    float cellWidth = 100;
    float cellHeight = 100;
    float width = 100;
    float height = 100;
    int minRepeat = 3;
    int maxRepeat = 10;
    /**
     * The chance, from 0 to 1, that the last phase of a spin uses a back-out ease instead of
     * circ-out.
     */
    float backOutChance = 0.5f;
    boolean spinning = false;
    Array<Component> slotItems = new Array<>();
    AlignType alignType = AlignType.kVertical;
    /**
     * The length of one full loop of the strip: the item count times the cell size along the axis.
     */
    float contentSize;
    Vector2 direction = new Vector2();
    Component content = new Component();

    LuckySlotNode() {
        addChild(content);
    }

    interface FinishCallback {
        void onFinish();
    }

    public void setup(float cellWidth, float cellHeight, float width, float height, AlignType alignType) {
        setSize(cellWidth, cellHeight);
        this.width = cellWidth;
        this.height = cellHeight;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.alignType = alignType;
        // Places the origin of content at the centre of the cell. Item offsets are measured from
        // there.
        content.setOffset(new Vector2(this.width / 2, this.height / 2));
        if(alignType == AlignType.kVertical) {
            direction.set(0, 1);
        }
        else {
            direction.set(1, 0);
        }
    }

    public void setSpinParams(int minRepeat, int maxRepeat, float backOutChance) {
        this.minRepeat = minRepeat;
        this.maxRepeat = maxRepeat;
        this.backOutChance = backOutChance;
    }

    public Component addItem(Component item) {
        content.addChild(item);
        item.setOrigin(0.5f, 0.5f, true);
        // Each new item sits one cell further back along the axis. The third item (index 2) in a
        // vertical strip of 100-unit cells gets the offset (0, -200).
        float offset = -cellHeight * slotItems.size;
        item.setOffset(new Vector2(direction.x * offset, direction.y * offset));
        slotItems.add(item);
        contentSize = slotItems.size * (alignType == AlignType.kVertical ? cellHeight : cellWidth);
        return item;
    }

    // Moves items that scrolled past the visible cell to the other end of the strip.
    public void recycleItems() {
        // Item positions are taken relative to this node by adding the position of content.
        float cx = content.getX();
        float cy = content.getY();
        for(int i=0; i < slotItems.size; ++i) {
            Component item = slotItems.get(0);
            float x = item.getX() + cx;
            float y = item.getY() + cy;

            if(alignType == AlignType.kVertical) {
                // Stops once the front item is inside the visible cell. The loop runs at most once
                // per item.
                if(y > 0 && y < cellHeight) {
                    break;
                }
                float y1 = y - cellHeight / 2;
                float y2 = y + cellHeight / 2;
                // The front item's lower edge is past the top of the cell. It moves to one cell
                // behind the last item and to the end of the list. With 100-unit cells, an item at
                // y 160 has an edge at 110 and is moved.
                if(y1 > cellHeight) {
                    item.setY(slotItems.get(slotItems.size - 1).getY() - cellHeight);
                    slotItems.removeIndex(0);
                    slotItems.add(item);
                    continue;
                }
                else if(y2 > cellHeight) {
                    Component lastItem = slotItems.get(slotItems.size - 1);
                    lastItem.setY(item.getY() + cellHeight);
                    slotItems.removeIndex(slotItems.size - 1);
                    slotItems.insert(0, lastItem);
                    continue;
                }
            }
            else {
                if(x > 0 && x < cellWidth) {
                    break;
                }
                float x1 = x - cellWidth / 2;
                float x2 = x + cellWidth / 2;
                if(x1 > cellWidth) {
                    item.setX(slotItems.get(slotItems.size - 1).getX() - cellWidth);
                    slotItems.removeIndex(0);
                    slotItems.add(item);
                    continue;
                }
                else if(x2 < cellWidth) {
                    Component lastItem = slotItems.get(slotItems.size - 1);
                    lastItem.setX(item.getX() + cellWidth);
                    slotItems.removeIndex(slotItems.size - 1);
                    slotItems.insert(0, lastItem);
                    continue;
                }
            }
            break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        layoutChildren();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void spinTo(float accelTime, float constantTime, float deaccelTime, int idx, FinishCallback callback) {
        // An empty strip returns at once and the callback is never called.
        if(slotItems.size <= 0) {
            return;
        }
        // Refreshes the layout, so the positions below match what is currently drawn.
        content.updateLayout();

        float cx = content.getX();
        float cy = content.getY();
        Component endItem = slotItems.get(idx);
        // offset is the distance that brings the target item's centre to the middle of the cell.
        float offset = alignType == AlignType.kVertical ? cellHeight/2 - (cy + endItem.getY()) : cellWidth/2 - (cx + endItem.getX());
        // Example: 6 items of 100 give a contentSize of 600. Five loops with an offset of 200 give
        // 3200. Acceleration then takes 160 to 320 of that and deceleration 320 to 640, and the
        // constant phase covers the rest, so the three moves add up to totalLength.
        float totalLength = MathUtils.random(minRepeat, maxRepeat) * contentSize + offset;
        float accelLength = MathUtils.random(0.05f, 0.1f) * totalLength;
        float deaccelLength = MathUtils.random(0.1f, 0.2f) * totalLength;
        float constantLength = totalLength - accelLength - deaccelLength;

        Vector2 accelOffset = new Vector2(direction.x * accelLength, direction.y * accelLength);
        Vector2 deaccelOffset = new Vector2(direction.x * deaccelLength, direction.y * deaccelLength);
        Vector2 constantOffset = new Vector2(direction.x * constantLength, direction.y * constantLength);

        TweenAction accelTween = Tween.move(accelTime, accelOffset.x, accelOffset.y, EaseType.CircIn);
        TweenAction constantTween = Tween.move(constantTime, constantOffset.x, constantOffset.y);
        boolean useBackOut = MathUtils.random(1f) < backOutChance;
        TweenAction deaccelTween = Tween.move(deaccelTime, deaccelOffset.x, deaccelOffset.y, useBackOut ? EaseType.BackOut : EaseType.CircOut);
        // The callback runs before spinning is cleared, so recycling still runs on the frame this
        // tween fires.
        TweenAction finishTween = Tween.callback(tween -> {
            if (callback != null) {
                callback.onFinish();
            }
            spinning = false;
        });
        content.runTween(Tween.sequence(accelTween, constantTween, deaccelTween, finishTween));
        // Setting this flag turns on recycleItems in act for the length of the tween.
        spinning = true;
    }

    @Override
    public void draw(Renderer renderer) {
        beginDraw(renderer);
        Rectangle viewRect = new Rectangle();
        // The clip rectangle covers the stage's design area, projected through the renderer's
        // current transform.
        Vector2 hitPoint = stage.viewport.project(stage.designWidth, stage.designHeight);
        float vw = hitPoint.x - stage.viewport.x;
        float vh = hitPoint.y - stage.viewport.y;
        LayoutUtils.projectRect(stage.viewport.x, stage.viewport.y, vw, vh, renderer.transform, viewRect);
        // Flushing first means draws already batched are not cut by the new scissor.
        renderer.flush();
        boolean needClip = ScissorStack.pushScissors(viewRect);
        // pushScissors returns false for a zero-area rectangle: nothing of the strip would show,
        // so nothing is drawn.
        if(!needClip) {
            return;
        }
        Component[] items = children.items;
        for (int i = 0; i < children.size; i++) {
            // Only visible children are drawn. recycleItems keeps repositioning even hidden ones
            // while a spin is running.
            if (!items[i].visible) continue;
            items[i].draw(renderer);
        }

        if(needClip){
            // Flushes again so the children are drawn while the scissor still holds, then removes
            // it.
            renderer.flush();
            ScissorStack.popScissors();
        }
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        if(spinning) {
            recycleItems();
        }
    }
}
