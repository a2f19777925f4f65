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
}
