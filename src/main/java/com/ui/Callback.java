/*
 * Dialog base whose open sequence runs through the package entry points deliverArgs and opened,
 * and whose teardown runs through close. State flags keep each phase to one run: closing makes
 * close run once and refuses later key or page registration, and bound keeps the bind hooks to a
 * single run. Whether host is set decides touch capture, the dim cover and whether the scene is
 * told to forget the dialog. isDone reports closing with no actions left, which is when the dialog
 * may be removed.
 */
package com.ui;

import java.util.function.Consumer;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import com.fui.tween.Tween;

/**
 * The dialogs and panels a scene opens by class (see Scene.open). The constructor loads the
 * layout; then, in this order: the arguments go to setParams/setArgs/setData/loadData/applyArgs/
 * onOpen(Object[]) (a subclass overrides one); the dialog joins the scene (init, onAdded, onEnter);
 * onCreate, initView, setupView, onLoad, onShow; the bind hooks bindEvents, bindButtons,
 * addListeners, bindListeners, registerListeners, enableInput, unless the dialog replaced both
 * onEnter and onShow (it then calls its own); onOpen, refreshView.
 * close() stops the dialog's actions and runs onHide, onClose, onDismiss, onLeave, unbindEvents,
 * unregisterListeners, onDispose, onDestroy and onExitAnimation (a fade over getTransitionTime());
 * the dialog leaves its scene once the actions it runs then have ended. Open on a scene, it takes every touch that its children leave
 * and dims the scene under it.
 */
public class Callback extends Dialog {
	/**
	 * Taken from stage when the field initialiser runs.
	 */
	public InputDispatcher app = stage;
	/** Named children, as namedChildren. */
	public final NameMap dialogMap = nodes;
	public boolean layoutDirty, started;
	Scene host;
	private boolean closing, bindAsked, bound;
	/**
	 * Seconds; setDuration takes milliseconds, so 350 becomes 0.35.
	 */
	private float duration = 0.2f;
	private final Array<Dialog> hidden = new Array<>();

	/** Dialogs that register themselves by name while shown. */
	public static class UiManager {
		/**
		 * Static, so one map is shared by every dialog; dialogMap is that same map.
		 */
		public static final ObjectMap<String, Callback> dialogs = new ObjectMap<>();
		public static final ObjectMap<String, Callback> dialogMap = dialogs;
	}

	/** Hands the open arguments to each argument hook. */
	void deliverArgs(Object[] args) {
		// Every hook receives the same array, and all of them run, whichever one a subclass
		// overrides.
		setParams(args);
		setArgs(args);
		setData(args);
		loadData(args);
		applyArgs(args);
		onOpen(args);
	}

	/** The open sequence after the dialog has joined its scene. */
	void opened() {
		onCreate();
		initView();
		setupView();
		onLoad();
		onShow();
		// bound keeps the bind hooks to one run even if opened is called again.
		if (bindAsked && !bound) {
			bound = true;
			bindEvents();
			bindButtons();
			addListeners();
			bindListeners();
			registerListeners();
			enableInput();
		}
		onOpen();
		refreshView();
	}

	/** The default onEnter and onShow ask for the bind hooks; a dialog replacing both binds itself. */
	@Override
	protected void onEnter() {
		bindAsked = true;
	}

	@Override
	protected void onShow() {
		bindAsked = true;
		super.onShow();
	}

	@Override
	public void loaded(JsonValue data) {
		super.loaded(data);
		onConfig(data);
	}

	/** Closes the dialog; later calls do nothing. */
	public void close() {
		if (closing)
			return;
		closing = true;
		// Touch is turned off and actions are stopped before the hooks run, so the closing dialog
		// cannot be clicked again and an open animation is not left running.
		setTouchable(false);
		stopAllActions();
		if (host != null)
			host.forget(this);
		stage.registerKeyDialog(this, false);
		// Restores only the dialogs that hideAll hid itself.
		for (Dialog d : hidden)
			d.setVisible(true);
		hidden.clear();
		onHide();
		onClose();
		onDismiss();
		onLeave();
		unbindEvents();
		unregisterListeners();
		onDispose();
		onDestroy();
		// Runs last, after stopAllActions, so the fade it adds is not stopped.
		onExitAnimation();
	}

	public void closePage() {
		close();
	}

	public boolean isClosing() {
		return closing;
	}

	@Override
	public void exitTree() {
		super.exitTree();
		// Also done here, for a dialog removed without close.
		if (host != null)
			host.forget(this);
		onRemove();
	}

	public <T extends Component> T findActor(String a, String b) {
		return findChild(a, b);
	}

	public <T extends Component> T findActor(String a, String b, String c) {
		return findChild(a, b, c);
	}

	/** Builds the component at url and adds it as a child. */
	public <T extends Component> T loadComponent(String url) {
		return loadChild(url);
	}

	public void centerIn(float width, float height) {
		// Example: width 720 and dialog width 600 give x 60.
		setPosition((width - getWidth()) / 2, (height - getHeight()) / 2);
	}

	/** Places the dialog's top edge offset below the top of the stage. */
	public void setTopOffset(int offset) {
		// Stage height 1280, dialog height 400 and offset 100 give y 780.
		setY(stage.getHeight() - getHeight() - offset);
	}

