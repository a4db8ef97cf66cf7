/*
 * Stores templates and folders in a single SQLite table, where parentid links each row to its
 * folder. Writes go through save, move and delete. Reads build SQL and pass it to executeRead,
 * which maps each row to a Template by column position. Every method opens the database and closes
 * it before returning. getFolderOptionsForTemplate combines a filtered query with a level-by-level
 * walk of folder contents to list the folders a selection can be moved into.
 */
package hqt.apps.message.templates.free.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hqt.apps.message.templates.free.db.TemplatesContract.TemplateTable;
import hqt.apps.message.templates.free.model.Template;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

public class TemplatesDbHelper extends SQLiteOpenHelper {

	/**
	 * The column order here fixes the indexes that executeRead reads from SELECT *.
	 */
	private static final String SQL_CREATE_TEMPLATE_TABLE = "CREATE TABLE "
			+ TemplateTable.TABLE_NAME + " (" + TemplateTable._ID
			+ " INTEGER PRIMARY KEY, "
			+ TemplateTable.COLUMN_NAME_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
			+ TemplateTable.COLUMN_NAME_MODIFIED + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
			+ TemplateTable.COLUMN_NAME_TEXT + " TEXT , "
			+ TemplateTable.COLUMN_NAME_IS_FOLDER + " INTEGER, "
			+ TemplateTable.COLUMN_NAME_PARENT_ID + "  INTEGER, "
            + TemplateTable.COLUMN_NAME_DESCRIPTION + " TEXT "
			+ " )";

	private static final String SQL_DROP_TEMPLATE_TABLE = "DROP TABLE IF EXISTS " +
			TemplateTable.TABLE_NAME+";";

    /**
     * Raising this value runs onUpgrade, which drops the table.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "TemplatesClipboard.db";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * Local time in DATE_FORMAT, the same pattern that executeRead parses back.
     */
    private  String getDateTime() {
    	SimpleDateFormat dateFormat = new SimpleDateFormat(
    	        DATE_FORMAT, Locale.getDefault());
    	    Date date = new Date();
		return dateFormat.format(date);
    }

	/**
	 * Returns the id of the updated row, or the rowid from the insert, which is -1 if the insert
	 * fails.
	 */
	public long saveOrUpdateMessageTemplate(Template messageTemplate) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
        // Without an id, SQLite assigns a new one on insert.
        if (messageTemplate.get_id()!=null) {
            values.put(TemplateTable._ID, messageTemplate.get_id());
        }
		values.put(TemplateTable.COLUMN_NAME_MODIFIED, getDateTime());
		values.put(TemplateTable.COLUMN_NAME_TEXT, messageTemplate.getText());
		values.put(TemplateTable.COLUMN_NAME_IS_FOLDER, messageTemplate.getIsFolder());
		values.put(TemplateTable.COLUMN_NAME_PARENT_ID, messageTemplate.getParentFolder());
        values.put(TemplateTable.COLUMN_NAME_DESCRIPTION, messageTemplate.getDescription());
		// With an id present, the existing row is updated in place, so created keeps its value.
		long id;
		if (messageTemplate.get_id() != null && db.update(TemplateTable.TABLE_NAME, values,
				TemplateTable._ID + "=?", new String[] {String.valueOf(messageTemplate.get_id())}) > 0) {
			id = messageTemplate.get_id();
		} else {
			// Reached with no id, or with an id that matched no row. In that case the given id is
			// kept and created takes its column default.
			id = db.insertWithOnConflict(TemplateTable.TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		}
		db.close();
		return id;
	}

	public void moveTemplatesToFolder(long folderToMoveTo,List<Template> msgsToMove) {
		SQLiteDatabase db = this.getWritableDatabase();
		for (Template messageTemplate : msgsToMove) { 
			ContentValues values = new ContentValues();
			// Every column is rewritten from the in-memory template, not only parentid, and
			// modified is refreshed.
			values.put(TemplateTable._ID, messageTemplate.get_id());
			values.put(TemplateTable.COLUMN_NAME_MODIFIED, getDateTime());
			values.put(TemplateTable.COLUMN_NAME_TEXT, messageTemplate.getText());
			values.put(TemplateTable.COLUMN_NAME_IS_FOLDER, messageTemplate.getIsFolder());
			values.put(TemplateTable.COLUMN_NAME_PARENT_ID, folderToMoveTo);
            values.put(TemplateTable.COLUMN_NAME_DESCRIPTION, messageTemplate.getDescription());
			db.update(TemplateTable.TABLE_NAME, values, TemplateTable._ID + "=?",
					new String[] {String.valueOf(messageTemplate.get_id())});
		}
		db.close();
	}

