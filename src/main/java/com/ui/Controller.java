/*
 * Groups are made on demand by name and are also kept in creation order, which gives each group
 * its id and lets "" and trigger address groups by position. setState and its aliases fire the
 * listeners, then the owner's nodeHandler, but only when the index changes. Transitions are
 * suppliers of fresh actions: postEvent builds one, runs it on the owner and keeps it under its
 * name until stop removes it.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.fui.tween.Action;

import java.util.function.Supplier;

/**
 * A node's named state groups (each a list of state names with one selected) and its named
 * transitions. Listeners hear every state change.
 */
public class Controller {

	/** Hears a state change: (owner, group name, group index, new state, new index, animated). */
	public interface NodeListener {
		void onTabChanged(Component owner, String group, int groupIndex, String state, int index, boolean animate);
	}

	/** One group: its state names and the selected one. */
	public static class StateGroup {
		public final String name;
		public final int id;
		final Array<String> states = new Array<>();
		/**
		 * -1 until a state is selected; addGroup selects 0 when the group gets its first states.
		 */
		int index = -1;

		StateGroup(String name, int id) {
			this.name = name;
			this.id = id;
		}

		public int getIndex() {
			return index;
		}

		public String getState() {
			return index < 0 ? null : states.get(index);
		}
	}

	public final ObjectMap<String, StateGroup> groups = new ObjectMap<>();
	private final Array<StateGroup> order = new Array<>();
	private final Node owner;
	private final Array<NodeListener> listeners = new Array<>();
	private final ObjectMap<String, Supplier<Action>> transitions = new ObjectMap<>();
	private final ObjectMap<String, Action> playing = new ObjectMap<>();

	public Controller(Node owner) {
		this.owner = owner;
	}

	/** Declares a group with its states, the first selected. */
	public StateGroup addGroup(String name, String... states) {
		// Called again for an existing name, addGroup appends the states, duplicates included, and
		// keeps the selection.
		StateGroup g = group(name);
		g.states.addAll(states);
		if (g.index < 0 && g.states.size > 0)
			g.index = 0;
		return g;
	}

	/** The named group, made when missing; "" names the first group. */
	StateGroup group(String name) {
		// When no group exists yet, "" becomes a real group with that name.
		if (name.isEmpty() && order.size > 0)
			return order.first();
		StateGroup g = groups.get(name);
		if (g == null) {
			// The id is the position in creation order: the third group made gets id 2.
			g = new StateGroup(name, order.size);
			groups.put(name, g);
			order.add(g);
		}
		return g;
	}

	/** Selects a state by name (an unknown name joins the group) or, for a number, by index. */
	public void setState(String group, Object state) {
		StateGroup g = group(group);
		int i;
		if (state instanceof Number) {
			i = ((Number) state).intValue();
			// Missing slots are filled, each named by its own index: on an empty group,
			// setState(g, 2) adds "0", "1" and "2" and selects 2. A negative number adds nothing
			// and leaves no state selected.
			while (g.states.size <= i)
				g.states.add(String.valueOf(g.states.size));
		} else {
			String s = String.valueOf(state);
			i = g.states.indexOf(s, false);
			if (i < 0) {
				g.states.add(s);
				i = g.states.size - 1;
			}
		}
		// Selecting the current index again fires nothing.
		if (i != g.index) {
			g.index = i;
			fire(g, false);
		}
	}

	private void fire(StateGroup g, boolean post) {
		Component c = owner instanceof Component ? (Component) owner : null;
		// The listener array is copied, so a listener can add or remove listeners while being
		// told.
		for (NodeListener l : listeners.toArray(NodeListener.class))
			l.onTabChanged(c, g.name, g.id, g.getState(), g.index, post);
		if (c != null)
			c.nodeHandler.changed(c, g.name, g.id, g.getState(), g.index, post);
	}

	public void setPage(String group, String state) {
		setState(group, state);
	}

	public void select(String group, String state) {
		setState(group, state);
	}

	public void set(String group, Object state) {
		setState(group, state);
	}

	public void play(String group, Object state) {
		setState(group, state);
	}

	public void setStateIndex(String group, int index) {
		setState(group, index);
	}

	public void setValue(String group, int index) {
		setState(group, index);
	}

	/** The selected index, -1 when none. */
	public int getState(String group) {
		return group(group).index;
	}

	/** The selected state's name. */
	public String getValue(String group) {
		return group(group).getState();
	}

	public void addListener(NodeListener listener) {
		listeners.add(listener);
	}

	public void setStateListener(NodeListener listener) {
		// Replaces every listener added before with this one.
		listeners.clear();
		listeners.add(listener);
	}

	/** Tells the listeners again about the state at group index groupIndex when it is state. */
	public void trigger(int groupIndex, String state) {
		// Fires only when that group's current state equals state, with the flag true instead of
		// false; the index does not change.
		if (groupIndex < order.size && state.equals(order.get(groupIndex).getState()))
			fire(order.get(groupIndex), true);
	}

	/** Selects the first state of every group. */
	public void reset() {
		// Groups without states are left alone; each other group fires only if it was not already
		// at 0.
		for (StateGroup g : order)
			if (g.states.size > 0)
				setState(g.name, 0);
	}

	// ---- transitions ----

	public void addTransition(String name, Supplier<Action> transition) {
		transitions.put(name, transition);
	}

	/** Plays a named transition once from its start ("" is the first one); unknown names do nothing. */
	public void play(String name) {
		postEvent(name, 0, 1);
	}

	private Supplier<Action> first() {
		// The first value the map's iterator yields, or null when no transition is registered.
		return transitions.size == 0 ? null : transitions.values().next();
	}

	public void play() {
		play("");
	}

	public void stop(String name) {
		Action a = playing.remove(name);
		// A transition stopped part way through lands on its last key frames, not where it was.
		if (a instanceof Transition && !((Transition) a).ended)
			a.act(Float.MAX_VALUE);
		if (a != null)
			owner.removeAction(a);
	}

	public void resetTransition(String name) {
		stop(name);
	}

	public void playTransition(String name, int times, int delay) {
		// The arguments swap places here: times and delay reach postEvent in the opposite order.
		postEvent(name, delay, times);
	}

	/**
	 * Plays a named transition from its start after delay seconds, times times in all (0 plays it
	 * once, -1 without end); a playing one of that name stops first.
	 */
	public void postEvent(String name, float delay, int times) {
		// An explicit "" transition wins; otherwise "" falls back to first(). Either way the
		// action is stored under the name given, so stop("") finds it.
		Supplier<Action> t = name.isEmpty() && !transitions.containsKey("") ? first() : transitions.get(name);
		if (t == null)
			return;
		stop(name);
		// The supplier builds a new action for each play, so a transition can be played again
		// after its last action was removed.
		Action a = t.get().repeat(times).setDelay(delay);
		playing.put(name, a);
		owner.runAction(a);
	}

	public void set(String name, float delay, int times) {
		postEvent(name, delay, times);
	}
}
