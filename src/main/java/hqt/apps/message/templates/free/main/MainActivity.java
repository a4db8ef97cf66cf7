/*
 * Shows the message templates and folders stored in the database, one folder level at a time. The
 * parentFolder field holds the folder being browsed, and setupListView reloads that folder's rows
 * into a new adapter sorted by the order chosen in preferences. Tapping a folder opens it, and
 * tapping a text copies it to the clipboard and closes the activity. The options menu puts the
 * adapter into delete or move mode and swaps in a custom action bar with a count, a select-all box
 * and a done button. Leaving a mode restores either the folder bar or the plain title bar. The add
 * and edit dialogs save through the database helper and then reload the list.
 */
package hqt.apps.message.templates.free.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import hqt.apps.message.templates.free.R;
import hqt.apps.message.templates.free.adapter.TemplatesAdapter;
import hqt.apps.message.templates.free.adapter.TemplatesArrayAdapter;
import hqt.apps.message.templates.free.db.TemplatesContract;
import hqt.apps.message.templates.free.db.TemplatesDbHelper;
import hqt.apps.message.templates.free.model.Template;
import hqt.apps.message.templates.free.util.ButtonHint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * State shared by the handlers below: adapter and messageTemplates are replaced on every reload,
 * while parentFolder decides which rows are loaded and where new items go.
 */
public class MainActivity extends ActionBarActivity {

	/**
	 * The same id is used to post and to cancel the ongoing notification, so both calls must pass
	 * this value.
	 */
	private static final int NOTIFY_ID = 6968;

	/**
	 * Request code that onActivityResult matches to know the settings screen has closed.
	 */
	private static final int SETTINGS_RESULT = 3452;

	/**
	 * Rows of the current folder, fetched again from the database by every setupListView call; the
	 * adapter is built over this list.
	 */
	private List<Template> messageTemplates;

	private TemplatesDbHelper databaseHelper;

	private ListView listView;

	private TemplatesArrayAdapter adapter;

	/**
	 * Folder being shown; at the top level it is a Template built in memory with id ROOT_FOLDER
	 * rather than a database row.
	 */
	private Template parentFolder;