	/**
	 * Returns true only when the row for the template itself was deleted.
	 */
	public boolean deleteMessageTemplate(Template messageTemplate) {
		if (messageTemplate.getIsFolder() == 1) {
			// Folders inside are deleted first, each with its own contents.
			for (Template child : getAllMessageTemplatesForParent(messageTemplate.get_id())) {
				if (child.getIsFolder() == 1) {
					deleteMessageTemplate(child);
				}
			}
		}
		// The listing of child folders above must run before the parentid delete below. Otherwise
		// subfolder rows would be gone before their own contents were found.
		SQLiteDatabase db = this.getWritableDatabase();
		if (messageTemplate.getIsFolder() == 1) {
			// Rows whose parent is this folder are deleted with it.
			db.delete(TemplateTable.TABLE_NAME,
				     TemplateTable.COLUMN_NAME_PARENT_ID+"="+messageTemplate.get_id(), null);
		}
		boolean result = db.delete(TemplateTable.TABLE_NAME,
			     TemplateTable._ID+"="+messageTemplate.get_id(), null)>0;
		db.close();
		return result;
	}

	public Template getMessageTemplate(long id) {
		String selectQuery = "SELECT * FROM " + TemplateTable.TABLE_NAME
				+ " WHERE " + TemplateTable._ID + " = " + id;
		// A missing id gives an empty list, and get(0) then throws IndexOutOfBoundsException.
		return executeRead(selectQuery).get(0);
	}

	public List<Template> getAllMessageTemplatesForParent(long id) {
		String selectQuery = "SELECT * FROM " + TemplateTable.TABLE_NAME
				+ " WHERE " + TemplateTable.COLUMN_NAME_PARENT_ID + " = " + id+";";
		// Returns only direct children. Deeper levels need further calls.
		return executeRead(selectQuery);
	}
	
	public List<Template> getFolderOptionsForTemplate(List<Template>
	moveToFolders)
	{
		String selectQuery = "SELECT * FROM " + TemplateTable.TABLE_NAME
				+ " WHERE " + TemplateTable.COLUMN_NAME_IS_FOLDER + " = 1 " ;
		// Set when any moved item is at the top level. The synthetic default folder is then not
		// offered, since that is where the item already is.
		boolean isInDefaultFolder=false;
		List<Template> inside = new ArrayList<Template>(moveToFolders);
		for (Template folder:moveToFolders) {
			if (folder.getParentFolder()==TemplatesContract.ROOT_FOLDER)
				isInDefaultFolder=true;
			// Each item excludes folders directly inside it, itself and its current parent. Moving
			// id 7 from folder 3 adds "parentid != 7 AND _id != 7 AND _id != 3". An empty list
			// returns every folder.
			selectQuery+=" AND " 
						+TemplateTable.COLUMN_NAME_PARENT_ID+" != " + folder.get_id() + " AND "
						+TemplateTable._ID + " != "  + folder.get_id() + " AND "
						+TemplateTable._ID + " != " + folder.getParentFolder();
		}
		selectQuery+=";";
		Logger.getAnonymousLogger().info(selectQuery);
		List<Template> folders =  executeRead(selectQuery);
		// Folders at any depth inside a moved folder are left out too, found a level at a time.
		for (int i = 0; i < inside.size(); i++) {
			// inside grows while it is walked, so folders added here are expanded later in turn.
			// For example, moving A, which holds B, which holds C, removes A, B and C from the
			// options.
			if (inside.get(i).getIsFolder() == 1) {
				inside.addAll(getAllMessageTemplatesForParent(inside.get(i).get_id()));
			}
			// Walks backwards so that removing an item does not skip the one after it.
			for (int j = folders.size() - 1; j >= 0; j--) {
				if (folders.get(j).get_id().equals(inside.get(i).get_id())) {
					folders.remove(j);
				}
			}
		}
		if (!isInDefaultFolder) {
			// Stands for the top level with id ROOT_FOLDER. It is not a stored row.
			Template msgTemplate = new Template();
			msgTemplate.setIsFolder(1);
			msgTemplate.set_id(TemplatesContract.ROOT_FOLDER);
			msgTemplate.setText("Default Folder");
			folders.add(msgTemplate);
		}
		return folders;
	}

	private List<Template> executeRead(String query) {

		List<Template> messageTemplates = new ArrayList<Template>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				Template msgTemplate = new Template();
				// The indexes follow the column order in SQL_CREATE_TEMPLATE_TABLE: 0 _id, 1
				// created, 2 modified, 3 text, 4 isfolder, 5 parentid, 6 description.
				msgTemplate.set_id(cursor.getLong(0));
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

				// If parsing fails, the error is printed and the row is still added with its dates
				// left unset.
				try {
					msgTemplate.setCreatedAt(sdf.parse(cursor.getString(1)));
					msgTemplate.setModified(sdf.parse(cursor.getString(2)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				msgTemplate.setText(cursor.getString(3));
				msgTemplate.setIsFolder(cursor.getInt(4));
				msgTemplate.setParentFolder(cursor.getLong(5));
                msgTemplate.setDescription(cursor.getString(6));
				messageTemplates.add(msgTemplate);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Callers get a plain list with no open cursor or database.
		db.close();

		return messageTemplates;
	}

	public TemplatesDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TEMPLATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version upgrade discards all stored templates and recreates an empty table.
		db.execSQL(SQL_DROP_TEMPLATE_TABLE);
		onCreate(db);
	}

}
