/*
 * Drives MainActivity end to end under Robolectric against a real TemplatesDbHelper. Each test
 * seeds rows with save, starts the activity, and then acts through list rows, menu items,
 * action-bar buttons and dialogs. It checks the list, toasts, the clipboard, the database rows and
 * notifications. The helpers idle the main looper before reading rows or dialogs, so that posted
 * layout and dialog work has run. bar looks up views in the action bar's custom view, and
 * customBarShown reads the display options to tell whether that view is on screen.
 */
package hqt.apps.message.templates.free.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hqt.apps.message.templates.free.R;
import hqt.apps.message.templates.free.db.TemplatesDbHelper;
import hqt.apps.message.templates.free.model.Template;
import hqt.apps.message.templates.free.util.LetterColorProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Context app;
	private TemplatesDbHelper db;
	private MainActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A new helper is made for each test, and the tests assume the table starts empty, as
		// addsFromTheDialogAndSavesNothingBlank checks with a count of 0.
		db = new TemplatesDbHelper(app);
	}

	private long save(String text, int isFolder, long parent) {
		Template t = new Template(text, isFolder);
		t.setParentFolder(parent);
		// Returns the new row id, which tests use as a parent id or as the key for setModified.
		return db.saveOrUpdateMessageTemplate(t);
	}

	private void setModified(long id, String modified) {
		// Writes the modified column with raw SQL, outside the helper, so that rows get fixed and
		// distinct timestamps for the sort checks.
		db.getWritableDatabase().execSQL("UPDATE templatetable SET modified = ? WHERE _id = ?",
				new Object[] { modified, id });
	}

	private void start(Intent intent) {
		// setup() takes the activity through create, start and resume, and the list field is
		// refreshed because each call replaces the activity.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.listView);
	}

	private String textAt(int position) {
		return ((Template) list.getItemAtPosition(position)).getText();
	}

	private View row(int position) {
		// getChildAt counts only attached child views, so it matches adapter positions only while
		// the list is unscrolled and has laid out.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position);
	}

	private void tapRow(int position) {
		// Passes the row view, its position and its id, so the activity's item click listener gets
		// the same arguments as a real tap.
		list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
	}

	private void clickBox(int position) {
		row(position).findViewById(R.id.message_template_checkbox).performClick();
	}

	private AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void longPress(int position, String action) {
		// A long press opens a dialog of actions, and the loop clicks the entry whose label equals
		// action; if no label matches, nothing is clicked.
		row(position).performLongClick();
		AlertDialog menu = latestDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (menu.getListView().getItemAtPosition(i).toString().equals(action)) {
				shadowOf(menu).clickOnItem(i);
			}
		}
	}

	private View bar(int id) {
		return activity.getSupportActionBar().getCustomView().findViewById(id);
	}

	private String barText(int id) {
		return ((TextView) bar(id)).getText().toString();
	}

	private boolean customBarShown() {
		return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0;
	}

	private LinearLayout form(AlertDialog dialog) {
		// The form's children are used by position: 0 is the text field, 1 the description field
		// and 2 the folder checkbox.
		return (LinearLayout) shadowOf(dialog).getView();
	}

	/** Picks the folder at the given row of the open "Move to Folder" dialog and clicks Move. */
	private void pickFolderAndMove(int position) {
		AlertDialog picker = latestDialog();
		// Uses the position as the id, which matches TemplatesAdapter.getItemId.
		picker.getListView().performItemClick(picker.getListView().getChildAt(position), position, position);
		press(picker, AlertDialog.BUTTON_POSITIVE);
	}

	private NotificationManager notifier() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startsOnRootList() {
		save("b note", 0, -1);
		long folder = save("a folder", 1, -1);
		save("inside", 0, folder);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms that the launcher intent of the package resolves to MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		start(launch);

		// Only the two root rows are listed, because "inside" belongs to the folder.
		assertEquals(2, list.getCount());
		assertEquals("a folder", textAt(0));
		assertEquals("b note", textAt(1));
		// Starting with default settings posts one notification.
		assertEquals(1, shadowOf(notifier()).getAllNotifications().size());
	}

	@Test
	public void addsFromTheDialogAndSavesNothingBlank() {
		start(null);
		shadowOf(activity).clickMenuItem(R.id.addTemplateButton);
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// Pressing Save with empty text saves nothing.
		assertEquals("Item was not saved", toast());
		assertEquals(0, list.getCount());

		shadowOf(activity).clickMenuItem(R.id.addTemplateButton);
		AlertDialog add = latestDialog();
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("clip", "Pasted text"));
		// The neutral button fills the text field from the clipboard, as the saved text "Pasted
		// text" later shows, and the dialog stays open for the next press.
		press(add, AlertDialog.BUTTON_NEUTRAL);
		((EditText) form(add).getChildAt(1)).setText("about it");
		((CheckBox) form(add).getChildAt(2)).setChecked(true);
		press(add, AlertDialog.BUTTON_POSITIVE);

		assertEquals("A new item was added", toast());
		Template added = (Template) list.getItemAtPosition(0);
		assertEquals("Pasted text", added.getText());
		assertEquals("about it", added.getDescription());
		// With the checkbox ticked, the new item is stored as a folder.
		assertEquals(1, added.getIsFolder());
	}

	@Test
	public void tapCopiesTemplateAndCloses() {
		save("Hello there", 0, -1);
		start(null);
		tapRow(0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied: Hello there", toast());
		// Tapping a plain template copies its text and then finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void foldersOpenUnderTheirBarAndBackGoesUpOneLevel() {
		long outer = save("Outer", 1, -1);
		long inner = save("Inner", 1, outer);
		save("deep", 0, inner);
		save("top", 0, -1);
		start(null);

		tapRow(0);
		// Opening a folder shows the custom bar with that folder's name and lists only its
		// children.
		assertEquals("Outer", barText(R.id.folderName));
		assertEquals("Inner", textAt(0));
		tapRow(0);
		assertEquals("Inner", barText(R.id.folderName));
		assertEquals("deep", textAt(0));

		// Each back press climbs one level; at the root the custom bar is hidden and both root
		// rows return.
		bar(R.id.backButton).performClick();
		assertEquals("Outer", barText(R.id.folderName));
		assertEquals("Inner", textAt(0));
		bar(R.id.backButton).performClick();
		assertFalse(customBarShown());
		assertEquals(2, list.getCount());
	}

	@Test
	public void editSavesTheDialogFields() {
		save("old text", 0, -1);
		start(null);
		longPress(0, "Edit");
		AlertDialog edit = latestDialog();
		EditText input = (EditText) form(edit).getChildAt(0);
		assertEquals("old text", input.getText().toString());

		input.setText("new text");
		((EditText) form(edit).getChildAt(1)).setText("a note");
		((CheckBox) form(edit).getChildAt(2)).setChecked(true);
		press(edit, AlertDialog.BUTTON_POSITIVE);

		// Reads the result straight from the database rather than from the list.
		List<Template> rows = db.getAllMessageTemplatesForParent(-1);
		assertEquals(1, rows.size());
		assertEquals("new text", rows.get(0).getText());
		assertEquals("a note", rows.get(0).getDescription());
		assertEquals(1, rows.get(0).getIsFolder());
	}

	@Test
	public void deleteOneRemovesAFolderWithItsChildren() {
		long folder = save("A folder", 1, -1);
		save("child", 0, folder);
		save("keep", 0, -1);
		start(null);
		longPress(0, "Delete");

		assertEquals("Item deleted", toast());
		assertEquals(1, list.getCount());
		assertEquals("keep", textAt(0));
		// Deleting the folder also removes its child, so no rows remain under the folder's id.
		assertTrue(db.getAllMessageTemplatesForParent(folder).isEmpty());
	}

	@Test
	public void moveOneNeedsAPickThenMoves() {
		long folder = save("F", 1, -1);
		save("note", 0, -1);
		start(null);
		longPress(1, "Move");
		AlertDialog picker = latestDialog();
		// The folder F is the only target offered.
		assertEquals(1, picker.getListView().getCount());
		press(picker, AlertDialog.BUTTON_POSITIVE);
		// Pressing Move with no folder picked keeps the picker open.
		assertTrue(picker.isShowing());

		pickFolderAndMove(0);

		assertFalse(picker.isShowing());
		assertEquals("1 item(s) have been moved to the 'F' folder", toast());
		assertEquals(1, list.getCount());
		assertEquals("note", db.getAllMessageTemplatesForParent(folder).get(0).getText());
	}

	@Test
	public void deleteModeTrashesCheckedRowsAndBackLeavesIt() {
		save("a", 0, -1);
		save("b", 0, -1);
		save("c", 0, -1);
		start(null);
		shadowOf(activity).clickMenuItem(R.id.deleteButton);
		bar(R.id.trashButton).performClick();
		// The expected text matches the app's toast character for character.
		assertEquals("No items to delte", toast());

		// Toggle-all checks all three rows, and clicking row 0's box then unchecks "a", which
		// leaves b and c.
		bar(R.id.toggleAll).performClick();
		assertEquals("3 Selected", barText(R.id.checkedCount));
		clickBox(0);
		assertEquals("2 Selected", barText(R.id.checkedCount));
		bar(R.id.trashButton).performClick();

		assertEquals("Successfully deleted 2 item(s)", toast());
		assertEquals(1, list.getCount());
		assertEquals("a", textAt(0));
		assertEquals(1, db.getAllMessageTemplatesForParent(-1).size());
		// Trashing deletes b and c and then leaves delete mode.
		assertFalse(customBarShown());

		shadowOf(activity).clickMenuItem(R.id.deleteButton);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.message_template_checkbox).getVisibility());
		// In delete mode, back leaves the mode and hides the checkboxes instead of finishing the
		// activity.
		activity.onBackPressed();
		assertFalse(customBarShown());
		assertEquals(View.GONE, row(0).findViewById(R.id.message_template_checkbox).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void moveModeMovesCheckedRowsAndDoneLeavesIt() {
		long folder = save("F", 1, -1);
		save("a", 0, -1);
		save("b", 0, -1);
		start(null);
		shadowOf(activity).clickMenuItem(R.id.moveButton);
		bar(R.id.moveButton).performClick();
		assertEquals("Please select some items", toast());

		// Row 0 is the folder F, so row 1 is "a", the item that is later found inside F.
		clickBox(1);
		assertEquals("1 Selected", barText(R.id.checkedCount));
		bar(R.id.moveButton).performClick();
		pickFolderAndMove(0);

		assertEquals("1 item(s) have been moved to the 'F' folder", toast());
		assertEquals("a", db.getAllMessageTemplatesForParent(folder).get(0).getText());
		// The list keeps F and b after "a" has moved.
		assertEquals(2, list.getCount());
		assertFalse(customBarShown());

		shadowOf(activity).clickMenuItem(R.id.moveButton);
		assertTrue(customBarShown());
		bar(R.id.doneButton).performClick();
		assertFalse(customBarShown());
	}

	@Test
	public void settingsResortTheListAndCancelTheNotification() {
		save("a", 0, -1);
		save("b", 0, -1);
		start(null);
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		// Settings is opened for a result, so MainActivity applies the changes once receiveResult
		// hands the result back.
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), opened.intent.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
		((ListPreference) settings.findPreference(SettingsActivity.KEY_PREF_SORT_OPTION)).setValue("1");
		((CheckBoxPreference) settings.findPreference(SettingsActivity.KEY_PREF_SHOW_NOTIFICATION)).setChecked(false);
		// With sort option "1", text runs in descending order, so b comes before a, and clearing
		// the notification preference removes the posted notification.
		shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);

		assertEquals("b", textAt(0));
		assertTrue(shadowOf(notifier()).getAllNotifications().isEmpty());
	}

	@Test
	public void rowsShowIconDateAndDescription() {
		save("folder", 1, -1);
		Template apple = new Template("apple", 0);
		apple.setParentFolder(-1);
		apple.setDescription("a fruit");
		db.saveOrUpdateMessageTemplate(apple);
		// The date preference is written before start, so the rows are built with dates shown.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_show_date", true).commit();
		start(null);

		TextView folderIcon = (TextView) row(0).findViewById(R.id.row_icon);
		// A folder row has no letter, uses the folder drawable as its background and hides the
		// empty description.
		assertEquals("", folderIcon.getText().toString());
		assertEquals(R.drawable.folder, shadowOf(folderIcon.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, row(0).findViewById(R.id.message_template_description).getVisibility());

		TextView appleIcon = (TextView) row(1).findViewById(R.id.row_icon);
		// The letter is the upper-cased first character of "apple", and its background colour
		// comes from LetterColorProvider.
		assertEquals("A", appleIcon.getText().toString());
		assertEquals(LetterColorProvider.getColorForLetter("A"), ((ColorDrawable) appleIcon.getBackground()).getColor());
		TextView date = (TextView) row(1).findViewById(R.id.message_template_date);
		assertEquals(View.VISIBLE, date.getVisibility());
		assertFalse(date.getText().toString().isEmpty());
		assertEquals("a fruit", ((TextView) row(1).findViewById(R.id.message_template_description)).getText().toString());
	}

	@Test
	public void notificationOpensMainActivity() {
		start(null);
		Notification notification = shadowOf(notifier()).getAllNotifications().get(0);
		assertNotNull(notification.contentIntent);
		// The notification's tap intent is an activity PendingIntent that targets MainActivity.
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sortsByTheSettings() {
		// The modified times run a, then z, then m, and m is the only folder.
		setModified(save("a", 0, -1), "2020-01-01 00:00:00");
		setModified(save("z", 0, -1), "2020-01-02 00:00:00");
		setModified(save("m", 1, -1), "2020-01-03 00:00:00");
		// Worked through: option 0 sorts by text ascending (amz), 1 by text descending (zma), 2 by
		// oldest modified first (azm) and 3 by newest first (mza). Putting folders first moves m
		// to the front and keeps the rest in order, so 2 with true gives maz.
		String[][] cases = {
				// sort option, folders first, expected order
				{ "0", "false", "amz" }, { "1", "false", "zma" }, { "2", "false", "azm" }, { "3", "false", "mza" },
				{ "0", "true", "maz" }, { "1", "true", "mza" }, { "2", "true", "maz" }, { "3", "true", "mza" } };
		for (String[] c : cases) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_sort_option", c[0])
					.putBoolean("pref_show_folders_first", Boolean.parseBoolean(c[1])).commit();
			// The activity is restarted for each case, so it reads the new preferences.
			start(null);
			assertEquals(c[0] + " " + c[1], c[2], textAt(0) + textAt(1) + textAt(2));
		}
	}
}
