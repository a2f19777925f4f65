/*
 * Gives a component one fixed color per state: the constructor fills a table of stateCount colors
 * from StateData, and apply sets the entry for the state index it is handed.
 */
package com.ui;

class ColorBinding extends StateTween {

	ColorBinding(StateData data, Component me) {
		super(data);
		// There is one color per state. All start from the default or the component's color, then
		// get per-state overrides; an index of -1 or one out of range is skipped.
		colors = new int[stateCount];
		
		if(data.defaultValue!=null) {
			int color = ((StateData.IntValue)data.defaultValue).value;
			for(int i=0;i<colors.length;i++)
				colors[i] = color;
		}
		else {
			for(int i=0;i<colors.length;i++)
				colors[i] = me.getColor();
		}
		if(data.values!=null) {
			for(int i=0;i<data.indices.length;i++) {
				int index = data.indices[i];
				if(index<colors.length && index!=-1)
					colors[index] = ((StateData.IntValue)data.values[i]).value;
			}
		}
	}
	
	@Override
	void apply(Component me, Component dest, int index, boolean complete) {
		// index must lie in 0..stateCount-1, or the array access throws.
		me.setColor(colors[index]);
	}

	int[] colors;
}
