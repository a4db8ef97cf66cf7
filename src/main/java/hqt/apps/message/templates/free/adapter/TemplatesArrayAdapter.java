/*
 * Binds a list of templates to list rows and tracks which rows are ticked while a delete or move
 * selection is on. The same list object is handed to the ArrayAdapter superclass and changed in
 * place when templates are deleted. getView fills each row from its template. Turning on either
 * mode shows checkboxes. A checkbox click updates checkedMessageStates, keyed by row position, and
 * checkedCount, then reports the count to MainActivity. The cancel methods clear both, and
 * deleteChecked removes every ticked row from the database and from the list.
 */
package hqt.apps.message.templates.free.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import hqt.apps.message.templates.free.R;
import hqt.apps.message.templates.free.db.TemplatesDbHelper;
import hqt.apps.message.templates.free.main.MainActivity;
import hqt.apps.message.templates.free.main.SettingsActivity;
import hqt.apps.message.templates.free.model.Template;
import hqt.apps.message.templates.free.util.LetterColorProvider;

import java.text.DateFormat;
import java.util.List;

public class TemplatesArrayAdapter extends ArrayAdapter<Template> {
	/**
	 * Either deleteMode or moveMode being true makes getView show checkboxes and makes clicks
	 * report the count to the activity.
	 */
	private boolean deleteMode = false;
	private boolean moveMode = false;
	/**
	 * Changed by checkbox clicks and reset to 0 by the cancel methods and deleteChecked.
	 * toggleCheckedStates leaves it alone, so a caller that ticks every row sets it through
	 * setCheckedCount.
	 */
	private int checkedCount = 0;
    private boolean showDate;
    private boolean showDescription = true;
    private TemplatesDbHelper databaseHelper;

	private MainActivity context;
	private final List<Template> messageTemplates;
    /**
     * Keyed by row position, not by template id, so a stored tick only matches its template while
     * the list order stays the same.
     */
    private SparseBooleanArray checkedMessageStates;

	public TemplatesArrayAdapter(MainActivity context, int textViewResourceId,
			List<Template> messageTemplates) {
		super(context, textViewResourceId, messageTemplates);
		this.context = context;
		this.messageTemplates = messageTemplates;
		this.checkedMessageStates = new SparseBooleanArray();
        this.databaseHelper = new TemplatesDbHelper(context);
        // Read once when the adapter is built, so a changed setting only shows in an adapter built
        // afterwards.
        this.showDate =  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingsActivity.KEY_PREF_SHOW_DATE, false);
    }
 



	public boolean isDeleteMode() {
		return deleteMode;
	}


	public boolean isMoveMode() {
		return moveMode;
	}



	@Override
	public int getCount() {
		return messageTemplates.size();
	}



	@Override
	public Template getItem(int position) {
		return messageTemplates.get(position);
	}



	@Override
	public long getItemId(int position) {
		return messageTemplates.get(position).get_id();
	}



	public int getCheckedCount() {
		return checkedCount;
	}



	public SparseBooleanArray getItemCheckedStates() {
		return checkedMessageStates;
	}

	

	/**
	 * Writes a value for each current position from 0 to size-1. For example, with 3 templates and
	 * true, positions 0, 1 and 2 are all marked.
	 */
	public void toggleCheckedStates(boolean check) {
		for (int i = 0; i < messageTemplates.size(); i++) {
			checkedMessageStates.put(i, check);
		}
	}



	public void setCheckedCount(int i) {
		this.checkedCount = i;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView gives us the elements of one row
		final Template msgTemplate = getItem(position);
		// Rows are recycled, so each view below is set in both branches of its condition to clear
		// what an earlier template left behind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.message_template_row, null);

		}

		// get the textview and update it to match the current template
		final TextView textView = (TextView) convertView
				.findViewById(R.id.message_template_text);
		textView.setText(msgTemplate.getText());
        final TextView icon = (TextView) convertView.findViewById(R.id.row_icon);
        // Folders show the folder drawable with no letter. Other rows show the first letter of
        // their text on a colour chosen from that letter.
        if (msgTemplate.getIsFolder()==1) {
            icon.setBackgroundResource(R.drawable.folder);
            icon.setText("");
        } else {

            String letter = LetterColorProvider.getFirstLetter(msgTemplate.getText());
            icon.setText(letter);
            icon.setBackgroundColor(LetterColorProvider.getColorForLetter(letter));
        }

        TextView datetextView = (TextView) convertView.findViewById(R.id.message_template_date);
		if(showDate) {
			datetextView.setVisibility(View.VISIBLE);
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			datetextView.setText(dateFormat.format(msgTemplate.getModified()));
		} else {
			datetextView.setVisibility(View.GONE);
		}

        TextView description = (TextView)convertView.findViewById(R.id.message_template_description);
        if (showDescription) {
            if (msgTemplate.getDescription() != null) {
                if (!msgTemplate.getDescription().trim().isEmpty()) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(msgTemplate.getDescription());
                } else {
                    description.setVisibility(View.GONE);
                }
            } else {
                description.setVisibility(View.GONE);
            }
        }else {
            description.setVisibility(View.GONE);
        }
        // get the checkbox and update it to match the current status
		final CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.message_template_checkbox);
		// A new listener replaces the recycled row's old one, so the captured position always
		// matches the template now shown.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// increment or decrement the current number of selected
				// templates
				if (checkBox.isChecked())
					checkedCount++;
				else
					checkedCount--;

				// When onClick runs, isChecked already holds the state after the click, so the
				// count and the stored state follow the click.
				checkedMessageStates.append(position,
						checkBox.isChecked());

                if (deleteMode || moveMode) {
                    context.updateCustomActionBarCount(checkedCount);
                }
			}
		});

		if (deleteMode||moveMode) {
			checkBox.setVisibility(View.VISIBLE);
			// Restores the stored tick for this position. Positions that were never set read as
			// false.
			checkBox.setChecked(checkedMessageStates.get(position));
		}

		else {
			checkBox.setVisibility(View.GONE);
			checkBox.setChecked(false);
		}

		return convertView;
	}

	public void enableMoveMode() {
		moveMode = true;
		// notifyDataSetChanged redraws the rows, so getView shows the checkboxes.
		notifyDataSetChanged();
	}
	
	public void cancelMoveMode() {
		moveMode = false;
		toggleCheckedStates(false);
		checkedCount = 0;
		notifyDataSetChanged();
	}



	public void enableDeleteMode() {
		deleteMode = true;
		notifyDataSetChanged();
	}

	public void cancelDeleteMode() {
		deleteMode = false;
		toggleCheckedStates(false);
		checkedCount = 0;
		notifyDataSetChanged();
	}

	public void deleteChecked() {
		SparseBooleanArray checked = getItemCheckedStates();
		int itemCount = messageTemplates.size();
		// Runs from the end because deleteTemplate removes items from the list, which shifts later
		// items down. Going backwards, the positions still to check keep their index. For example,
		// with rows 1 and 3 of 5 ticked, removing 3 first leaves row 1 where it was.
		for (int i = itemCount - 1; i >= 0; i--) {
			if (checked.get(i)) {
				deleteTemplate(i);
				checked.put(i, false);
			}
		}
		notifyDataSetChanged();
		// Positions at or past the new size were cleared one by one in the loop, so this clears
		// the rest.
		toggleCheckedStates(false);
		checkedCount = 0;
	}

	public void deleteTemplate(int i) {
		// Deletes the database row first, then the list item. For a folder, the helper also
		// deletes its contents, which are not in this list.
		databaseHelper.deleteMessageTemplate(messageTemplates.get(i));
		messageTemplates.remove(i);
	}
}
