/*
 * Feeds a single-choice list of folder rows, each showing a Template's text, and tracks which row
 * is checked. A pick is stored through setSelectedPosition, which calls notifyDataSetChanged so
 * that every visible row is redrawn and only the row at selectedPosition is checked. Callers read
 * the pick back with getSelectedPosition and getItem, and -1 means no pick.
 */
package hqt.apps.message.templates.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import hqt.apps.message.templates.free.model.Template;

import java.util.List;

/**
 * The folders offered by the "Move to Folder" dialog, one row each, with the picked row checked.
 */
public class TemplatesAdapter extends BaseAdapter {

	private final Context context;
	private final List<Template> folders;
	/**
	 * -1 until a row is picked.
	 */
	private int selectedPosition = -1;

	public TemplatesAdapter(Context context, List<Template> folders) {
		this.context = context;
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	/**
	 * Gives null for a position outside the list, such as -1 before any pick.
	 */
	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= folders.size()) {
			return null;
		}
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so an id names a different folder if the list
		// changes.
		return position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is passed in, and the cast below depends on the
			// platform single-choice layout having a CheckedTextView as its root.
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView row = (CheckedTextView) convertView;
		row.setText(folders.get(position).getText());
		// Runs for every row, checked or not, because a recycled view may still carry the check
		// from the row it showed before.
		row.setChecked(position == selectedPosition);
		return row;
	}
}
