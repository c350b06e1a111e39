/*
 * Maps the single constant main to Application/sound/bgm/splash/13_01.ogg; fromString throws
 * IllegalArgumentException for any other name.
 */
package jp.dorravel.novel.famille.media;

public enum WebBackgroundMusic {
	main;

	private static final String DIR = "Application/sound/bgm/splash/";

	private static final String EXTENSION = ".ogg";

	private static final String BGM_MAIN = "13_01";
	
	public String getAssetPath() {
		if(this.equals(main)) return new StringBuilder(DIR).append(BGM_MAIN).append(EXTENSION).toString();
		return null;
	}
	/**
	 * Names must match exactly, including case.
	 */
	public static WebBackgroundMusic fromString(String val) {
		return valueOf(val);
	}
	
	
}
