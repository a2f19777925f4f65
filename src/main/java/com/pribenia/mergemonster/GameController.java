package com.pribenia.mergemonster;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * What the game asks of the platform it runs on: ads, analytics events, sharing, feedback and store
 * links, launch flags, remote config and the server time.
 */
public interface GameController {
	void setListener(GameCallback listener);
	GameCallback getListener();
	void logEvent(String key);
	void sendFeedback();
	void finish();
	void loadCardAd(int positionId);
	void openStorePage();
	void logEvent(String key, int value);
	void logEvent(String key, int value1, int value2);
	void logEvent(String key, ObjectMap<String, ? extends Number> param);
	void setText(String key, String text);
	void setBannerVisible(boolean visible);
	void shareImage(int[] pixels, int width, int height);
	boolean isReady();
	boolean showVideoAd(int positionId, int pointId);
	boolean isBannerLoaded(int positionId);
	void showCardAd(int positionId);
	ObjectMap<String, Object> getParams();
	boolean loadRewardAd(int positionId);
	void refreshParams();
	long getTimestamp();
	void showBanner(int positionId);
	boolean hasCardAdCache(int positionId);
	boolean checkFlag(String key, boolean defval);
	String getABJsonData(int serverId);
	void showConsentForm();
}
