package geox.geoindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import geox.geoindex.db.DataBaseHelper;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device does (MainApp, then GeoIndexMobileActivity), saves a picture of
 * the screen to target/main-screen.png and prints the texts on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		printTexts(root);

		List<Object[]> tables = new DataBaseHelper(activity, MainApp.DB_NAME).selectOpenAndClose("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('projects','tasks','addresses','address_start_point','response','synchronization','questionnaire')");
		assertEquals(7, tables.size());

		ViewFlipper pager = (ViewFlipper) activity.findViewById(R.main.horizontalPager);
		assertEquals(0, pager.getDisplayedChild());
		((RadioButton) activity.findViewById(R.main.rbFooter3)).performClick();
		assertEquals(2, pager.getDisplayedChild());
		((RadioButton) activity.findViewById(R.main.rbFooter5)).performClick();
		assertEquals(4, pager.getDisplayedChild());
		assertTrue(activity.findViewById(R.main.listViewAddressesForRandomRoute).isShown());
	}

	private static void printTexts(View v)
	{
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("screen text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