	/**
	 * Copied from preferences in createAdapter before sorting; every comparator reads it through
	 * the showFoldersFirst method.
	 */
	private boolean showFoldersFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// With false, defaults from the settings XML are written only once, so later preference
		// reads find stored values.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		this.databaseHelper = new TemplatesDbHelper(this);
		// parentFolder must be set before setupListView, because the list query uses its id.
		setRootParentFolder();
		setupListView();
		showStatusBarIcon();
	}

	// Shows the folder name on the custom action bar with a back button
	private void showFolderActionBar(String folderName) {
		enableCustomActionBar();
		getSupportActionBar().setCustomView(R.layout.folder_action_bar);

		View backButton = getSupportActionBar().getCustomView().findViewById(R.id.backButton);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (parentFolder.getParentFolder() == TemplatesContract.ROOT_FOLDER) {
					// The argument equals ROOT_FOLDER here, so hideCustomActionBar takes its
					// branch that restores the plain title bar.
					hideCustomActionBar(parentFolder.getParentFolder());
					setRootParentFolder();
				} else {
					parentFolder = databaseHelper.getMessageTemplate(parentFolder.getParentFolder());
					showFolderActionBar(parentFolder.getText());
				}

				// Reloads the list for whichever parentFolder the branch above chose.
				setupListView();
			}
		});

		TextView txtView = (TextView) getSupportActionBar().getCustomView().findViewById(
				R.id.folderName);
		txtView.setText(folderName);
	}

	private void setRootParentFolder() {
		parentFolder = new Template();
		parentFolder.set_id(TemplatesContract.ROOT_FOLDER);
		parentFolder.setIsFolder(1);
	}

	private void showMoveSelectFoldersDialog(final List<Template> msgsToMove) {
		// The database helper picks which folders are valid targets for these templates; when it
		// returns none, only a toast is shown.
		List<Template> folders = databaseHelper.getFolderOptionsForTemplate(msgsToMove);

		if (folders.isEmpty()) {
			Toast.makeText(this, "No available folders to move to.", Toast.LENGTH_SHORT).show();
		}

		else {
			final TemplatesAdapter dialogAdapter = new TemplatesAdapter(this, folders);

			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("Move to Folder");
			// The null listener keeps a row tap from closing the dialog; taps are recorded by the
			// list listener set in onShow.
			b.setAdapter(dialogAdapter, null);

			b.setNegativeButton("Cancel", null);

			// The real Move handler is attached in onShow through getButton, so the dialog closes
			// only after a move succeeds.
			b.setPositiveButton("Move", null);

			final AlertDialog dialog = b.create();
			dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface d) {

					Button move = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					move.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// With no usable selection m is null, and the click leaves the dialog
							// open without doing anything.
							Template m = (Template) dialogAdapter.getItem(dialogAdapter
									.getSelectedPosition());

							if (m != null) {

								// The count is taken before the move so the toast can report it.
								int checkedCount = msgsToMove.size();
								databaseHelper.moveTemplatesToFolder(m.get_id(), msgsToMove);

								// cancelMoveMode must run before setupListView replaces the
								// adapter that holds the mode. It does nothing when the move came
								// from the context menu, where move mode is off.
								cancelMoveMode();
								setupListView();
								dialog.dismiss();

								Toast.makeText(
										MainActivity.this,
										checkedCount + " item(s) have been moved to the '"
												+ m.getText() + "' folder", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});

					Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// When the user clicks on a list item
					dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

							dialogAdapter.setSelectedPosition(position);

						}

					});
				}

			});
			dialog.show();
		}
	}

	// Used on the custom action bar to move selected messages
	private void showMoveActionBar() {
		enableCustomActionBar();
		getSupportActionBar().setCustomView(R.layout.move_action_bar);

		View moveButton = getSupportActionBar().getCustomView().findViewById(R.id.moveButton);
		moveButton.setOnLongClickListener(new ButtonHint());

		moveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Gathers the checked rows by position; positions never set read as false. For
				// example, with 5 rows and positions 1 and 3 checked, a list of two templates goes
				// to the dialog.
				if (adapter.getCheckedCount() != 0) {
					SparseBooleanArray checked = adapter.getItemCheckedStates();
					List<Template> msgsToMove = new ArrayList<Template>();
					for (int i = 0; i < adapter.getCount(); i++) {
						if (checked.get(i)) {
							msgsToMove.add(adapter.getItem(i));
						}
					}

					showMoveSelectFoldersDialog(msgsToMove);
				} else {
					Toast.makeText(MainActivity.this, "Please select some items", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		final CheckBox toggleAll = (CheckBox) getSupportActionBar().getCustomView().findViewById(
				R.id.toggleAll);
		toggleAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets every row to the box's state, then sets the count to all rows or to zero so
				// the "N Selected" label matches.
				adapter.toggleCheckedStates(toggleAll.isChecked());
				adapter.notifyDataSetChanged();
				if (toggleAll.isChecked()) {
					adapter.setCheckedCount(adapter.getCount());
					updateCustomActionBarCount(adapter.getCheckedCount());
				} else {
					adapter.setCheckedCount(0);
					updateCustomActionBarCount(adapter.getCheckedCount());
				}
			}
		});

		View doneButton = getSupportActionBar().getCustomView().findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cancelMoveMode();
			}
		});
		doneButton.setOnLongClickListener(new ButtonHint());
	}

	// Used on the custom action bar to delete messages
	private void showDeleteActionBar() {
		enableCustomActionBar();
		getSupportActionBar().setCustomView(R.layout.delete_action_bar);

		View trashButton = getSupportActionBar().getCustomView().findViewById(R.id.trashButton);
		trashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With nothing checked only a toast is shown. Otherwise the toast reads the count
				// before deleteChecked runs, then the label is refreshed and delete mode is left.
				if (adapter.getCheckedCount() == 0) {
					Toast.makeText(MainActivity.this, "No items to delte", Toast.LENGTH_SHORT)
							.show();
				}

				else {
					Toast.makeText(MainActivity.this,
							"Successfully deleted " + adapter.getCheckedCount() + " item(s)", Toast.LENGTH_SHORT)
							.show();
					adapter.deleteChecked();
					updateCustomActionBarCount(adapter.getCheckedCount());
					cancelDeleteMode();
				}
			}
		});
		trashButton.setOnLongClickListener(new ButtonHint());

		final CheckBox toggleAll = (CheckBox) getSupportActionBar().getCustomView().findViewById(
				R.id.toggleAll);
		// Same select-all logic as the move bar, applied to the delete bar's own checkbox.
		toggleAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.toggleCheckedStates(toggleAll.isChecked());
				adapter.notifyDataSetChanged();
				if (toggleAll.isChecked()) {
					adapter.setCheckedCount(adapter.getCount());
					updateCustomActionBarCount(adapter.getCheckedCount());
				} else {
					adapter.setCheckedCount(0);
					updateCustomActionBarCount(adapter.getCheckedCount());
				}
			}
		});

		View doneButton = getSupportActionBar().getCustomView().findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDeleteMode();
			}
		});
		doneButton.setOnLongClickListener(new ButtonHint());
	}

	/**
	 * Expects the current custom view to contain the checkedCount view, which the move and delete
	 * bars do.
	 */
	public void updateCustomActionBarCount(int count) {
		TextView tv = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.checkedCount);
		tv.setText(count + " Selected");
	}

	@SuppressLint("NewApi")
	private void copyToClipboard(String textToCopy) {

		// Below Honeycomb the older text clipboard API is used; from Honeycomb on, a plain-text
		// ClipData labeled "Message Template" is set. The lint suppression covers the newer calls,
		// which run only on newer devices.
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(textToCopy);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("Message Template",
					textToCopy);
			clipboard.setPrimaryClip(clip);
		}
	}

	@SuppressLint("NewApi")
	private String getClipboardText() {

		// Returns an empty string when the clipboard is empty, has no primary clip, or its first
		// item holds no text; only the first item is read.
		String pasteText = "";
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.getText() != null) {
				pasteText = clipboard.getText().toString();
			}
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = clipboard.getPrimaryClip();
			if (clip != null) {

				ClipData.Item item = clip.getItemAt(0);
				if (item != null) {
					CharSequence t = item.getText();
					if (t != null) {
						pasteText = t.toString();
					}
				}
			}
		}

		return pasteText;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Actions");
		// All three entries carry the same view id, so onContextItemSelected tells them apart by
		// title. These titles must match its equalsIgnoreCase checks.
		menu.add(0, v.getId(), 0, "Edit");
		menu.add(0, v.getId(), 1, "Delete");
		menu.add(0, v.getId(), 2, "Move");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		// position indexes into the adapter, because the menu is registered on the list view.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int index = info.position;

		if (title.equalsIgnoreCase("edit")) {
			editTemplate(adapter.getItem(index));
		} else if (title.equalsIgnoreCase("delete")) {
			// Deletes through the adapter and redraws without reloading from the database.
			adapter.deleteTemplate(index);
			adapter.notifyDataSetChanged();
			Toast.makeText(MainActivity.this, "Item deleted", Toast.LENGTH_SHORT).show();
		} else if (title.equalsIgnoreCase("move")) {
			// Wraps the single row in a list so it can use the same folder dialog as multi-select
			// move.
			List<Template> msgs = new ArrayList<Template>();
			msgs.add(adapter.getItem(index));
			showMoveSelectFoldersDialog(msgs);
		}

		// Returns true for every entry, so the selection is always treated as handled.
		return true;
	}

	private void createAdapter() {
		// Setup list adapter
		adapter = new TemplatesArrayAdapter(this, R.layout.message_template_row, messageTemplates);
		listView.setAdapter(adapter);
		Comparator<Template> c;
		// The sort option is stored as a string: 0 is A–Z, 1 is Z–A, 2 is oldest first and 3 is
		// newest first. Any other number falls back to A–Z, and a non-numeric string makes
		// parseInt throw.
		int sortOption = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(SettingsActivity.KEY_PREF_SORT_OPTION, "0"));

		// Must be read before adapter.sort, because the comparators consult it on every
		// comparison.
		showFoldersFirst = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				SettingsActivity.KEY_PREF_SHOW_FOLDERS_FIRST, true);

		switch (sortOption) {
		case 0:
			c = new AZComparator();
			break;
		case 1:
			c = new ZAComparator();
			break;
		case 2:
			c = new OldestComparator();
			break;
		case 3:
			c = new NewestComparator();
			break;
		default:
			c = new AZComparator();
		}

		adapter.sort(c);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * When the setting is on, folder status outranks the base comparison; otherwise ret is
	 * returned unchanged. For example, lhs folder "Zed" (isFolder 1) and rhs text "Apple" (0) give
	 * a positive A–Z result, but i = 0 − 1 = −1, so the folder sorts first. Rows with equal flags
	 * keep ret.
	 */
	private int showFoldersFirst(int ret, Template lhs, Template rhs) {
		if (showFoldersFirst) {
			int i = rhs.getIsFolder() - lhs.getIsFolder();
			if (i != 0) {
				ret = i;
			}
		}
		
		return ret;
	}

	/**
	 * Setups listView to use TemplateArrayAdapter The adapter allows custom
	 * views for the list view
	 */
	private void setupListView() {
		// Looks up the list, reloads the current folder's rows and rebuilds the adapter. The click
		// listener is set again on each call, replacing the previous one.
		listView = (ListView) findViewById(R.id.listView);
		messageTemplates = databaseHelper.getAllMessageTemplatesForParent(parentFolder.get_id());
		createAdapter();

		// When List view item is clicked
		listView.setClickable(true);
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Template msgTemplate = (Template) listView.getItemAtPosition(position);

				// A folder becomes the new parentFolder and is opened; any other row is copied,
				// announced in a toast, and the activity finishes.
				if (msgTemplate.getIsFolder() == 1) {
					parentFolder = msgTemplate;
					setupListView();
					showFolderActionBar(parentFolder.getText());
				}

				else {
					copyToClipboard(msgTemplate.getText());
					Toast.makeText(getApplicationContext(), "Copied: " + msgTemplate.getText(),
							Toast.LENGTH_SHORT).show();
					finish();
				}

			}
		});
	}

	/**
	 * Shows an icon in the notification bar for easy navigation back to the
	 * application
	 */
	@SuppressWarnings("deprecation")
	private void showStatusBarIcon() {

		// Defaults to on. When off, any notification already posted under NOTIFY_ID is removed;
		// when on, a notification that opens MainActivity when tapped is posted or replaced.
		boolean showNotification = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				SettingsActivity.KEY_PREF_SHOW_NOTIFICATION, true);

		NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (!showNotification) {
			notifier.cancel(NOTIFY_ID);
		}

		else {
			Notification notification = new Notification();
			notification.icon = R.drawable.market_appicon;
			notification.tickerText = getString(R.string.app_name);
			notification.when = System.currentTimeMillis();
			// NO_CLEAR keeps it from being removed by "clear all", and ONGOING_EVENT lists it with
			// ongoing notifications.
			notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
					new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

			notification.setLatestEventInfo(getApplicationContext(), notification.tickerText,
					"Click to Launch", pendingIntent);
			notifier.notify(NOTIFY_ID, notification);
		}
	}

	/**
	 * Used to add a new message template to the database
	 */
	private void addTemplate() {

		// Add alert dialog GUI envents
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Add Text or Folder");

		// Text field, optional description and folder checkbox are stacked vertically as the
		// dialog body.
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		final CheckBox checkbox = new CheckBox(this);
		checkbox.setText("Set as folder");

		final EditText input = new EditText(this);
		input.setHint("Text Content");
		
		final EditText description = new EditText(this);
		description.setHint("Description (Optional)");

		layout.addView(input);
		layout.addView(description);
		layout.addView(checkbox);
		alertBuilder.setView(layout);

		// Add save button
		alertBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Normal message text
				if (input.getText().toString().trim().length() != 0) {
					Template msgTemplate = new Template(input.getText().toString(), 0);
					msgTemplate.setParentFolder(parentFolder.get_id());
					if (checkbox.isChecked()) {
						msgTemplate.setIsFolder(1);
					}
					
					// A blank description is left unset rather than stored as whitespace.
					if (description.getText().toString().trim().length() != 0) {
						msgTemplate.setDescription(description.getText().toString());
					}

					// This code treats -1 from the helper as a failed save; on success the list is
					// reloaded to show the new row.
					if (databaseHelper.saveOrUpdateMessageTemplate(msgTemplate) == -1) {
						Toast.makeText(getApplicationContext(), "Item could not be saved",
								Toast.LENGTH_SHORT).show();
					} else {
						setupListView();
						Toast.makeText(getApplicationContext(), "A new item was added",
								Toast.LENGTH_SHORT).show();
					}
				}

				// Text was blank
				else {
					Toast.makeText(getApplicationContext(), "Item was not saved",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The real paste handler is set in onShow so the dialog stays open
		alertBuilder.setNeutralButton("Paste", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Add cancel button
		alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final AlertDialog alert = alertBuilder.create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				// Replaces the neutral button's listener with a view listener, so Paste fills the
				// field without closing the dialog. It overwrites the whole field and clears it
				// when the clipboard has no text.
				Button b = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pasteData = getClipboardText();
						input.setText(pasteData);
					}
				});
			}
		});

		alert.show();

	}

	/**
	 * Used to edit an existing message template in the database
	 */
	private void editTemplate(final Template msgTemplate) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		final CheckBox checkbox = new CheckBox(this);
		checkbox.setText("Set as folder");

		// The title and checkbox follow the item's current folder flag.
		if (msgTemplate.getIsFolder() == 1) {
			alertBuilder.setTitle("Edit Folder");
			checkbox.setChecked(true);
		} else {

			alertBuilder.setTitle("Edit Template");
			checkbox.setChecked(false);
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText input = new EditText(this);
		input.setText(msgTemplate.getText());
		
		final EditText description = new EditText(this);
		description.setHint("Description (Optional)");
		// The description field is prefilled only when the stored description is non-blank.
		if (msgTemplate.getDescription() != null && !msgTemplate.getDescription().trim().isEmpty()) {
			description.setText(msgTemplate.getDescription());
		}
		
		layout.addView(input);
		layout.addView(description);
		layout.addView(checkbox);
		alertBuilder.setView(layout);

		// Add save button
		alertBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Writes all three fields onto the same Template taken from the adapter, with no
				// blank check unlike addTemplate, so empty text or description are saved as
				// entered.
				msgTemplate.setIsFolder(checkbox.isChecked() ? 1 : 0);
				msgTemplate.setText(input.getText().toString());
				msgTemplate.setDescription(description.getText().toString());
				
				if (databaseHelper.saveOrUpdateMessageTemplate(msgTemplate) == -1) {
					Toast.makeText(getApplicationContext(), "Item could not be saved",
							Toast.LENGTH_SHORT).show();
				} else {
					setupListView();
					Toast.makeText(getApplicationContext(), "Item was saved", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// The real paste handler is set in onShow so the dialog stays open
		alertBuilder.setNeutralButton("Paste", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Add cancel button
		alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final AlertDialog alert = alertBuilder.create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button b = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pasteData = getClipboardText(); 
						input.setText(pasteData);
						
					}
				});
			}
		});

		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Hides all four actions while delete or move mode is on. The mode methods call
		// invalidateOptionsMenu so this runs again. It relies on adapter already being built by
		// setupListView.
		boolean showActions = !(adapter.isDeleteMode() || adapter.isMoveMode());

		menu.findItem(R.id.addTemplateButton).setVisible(showActions);
		menu.findItem(R.id.deleteButton).setVisible(showActions);
		menu.findItem(R.id.action_settings).setVisible(showActions);
		menu.findItem(R.id.moveButton).setVisible(showActions);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case R.id.moveButton:
			enableMoveMode();
			ret = true;
			break;
		case R.id.addTemplateButton:
			addTemplate();
			ret = true;
			break;
		case R.id.deleteButton:
			enableDeleteMode();
			ret = true;
			break;
		case R.id.action_settings: {
			Intent i = new Intent(this, SettingsActivity.class);
			// Returning from settings is handled in onActivityResult using this request code.
			startActivityForResult(i, SETTINGS_RESULT);
			ret = true;
			break;
		}
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-sorts the list and reapplies the notification choice after settings closes, whatever
		// the result code. createAdapter reuses messageTemplates without querying the database
		// again.
		if (requestCode == SETTINGS_RESULT) {
			createAdapter();
			showStatusBarIcon();
		}
	}

	private void enableMoveMode() {
		// The adapter mode is set before the bar and menu refresh, so onCreateOptionsMenu sees the
		// new mode.
		adapter.enableMoveMode();
		showMoveActionBar();
		invalidateOptionsMenu();
	}

	private void enableDeleteMode() {
		adapter.enableDeleteMode();
		showDeleteActionBar();
		invalidateOptionsMenu();
	}

	private void cancelDeleteMode() {
		// The guard makes this a no-op outside delete mode, so back presses and other callers can
		// call it freely.
		if (adapter.isDeleteMode()) {
			adapter.cancelDeleteMode();
			cancelCustomActionBar();
		}
	}

	private void cancelMoveMode() {
		if (adapter.isMoveMode()) {
			adapter.cancelMoveMode();
			cancelCustomActionBar();
		}
	}

	private void cancelCustomActionBar() {
		// These writes target the move or delete bar, so they must come before hideCustomActionBar
		// swaps that custom view out.
		updateCustomActionBarCount(adapter.getCheckedCount());
		((CheckBox) getSupportActionBar().getCustomView().findViewById(R.id.toggleAll))
				.setChecked(false);
		hideCustomActionBar(parentFolder.get_id());
		invalidateOptionsMenu();
	}

	/**
	 * Inside a folder the folder bar is shown again, with its name taken from parentFolder rather
	 * than from the argument; at the root the standard title bar returns.
	 */
	private void hideCustomActionBar(long parentFolderId) {
		if (parentFolderId != TemplatesContract.ROOT_FOLDER) {
			showFolderActionBar(parentFolder.getText());
		} else {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
	}

	private void enableCustomActionBar() {
		// Hides the home icon and title and shows the custom view; callers then set which layout
		// fills it.
		invalidateOptionsMenu();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public void onBackPressed() {

		// Back first leaves an active mode; only with no mode active does it leave the activity.
		// It does not go up a folder level.
		if (adapter.isDeleteMode()) {
			cancelDeleteMode();
		} else if (adapter.isMoveMode()) {
			cancelMoveMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// A new ad request is made on every resume.
		adView.loadAd(adRequest);
	}

	private class AZComparator implements Comparator<Template> {

		@Override
		public int compare(Template lhs, Template rhs) {
			// String.compareTo is case-sensitive by UTF-16 code, so "Zebra" sorts before "apple".
			int ret = lhs.getText().compareTo(rhs.getText());
			return showFoldersFirst(ret, lhs, rhs);
		}
	}

	private class ZAComparator implements Comparator<Template> {

		@Override
		public int compare(Template lhs, Template rhs) {
			// Swapped operands give the reverse of the A–Z order before the folder rule is
			// applied.
			int ret = rhs.getText().compareTo(lhs.getText());
			return showFoldersFirst(ret, lhs, rhs);
		}
	}

	private class OldestComparator implements Comparator<Template> {

		@Override
		public int compare(Template lhs, Template rhs) {
			// This orders by getModified ascending. NewestComparator uses the descending order.
			int ret = lhs.getModified().compareTo(rhs.getModified());
			return showFoldersFirst(ret, lhs, rhs);
		}
	}

	private class NewestComparator implements Comparator<Template> {

		@Override
		public int compare(Template lhs, Template rhs) {
			// Swapped operands put later modified values first; equal values keep 0 unless the
			// folder rule separates them.
			int ret = rhs.getModified().compareTo(lhs.getModified());
			return showFoldersFirst(ret, lhs, rhs);
		}
	}
}
