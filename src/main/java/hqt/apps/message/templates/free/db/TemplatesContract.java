/*
 * Holds the table and column names of the templates database and the parent id that marks the top
 * level. The database helper builds its SQL from these.
 */
package hqt.apps.message.templates.free.db;

import android.provider.BaseColumns;

public final class TemplatesContract {

	/**
	 * Stored as parentid for top-level items and used as the id of the synthetic default folder in
	 * move options.
	 */
	public static final long ROOT_FOLDER=-1;

    /* Inner class that defines the table contents */
    public static abstract class TemplateTable implements BaseColumns {
        public static final String TABLE_NAME = "templatetable";
        public static final String COLUMN_NAME_TEXT = "text";
        public static final String COLUMN_NAME_CREATED = "created";
        public static final String COLUMN_NAME_MODIFIED = "modified";
        public static final String COLUMN_NAME_IS_FOLDER = "isfolder";
        public static final String COLUMN_NAME_PARENT_ID="parentid";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
    }
}
