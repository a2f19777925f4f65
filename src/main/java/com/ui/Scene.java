/*
 * Tracks the dialogs of one screen. open builds a component of the requested class by reflection,
 * hands it its arguments and puts it under a lazily made dialog layer. It records the component in
 * dialogs by class and in openOrder by opening time, and opening a class already in dialogs reuses
 * that instance. Closing goes through a Callback's own close, otherwise through forget plus
 * removal. The many other open, show, close and has names all lead to these two paths.
 */
package com.ui;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

/**
 * The root of a screen. It owns a scheduler, its pages and the dialogs opened on it by class: a
 * dialog is created with its no-argument constructor, gets the arguments, is added on the dialog
 * layer (z 150: above a guide overlay at 100, below a fly layer at 200) at z order DIALOG_PRIORITY unless it chose one, and is kept in dialogs under its
 * class until it closes.
 */
public class Scene extends Page {
	public static final int DIALOG_PRIORITY = 100;

	/** Open dialogs by class, in the order they were opened. */
	public final ObjectMap<Object, Dialog> dialogs = new OrderedMap<>();
	/** The scene's named nodes (a get falls back to a search by name). */
	public final ObjectMap<String, Component> nodeMap = nodes;
	private final Array<Dialog> openOrder = new Array<>();
	private Component dialogLayer;
	/** Its layout's hooks, held until it is current (UiLoader.buildAll). */
	Array<Runnable> built;

	public Scene() {
		scheduler = new Scheduler();
	}

	/** Made current: its layout's hooks run, it shows, then it enters. */
	@Override
	public void enterTree() {
		// The layout's hooks run first, so onShow and the enter logic see fully loaded nodes.
		if (built != null)
			built.forEach(Runnable::run);
		onShow();
		super.enterTree();
	}

	/** Creates the dialog layer if it is not there yet. */
	public void prepare() {
		if (dialogLayer == null) {
			dialogLayer = new Component();
			// 150 puts the layer above the scene's lower children; showMessage labels use 151 to
			// sit just above it.
			dialogLayer.setZOrder(DIALOG_PRIORITY + 50);
			addChild(dialogLayer);
		}
	}

	/** Opens a dialog of the class with the arguments, or hands them to the one already open and refreshes it. */
	@SuppressWarnings("unchecked")
	public <T extends Component> T open(Class<T> cls, Object... args) {
		// Keys are runtime classes, so asking for a superclass of an open dialog finds nothing.
		Dialog existing = dialogs.get(cls);
		if (existing != null) {
			if (existing instanceof Callback) {
				((Callback) existing).deliverArgs(args);
				((Callback) existing).refreshView();
			}
			return (T) existing;
		}
		T c = newInstance(cls);
		if (c instanceof Callback)
			((Callback) c).deliverArgs(args);
		prepare();
		if (c instanceof Dialog) {
			// Z 0 counts as unset; a dialog that chose another order keeps it.
			if (c.getZOrder() == 0)
				c.setZOrder(DIALOG_PRIORITY);
			register((Dialog) c);
		}
		// A component that is not a Dialog is attached but never tracked, so every open of it
		// builds a new one.
		dialogLayer.addChild(c);
		if (c instanceof Callback)
			((Callback) c).opened();
		return c;
	}

	public <T extends Component> T show(Class<T> cls, Object... args) {
		return open(cls, args);
	}

	public <T extends Component> T showDialog(Class<T> cls, Object... args) {
		return open(cls, args);
	}

	public <T extends Component> T openDialog(Class<T> cls, Object... args) {
		return open(cls, args);
	}

	public <T extends Component> T showPage(Class<T> cls, Object... args) {
		return open(cls, args);
	}

	public <T extends Component> T openPopup(Class<T> cls, Object... args) {
		return open(cls, args);
	}

	/**
	 * A constructor's own RuntimeException is rethrown as is. Any other reflective failure,
	 * including a checked exception from the constructor, becomes a FuiException.
	 */
	private static <T> T newInstance(Class<T> cls) {
		try {
			Constructor<T> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new FuiException(e);
		} catch (ReflectiveOperationException e) {
			throw new FuiException(e);
		}
	}

	void register(Dialog d) {
		// The identity check keeps a dialog from being listed twice if it registers more than
		// once.
		if (!openOrder.contains(d, true)) {
			openOrder.add(d);
			dialogs.put(d.getClass(), d);
			if (d instanceof Callback)
				((Callback) d).host = this;
		}
	}

	void forget(Dialog d) {
		openOrder.removeValue(d, true);
		// The class entry is dropped only if it still points at this dialog, so a newer dialog of
		// the same class stays known.
		if (dialogs.get(d.getClass()) == d)
			dialogs.remove(d.getClass());
	}

	/** Closes the open dialog of the class, or the dialog itself when given one. */
	public void closePage(Object key) {
		// A key that is neither a Dialog nor an open class does nothing.
		Dialog d = key instanceof Dialog ? (Dialog) key : dialogs.get(key);
		if (d instanceof Callback) {
			((Callback) d).close();
		} else if (d != null) {
			forget(d);
			d.removeFromParent();
		}
	}

	public void close(Class<?> cls) {
		closePage(cls);
	}

	public void closeDialog(Class<?> cls) {
		closePage(cls);
	}

	public void hideDialog(Class<?> cls) {
		closePage(cls);
	}

	public void closeAll() {
		// Closes newest first. The loop ends only once each close has taken its dialog out of
		// openOrder.
		while (openOrder.size > 0)
			closePage(openOrder.peek());
	}

	public boolean isPageOpen(Object key) {
		return dialogs.containsKey(key);
	}

	public boolean hasPage(Class<?> cls) {
		return isPageOpen(cls);
	}

	public boolean hasOpenDialog() {
		return dialogs.size > 0;
	}

	/** The open dialog with the highest priority; of equal ones the last opened. */
	public Dialog getTopDialog() {
		Dialog top = null;
		// The >= lets a later dialog win a tie: with priorities 5, 5 and 3 opened in that order,
		// the second one is returned.
		for (Dialog d : openOrder)
			if (top == null || d.getPriority() >= top.getPriority())
				top = d;
		return top;
	}

	Array<Dialog> openDialogs() {
		return openOrder;
	}

	/** Puts a page on this scene, sized to it, and lets it build its views. */
	public <T extends Page> T addPage(T page) {
		// The page is sized before it is attached, and onCreate runs last so it builds its views
		// at the scene's size.
		page.setSize(getWidth(), getHeight());
		addChild(page);
		page.onCreate();
		return page;
	}

	public void showTip(String text) {
		showMessage(text);
	}

	/** Shows text for a moment in the middle of the scene, above its dialogs. */
	public void showMessage(String text) {
		Label label = new Label(null, text);
		label.setZOrder(DIALOG_PRIORITY + 51);
		addChild(label);
		// Centered after adding. The label holds for 1.5 seconds, fades to 0 over 0.5 seconds and
		// then removes itself.
		label.setPosition((getWidth() - label.getWidth()) / 2, (getHeight() - label.getHeight()) / 2);
		label.runAction(com.fui.tween.Tween.sequence(com.fui.tween.Tween.delay(1.5f),
				com.fui.tween.Tween.fadeTo(0.5f, 0), com.fui.tween.Tween.removeSelf()));
	}
}
