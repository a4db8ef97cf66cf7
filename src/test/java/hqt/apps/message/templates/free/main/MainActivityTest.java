package hqt.apps.message.templates.free.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
}
