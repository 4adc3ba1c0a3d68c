/*
 * Holds a snapshot of input settings read once from SharedPreferences in the constructor; the
 * setters change only the in-memory copy. The refresh-behind-menu flag is the exception: reading
 * it while it is true clears both the field and the stored value.
 */
package jp.obdanor.simeji;

import android.content.SharedPreferences;
import android.content.res.Configuration;

public class ClientSidePreference {
    
    private boolean isSoundEnable;
    private boolean isHapitEnable;
    private String soundRaw = "off";
    
    private boolean isFullViewLanscape;
    private boolean isSinegleCandidateLine;
    private boolean isControlPanelOn;
    private boolean isRefreshBehindMenu = false;
    /**
     * Created once in the constructor and reused for every commit.
     */
    private SharedPreferences.Editor mEditor;
    
    
    public ClientSidePreference(SharedPreferences sharedPreferences, Configuration d) {
        mEditor = sharedPreferences.edit();
        isHapitEnable = sharedPreferences.getBoolean("key_vibration", false);
        
        // Sound is stored as a string and defaults to "off"; any other value enables it.
        // isSoundEnable is worked out only here, so setSoundRaw does not change it.
        soundRaw =sharedPreferences.getString("key_sound_new", "off");
        isSoundEnable = false ;
        if(!"off".equals(soundRaw))
            isSoundEnable = true;
        // Full-screen landscape and the control panel default to on, while vibration, the single
        // candidate line and refresh-behind-menu default to off.
        isFullViewLanscape = sharedPreferences.getBoolean("opt_fullscreen_land", true);
        isSinegleCandidateLine = sharedPreferences.getBoolean("single_candidates_line", false);
        isRefreshBehindMenu = sharedPreferences.getBoolean("key_isbehind_refresh", false);
        isControlPanelOn = sharedPreferences.getBoolean("control_panel_kbd", true);
    }
    
    public boolean isRefreshBehindMenu() {
    	// This is a one-shot read: the first call after the flag is set returns true and writes
    	// false back with a blocking commit, and later calls return false. The flag returns only
    	// after setRefreshBehindMenu(true), which does not save it, or after a new instance reads
    	// a stored true.
    	boolean ret = false;
		if(isRefreshBehindMenu){
			ret = true;
			isRefreshBehindMenu = false;
			if(mEditor != null){
				mEditor.putBoolean("key_isbehind_refresh", false);
				mEditor.commit();
			}
		}
		return ret;
	}

	public void setRefreshBehindMenu(boolean isRefreshBehindMenu) {
		this.isRefreshBehindMenu = isRefreshBehindMenu;
	}

	public boolean isSinegleCandidateLine(){
        return isSinegleCandidateLine;
    }
    
    public void setSinegleCandidateLine(boolean isSinegleCandidateLine) {
        this.isSinegleCandidateLine = isSinegleCandidateLine;
    }
    
    public boolean isControlPanelOn() {
        return isControlPanelOn;
    }

    public void setControlPanelOn(boolean isControlPanelOn) {
        this.isControlPanelOn = isControlPanelOn;
    }
    
    
    
    public boolean isFullViewLanscape() {
        return isFullViewLanscape;
    }
    
    public void setFullViewLanscape(boolean isFullViewLanscape) {
        this.isFullViewLanscape = isFullViewLanscape;
    }
    
    public boolean isSoundEnable() {
        return isSoundEnable;
    }
    
    public void setSoundEnable(boolean isSoundEnable) {
        this.isSoundEnable = isSoundEnable;
    }
    
    public boolean isHapitEnable() {
        return isHapitEnable;
    }
    
    public void setHapitEnable(boolean isHapitEnable) {
        this.isHapitEnable = isHapitEnable;
    }
    
    public String getSoundRaw() {
        return soundRaw;
    }
    
    public void setSoundRaw(String soundRaw) {
        this.soundRaw = soundRaw;
    }
    
    
}