	/** Sets the priority (z order) among the scene's dialogs. */
	public void showLayer(int priority) {
		setZOrder(priority);
	}

	public void setStatus(int priority) {
		showLayer(priority);
	}

	/** Makes sure the dialog is among its scene's open dialogs. */
	public void addPage(Callback page) {
		// Skipped when the stage has no uiLayer or the dialog is closing.
		if (stage.uiLayer != null && !page.closing)
			stage.uiLayer.register(page);
	}

	/** Starts or stops handing key events to the dialog's onKey. */
	public void registerKeyListener(Callback dialog, boolean register) {
		// A closing dialog is always unregistered, whatever register says.
		stage.registerKeyDialog(dialog, register && !dialog.closing);
	}

	/** Hides the scene's other open dialogs until this one closes. */
	public void hideAll() {
		if (host == null)
			return;
		for (Dialog d : host.openDialogs())
			if (d != this && d.isVisible()) {
				d.setVisible(false);
				hidden.add(d);
			}
	}

	/** Open and close transition time in milliseconds. */
	public void setDuration(int millis) {
		duration = millis / 1000f;
	}

	protected float getDuration() {
		return duration;
	}

	protected float getTransitionTime() {
		return getDuration();
	}

	/** Opacity of the black cover drawn over the scene under the dialog. */
	protected float getBackgroundAlpha() {
		return 0.6f;
	}

	public void buildUi() {
		layoutChildren();
	}

	public void refreshLayout() {
		layoutChildren();
	}

	public void setOnClose(Consumer<Component> listener) {
		setOnRemoveListener(listener);
	}

	public void setOnCloseListener(Consumer<Component> listener) {
		setOnRemoveListener(listener);
	}

	public void setCloseListener(Consumer<Component> listener) {
		setOnRemoveListener(listener);
	}

	public void setCallback(Consumer<Component> listener) {
		setOnRemoveListener(listener);
	}

	/** Open on a scene, the dialog covers the whole screen for touches. */
	@Override
	public boolean hit(float worldX, float worldY) {
		// Any point counts as a hit while the dialog is hosted.
		return host != null || super.hit(worldX, worldY);
	}

	@Override
	boolean claimsTouch() {
		return host != null;
	}

	@Override
	void drawContent(RenderContext ctx) {
		// Multiplied by worldAlpha, so the cover fades with the exit animation; 0.6 at full
		// opacity packs 153 into the top byte, with the other bytes zero.
		float a = host == null ? 0 : getBackgroundAlpha() * worldAlpha;
		if (a > 0)
			ctx.fillRect(AffineMatrix.IDENTITY, 0, 0, stage.getWidth(), stage.getHeight(), Math.round(a * 255) << 24);
		super.drawContent(ctx);
	}

	// ---- back key

	@Override
	public boolean onBackPressed() {
		return onBack();
	}

	public boolean onBack() {
		return onBackKey();
	}

	/** By default the back key closes the dialog. */
	public boolean onBackKey() {
		// onBackPressed goes to onBack and then here, so overriding any of the three changes what
		// the back key does.
		close();
		return true;
	}

	/** A key went down (released false) or up while the dialog is registered; true consumes it. */
	public boolean onKey(InputDispatcher.Key key, boolean released) {
		return false;
	}

	// ---- hooks

	public void setParams(Object[] args) {
	}

	public void setArgs(Object[] args) {
	}

	public void setData(Object[] args) {
	}

	public void loadData(Object[] args) {
	}

	public void applyArgs(Object[] args) {
	}

	public void onOpen(Object[] args) {
	}

	protected void onCreate() {
	}

	protected void initView() {
	}

	protected void setupView() {
	}

	protected void onLoad() {
	}

	protected void onConfig(JsonValue data) {
	}

	protected void bindEvents() {
	}

	protected void bindButtons() {
	}

	protected void addListeners() {
	}

	protected void enableInput() {
	}

	protected void onOpen() {
	}

	protected void refreshView() {
	}

	/** Called directly, closes the dialog; as a close hook, passes on to the children. */
	@Override
	protected void onClose() {
		// close sets closing before it calls onClose, so the second call goes to super and does
		// not loop.
		if (!closing)
			close();
		else
			super.onClose();
	}

	protected void onDismiss() {
	}

	protected void onLeave() {
	}

	protected void unbindEvents() {
	}

	/** Fades the dialog out over getTransitionTime(); it leaves once its actions have ended. */
	protected void onExitAnimation() {
		// With a transition time of 0, the fade ends on its first frame.
		addAction(Tween.fadeTo(getTransitionTime(), 0));
	}

	@Override
	boolean isDone() {
		// Any action still running, not only the fade, keeps the dialog in place.
		return closing && !hasActions();
	}

	public void onRemove() {
	}

	/** After a click that no child took. */
	@Override
	public void onClick(TouchInfo touch) {
		onPageEvent(touch);
	}

	public void onPageEvent(TouchInfo touch) {
	}

	protected void onShown() {
	}

	protected void initPanels() {
	}

	protected void onPostShow() {
	}

	protected void resetState() {
	}

	protected void onFinish() {
	}

	protected void refreshAddButtonState() {
	}
}
