/*
 * Component that carries some of its children along with it. setup records the group's base
 * position. While pageIndex is -1, buildEntries collects the chosen children and their positions
 * at that time. Afterwards layout moves them by the group's offset from that base, and setVisible
 * passes visibility changes on to them. onDetach clears the list so that it gets built again.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

public class RelationGroup extends Component {
    static class RelationEntry {
        Component target;
        float originY;
        float originX;
    }

    @Override
    void setup(SetupParams sp) {
        super.setup(sp);
        baseX = sp.x;
        baseY = sp.y;
    }

    @Override
    protected void buildEntries() {
        if (pageIndex == -1) {
            entries = new Array<>(RelationEntry.class);
            // Only children whose pageIndex equals the last child's index are collected. With no
            // children it stays -1, so the next call builds the list again.
            pageIndex = children.size - 1;
            Component child;
            for (int i = 0; i < children.size; i++) {
                child = children.items[i];
                if (pageIndex == child.pageIndex) {
                    RelationEntry entry = new RelationEntry();
                    entry.target = child;
                    entry.originX = child.getX();
                    entry.originY = child.getY();
                    entries.add(entry);
                }
            }
        }
    }

    @Override
    protected void onAttach() {
        super.onAttach();
    }

    @Override
    protected void onDetach() {
        // After this, layout and setVisible no longer move or show the related children until
        // buildEntries collects them again.
        super.onDetach();
        entries = null;
        pageIndex = -1;
    }

    @Override
    public void setVisible(boolean visible) {
        // Reacts only to an actual change, so a repeated call leaves the children's visibility
        // untouched.
        if (this.visible != visible) {
            super.setVisible(visible);
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    RelationEntry entry = entries.items[i];
                    entry.target.setVisible(visible);
                }
            }
        }
    }

    @Override
    public void layout() {
        super.layout();
        if (entries != null) {
            RelationEntry entry;
            // Move each related child by the same offset this group moved from its base position
            for (int i = 0; i < entries.size; i++) {
                entry = entries.items[i];
                // For example, base (100,50), now at (120,50) and a child origin at (10,10) puts
                // the child at (30,10).
                float x = getX() - baseX;
                float y = getY() - baseY;
                entry.target.setPosition(entry.originX + x, entry.originY + y);
            }
        }
    }

    private float baseX;
    private float baseY;
    private int pageIndex = -1;
    Array<RelationEntry> entries = null;
}
