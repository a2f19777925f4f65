/*
 * Plays sounds from the owner's package items, gated by sound settings read from the CommonSetting
 * preferences at construction, and holds the current music track so stopMusic can stop and drop
 * it.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.ObjectMap;

import unnamed.ErrorLog;

public class SoundManager {
	SoundManager(InputDispatcher owner) {
		this.owner = owner;
		prefs = Gdx.app.getPreferences("CommonSetting");  
		// Stored preference values win; the field defaults apply only when a key is absent.
		soundOn = prefs.getBoolean("isSoundOpen", soundOn);
        musicOn = prefs.getBoolean("isMusicOpen", musicOn);  
	}
	
	public long playSound(String name) {
		if(!soundOn)
			return -1;
		
		if(!soundEnabled)
        	return -1;
    	
        PackageItem item = owner.packages.getItem(name);
        if(item==null || item.sound==null) return -1;
            
        // A failed play is reported and returns -1, the same result as a muted or missing sound.
        try {
        	return item.sound.play();
        }
        catch(Exception e) {
        	ErrorLog.report(e);
        }
        
        return -1;
    }

    public void stopMusic() {
    	if(music!=null) {
    		music.stop();
    		music = null;
    	}
    	musicName = null;
    }
    
    public void dispose() {
    	stopMusic();
    }
    
    ObjectMap<String, Object>cache = new ObjectMap<String, Object>();
    InputDispatcher owner;
	private boolean musicOn = true;
    private boolean soundOn = true;
    
	private Music music;
	private String musicName;
	private Preferences prefs;
	private boolean soundEnabled = true;
}
