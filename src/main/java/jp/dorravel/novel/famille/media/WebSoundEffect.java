/*
 * Maps each of four sound-effect names to an asset path made of the shared directory, its file
 * name and .ogg.
 */
package jp.dorravel.novel.famille.media;

public enum WebSoundEffect {
	btn_click,
	btn_close,
	gachaget,
	bonus;

	private static final String DIR = "Application/sound/se/";

	private static final String EXTENSION = ".ogg";

	private static final String BTN_CLICK = "se-system-button";
	private static final String BTN_CLOSE = "se-system-close";	
	private static final String GACHAGET = "se-system-gachaget";
	private static final String BONUS = "se-system-bonus";


	/**
	 * Each branch builds a new string on every call; for example, btn_close gives
	 * Application/sound/se/se-system-close.ogg.
	 */
	public String getAssetPath() {
		if(this.equals(btn_click)) return new StringBuilder(DIR).append(BTN_CLICK).append(EXTENSION).toString();
		if(this.equals(btn_close)) return new StringBuilder(DIR).append(BTN_CLOSE).append(EXTENSION).toString();
		if(this.equals(gachaget)) return new StringBuilder(DIR).append(GACHAGET).append(EXTENSION).toString();
		if(this.equals(bonus)) return new StringBuilder(DIR).append(BONUS).append(EXTENSION).toString();
		
		
		return null;
	}
	/**
	 * Throws IllegalArgumentException for a name with no constant, so unknown names reach the
	 * caller as exceptions.
	 */
	public static WebSoundEffect fromString(String val) {
		return valueOf(val);
	}
	
}
