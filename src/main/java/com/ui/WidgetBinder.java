/*
 * Links a source component's state to a target: each StateData becomes a StateTween chosen by its
 * type, and the binder registers as a listener on the target's nodeHandler and on the target
 * itself. Property changes arriving through onPropertyChanged go to every binding whose id
 * matches. release unregisters both listeners and drops all references.
 */
package com.ui;

class WidgetBinder implements Component.WidgetListener, NodeHandler.NodeListener {

	private Component target;
	private Component source;
	StateTween[] bindings;

	WidgetBinder (StateData[] bindings, Component source, Component target) {
		this.bindings = new StateTween[bindings.length];
		for (int i = 0; i < bindings.length; i++) {
			this.bindings[i] = createBinding(bindings[i], source);
		}
		target.nodeHandler.addListener(this);
		target.addWidgetListener(this);
		this.target = target;
		this.source = source;
	}
	
	/**
	 * Any type without a case falls back to a plain StateTween built from the data alone, with no
	 * source.
	 */
	static StateTween createBinding (StateData data, Component source) {
		switch (data.type) {
		case Display:
			return new BoolStateTween(data, source);
		case XY:
			return new XYBinding(data, source);		
		case Text:
			return new TextBinding(data, source);
		case Look:
			return new LookBinding(data, source);
		case Size:
			return new SizeBinding(data, source);
		case Icon:
			return new StringStateTween(data, source);
		case Color:
			return new ColorBinding(data, source);
		default:
			return new StateTween(data);
		}
	}

	void release () {
		if (target != null) {
			if (target.nodeHandler != null)
				target.nodeHandler.removeListener(this);
			target.removeWidgetListener(this);
			target = null;
		}
		this.source = null;
		this.bindings = null;
	}

	/**
	 * Several bindings may share an id; each match is applied, in array order.
	 */
	void updateBindings (int valueId, int newValue, boolean chain) {
		for (int i = 0; i < bindings.length; i++) {
			StateTween binding = bindings[i];
			if (binding.id == valueId) {
				binding.apply(source, target, newValue, chain);
			}
		}
	}

	@Override
	public void onPropertyChanged (Component component, String fullId, int valueId, String name, int newValue, boolean chain) {
		updateBindings(valueId, newValue, chain);
	}

	/**
	 * Only the node listener is removed here; the widget listener and the bindings stay until
	 * release.
	 */
	@Override
	public void onDetach (Component component) {
		if (target != null) {
			if (target.nodeHandler != null)
				target.nodeHandler.removeListener(this);
			target = null;
		}
	}

	/**
	 * Checks for null because release clears bindings.
	 */
	void drawAll (Painter painter) {
		if (bindings != null) {
			for (int i = 0; i < bindings.length; i++) {
				bindings[i].draw(painter);
			}
		}
		
	}
}
