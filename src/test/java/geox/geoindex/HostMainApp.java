package geox.geoindex;

import android.os.Environment;

/**
 * MainApp on a host: the device's /sdcard/geoindex/ becomes the same folder on the external
 * storage that Robolectric gives, before MainApp starts.
 */
public class HostMainApp extends MainApp
{
	@Override
	public void onCreate()
	{
		PATH = Environment.getExternalStorageDirectory() + "/geoindex/";
		super.onCreate();
	}
}
