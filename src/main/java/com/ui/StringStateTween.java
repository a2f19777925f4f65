package com.ui;

/**
 * Holds one text value per state index, which is applied by setting the component's text, or its
 * icon's url for an Icon binding.
 */
class StringStateTween extends StateTween {

    String[] values;
    final boolean icon;

    StringStateTween(StateData sd, Component con) {
        super(sd);
        values = new String[count];
        icon = sd.type == StateData.BindingType.Icon;
        String cur = icon ? con.getUrl() : con.getText();
        // A default value from the state data takes priority over the component's current value.
        if (sd.defaultValue != null) {
            cur = ((StateData.StringValue) sd.defaultValue).text;
        }

        int i;
        // If both are null, the slots stay null until an item overrides them.
        if (cur != null) {
            for (i = 0; i < values.length; i++) {
                values[i] = cur;
            }
        }

        if (sd.items != null) {
            // indices and items are parallel arrays, and indices of -1 or past count are skipped.
            for (i = 0; i < sd.indices.length; i++) {
                int idx = sd.indices[i];
                if (idx < values.length && idx != -1) {
                    values[idx] = ((StateData.StringValue) sd.items[i]).text;
                }
            }
        }
    }

    @Override
    void apply(Component con, Component grid, int idx, boolean over) {
        if (icon)
            con.setUrl(values[idx]);
        else
            con.setText(values[idx]);
    }
}
