/*
 * Holds one shared theme choice, dark by default, and maps it to an Android Holo theme id and
 * black or white colors; the static initializer builds the single instance, so getInstance returns
 * it and setThemeStyle changes what every caller sees.
 */
package geox.geoindex.utils;

import android.graphics.Color;

public class GeoIndexThemeManager {
	public static enum ThemeStyle	{DARK, LIGHT};
	private ThemeStyle	themeStyle;
	private static GeoIndexThemeManager _geoIndexThemeManager;
	
	private	GeoIndexThemeManager()	{
		//	Default is Dark Theme
		themeStyle	=ThemeStyle.DARK;
	}

	public static GeoIndexThemeManager getInstance()	{
		return _geoIndexThemeManager;
	}

	public ThemeStyle	getThemeStyle()	{
		return	themeStyle;
	}

	public void	setThemeStyle(ThemeStyle	themeStyle) {
		this.themeStyle	=themeStyle;
	}
	
	public int getTheme()	{
		// Any style other than DARK, including null, yields the light Holo theme.
		return	themeStyle==ThemeStyle.DARK ? android.R.style.Theme_Holo : android.R.style.Theme_Holo_Light;
	}

	public	int getForegroundTheme()	{
		return	themeStyle==ThemeStyle.DARK ? Color.WHITE : Color.BLACK;
	}
	
	public	int getBackgroundColor()	{
		return	themeStyle==ThemeStyle.DARK ? Color.BLACK : Color.WHITE;
	}
	
	public int getForegroundColor()	{
		return	themeStyle==ThemeStyle.DARK ? Color.WHITE : Color.BLACK;
	}
	
	static {
		_geoIndexThemeManager	=null;
		_geoIndexThemeManager	=new GeoIndexThemeManager();
	}
	
}
