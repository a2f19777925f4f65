/*
 * Keeps one visibility flag per state index. Indices listed in the state data are true and all
 * others are false, so apply shows the component only in the listed states.
 */
package com.ui;

class BoolStateTween extends StateTween {

    boolean[] flags;

    BoolStateTween(StateData sd, Component con) {
        super(sd);
        flags = new boolean[count];
        int i;
        for (i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        if (sd.items != null) {
            for (i = 0; i < sd.indices.length; i++) {
                int idx = sd.indices[i];
                if (idx < flags.length && idx != -1) {
                    flags[idx] = true;
                }
            }
        }
    }

    @Override
    void apply(Component con, Component grid, int idx, boolean over) {
        con.setVisible(flags[idx]);
    }
}
