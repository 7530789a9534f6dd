package geox.geoindex;

import android.os.Environment;

import geox.geoindex.sync.SyncBase;

import java.io.FileInputStream;
import java.io.IOException;

import stubserver.Store;
import stubserver.SyncServer;

/**
 * MainApp on a host: the device's /sdcard/geoindex/ becomes the same folder on the external
 * storage that Robolectric gives, and the app's server is the stand-in from stubs/server,
 * started on this machine with its seed data before MainApp starts.
 */
public class HostMainApp extends MainApp
{
	public static SyncServer server = null;

	@Override
	public void onCreate()
	{
		// Set before super.onCreate so MainApp uses this folder from the start.
		PATH = Environment.getExternalStorageDirectory() + "/geoindex/";
		try
		{
			// Relative to the working directory, so tests must run from the project root.
			server = new SyncServer(new Store(new FileInputStream("stubs/server/seed.tsv")));
			server.start();
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		// URL slots 0 and 2 must point at the local server before super.onCreate runs.
		SyncBase.URL[0] = server.soapUrl();
		SyncBase.URL[2] = server.resourceUrl();
		super.onCreate();
	}
}
