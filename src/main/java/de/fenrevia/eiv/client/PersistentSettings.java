/*
 * Reads and writes string settings in the current user's Preferences node for the package of
 * Hauptframe, so values survive restarts; getProperty(k) yields null for an absent key.
 */
package de.fenrevia.eiv.client;

import java.util.prefs.Preferences;

/**
 * 
 * zum Sichern der Einstellungen
 */
public class PersistentSettings {
	
	Preferences prefs=null;
	
	/**
	 * sichert Einstellungen
	 * 
	 */ 
	public PersistentSettings(){
	
		prefs = Preferences.userNodeForPackage(Hauptframe.class);	
	}
	
	public String getProperty(String k){
		return getProperty(k, null);
	}
	
	public String getProperty(String k, String d){
		return prefs.get(k, d);
	}
	
	public void setProperty(String k, String v){
		prefs.put(k, v);
	}
	

}
