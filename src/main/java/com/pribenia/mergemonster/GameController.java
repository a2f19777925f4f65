package com.pribenia.mergemonster;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * This interface declares behaviour only. Each implementation sets what its keys, indexes, ranges
 * and budgets mean.
 */
public interface GameController {
	void applyOutcome(GameCallback outcome);
	GameCallback getOutcome();
	void select(String key);
	void begin();
	void finish();
	void selectIndex(int i);
	void clearSelection();
	void setCount(String key, int count);
	void setRange(String key, int min, int max);
	void setParams(String key, ObjectMap<String, ? extends Number> param);
	void setText(String key, String text);
	void setEnabled(boolean en);
	void fillRange(int[] a, int s, int e);
	boolean isReady();
	boolean isInRange(int i, int key);
	boolean canPlace(int i);
	void setLevel(int key);
	ObjectMap<String, Object> getParams();
	boolean isBlocked(int index);
	void reset();
	long getTimestamp();
	void onTick(int budget);
	boolean isAvailable(int index);
	boolean checkFlag(String key, boolean defval);
	String describe(int key);
	void pause();

	default void loadVideo(int index) { isBlocked(index); }
	default void showVideo(int i, int key) { isInRange(i, key); }
	default void loadCard(int key) { selectIndex(key); }
	default void showCard(int key) { setLevel(key); }
	default boolean isCardReady(int index) { return isAvailable(index); }
	default void loadBanner(int budget) { onTick(budget); }
	default boolean isBannerLoaded(int i) { return canPlace(i); }
	default void setInputEnabled(boolean en) { setEnabled(en); }
	default void setBarVisible(boolean en) { setEnabled(en); }
	default long getNow() { return getTimestamp(); }
	default boolean getConfigBoolean(String key, boolean defval) { return checkFlag(key, defval); }
	default void openStoreLink() { clearSelection(); }
	default void openFeedback() { begin(); }
	default void purchase(String key, String text) { setText(key, text); }
	default void clearState() { finish(); }
	default void storePixels(int[] a, int s, int e) { fillRange(a, s, e); }
	/** The privacy policy: shown by the consent SDK. */
	default void open() { pause(); }
	default void openPolicy() { pause(); }
}
