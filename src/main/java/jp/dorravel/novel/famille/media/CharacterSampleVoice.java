/*
 * Maps each of six character names to the asset path of its sample voice clip. getAssetPath picks
 * the file-name constant for the constant it is called on, and getVoicePath joins directory, name
 * and extension, so aki gives Application/sound/voice/13020200042.ogg.
 */
package jp.dorravel.novel.famille.media;

public enum CharacterSampleVoice {
	ren,
	aki,
	mitsuka,
	aoi,
	sayaka,
	misaki;


	private static final String DIR = "Application/sound/voice/";

	private static final String EXTENSION = ".ogg";

	private static final String CHARACTER_REN = "13010100076";
	private static final String CHARACTER_AKI = "13020200042";
	private static final String CHARACTER_MITSUKA = "13030300020";
	private static final String CHARACTER_AOI = "13040400007";
	private static final String CHARACTER_SAYAKA = "13050500008";
	private static final String CHARACTER_MISAKI = "13060600067";

	private String getVoicePath(final String character){
		return new StringBuilder(DIR).append(character).append(EXTENSION).toString();
	}

	public String getAssetPath(){
		if(this.equals(ren)) return getVoicePath(CHARACTER_REN);
		if(this.equals(aki)) return getVoicePath(CHARACTER_AKI);
		if(this.equals(mitsuka)) return getVoicePath(CHARACTER_MITSUKA);
		if(this.equals(aoi)) return getVoicePath(CHARACTER_AOI);
		if(this.equals(sayaka)) return getVoicePath(CHARACTER_SAYAKA);
		if(this.equals(misaki)) return getVoicePath(CHARACTER_MISAKI);
		
		return null;
	}
	/**
	 * valueOf is case-sensitive. It throws IllegalArgumentException for a name with no matching
	 * constant and NullPointerException for null.
	 */
	public static CharacterSampleVoice fromString(String val) {
		return valueOf(val);
	}

}
