package hqt.apps.message.templates.free.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import hqt.apps.message.templates.free.R;
import hqt.apps.message.templates.free.db.TemplatesDbHelper;
import hqt.apps.message.templates.free.model.Template;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Context app;
	private TemplatesDbHelper db;
	private MainActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new TemplatesDbHelper(app);
	}

	private long save(String text, int isFolder, long parent) {
		Template t = new Template(text, isFolder);
		t.setParentFolder(parent);
		return db.saveOrUpdateMessageTemplate(t);
	}

	private void setModified(long id, String modified) {
		db.getWritableDatabase().execSQL("UPDATE templatetable SET modified = ? WHERE _id = ?",
				new Object[] { modified, id });
	}

	private void start(Intent intent) {
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.listView);
	}

	private String textAt(int position) {
		return ((Template) list.getItemAtPosition(position)).getText();
	}

	@Test
	public void startsOnRootList() {
		save("b note", 0, -1);
		long folder = save("a folder", 1, -1);
		save("inside", 0, folder);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		start(launch);

		assertEquals(2, list.getCount());
		assertEquals("a folder", textAt(0));
		assertEquals("b note", textAt(1));
		NotificationManager notifier = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifier).getAllNotifications().size());
	}

	@Test
	public void sortsByTheSettings() {
		setModified(save("a", 0, -1), "2020-01-01 00:00:00");
		setModified(save("z", 0, -1), "2020-01-02 00:00:00");
		setModified(save("m", 1, -1), "2020-01-03 00:00:00");
		String[][] cases = {
				// sort option, folders first, expected order
				{ "0", "false", "amz" }, { "1", "false", "zma" }, { "2", "false", "azm" }, { "3", "false", "mza" },
				{ "0", "true", "maz" }, { "1", "true", "mza" }, { "2", "true", "maz" }, { "3", "true", "mza" } };
		for (String[] c : cases) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_sort_option", c[0])
					.putBoolean("pref_show_folders_first", Boolean.parseBoolean(c[1])).commit();
			start(null);
			assertEquals(c[0] + " " + c[1], c[2], textAt(0) + textAt(1) + textAt(2));
		}
	}
}
