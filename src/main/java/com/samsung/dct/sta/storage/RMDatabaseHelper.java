/*
 * Keeps one SQLite database behind a shared helper. getInstance builds it lazily on the
 * application context. Creating the file and upgrading its version both run
 * doTablesCreationOrUpdate, which reads table definitions from an XML resource and then creates
 * each table or adds the columns it lacks. The other methods are thin wrappers for queries,
 * inserts, updates, upserts, counts and deletes; they turn ContentValues, arrays or maps into
 * parameterised WHERE clauses joined with AND. Several read methods return a live Cursor only when
 * it holds rows and null otherwise, and some of them relax the calling thread's StrictMode disk
 * policy for the length of the call.
 */
package com.samsung.dct.sta.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.StrictMode;

import com.samsung.dct.retailagent.storage.library.R;
import com.samsung.dct.sta.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclass of SQLiteOpenHelper, so the framework opens the file lazily on the first
 * getReadableDatabase or getWritableDatabase call and runs onConfigure, onCreate or onUpgrade at
 * that point.
 */
public class RMDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "RMSQLiteHelper";
    public static final String DATABASE_NAME = "retailmode.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, which reruns the
     * same XML-driven create-or-add-columns pass; a number lower than the stored one reaches
     * onDowngrade instead.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * Context used only to load the XML resource holding the table definitions; through
     * getInstance it is always the application context.
     */
    private Context mContext;

    /**
     * Shared instance, read and written only inside the class-locked reset and getInstance.
     */
    private static RMDatabaseHelper mInstance = null;

    /**
     * @brief Closes and discards the shared instance.
     * @param context unused
     */
    public static synchronized void reset(Context context) {
        // After close and clearing, the next getInstance call builds a new helper, which reopens
        // the file on its first database access.
        if (mInstance != null) {
            mInstance.close();
            mInstance = null;
        }
    }
    public static synchronized RMDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored rather than the caller's, so the long-lived
            // singleton holds no reference to a shorter-lived context such as an Activity.
            mInstance = new RMDatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * make call to static factory method "getInstance()" instead.
     */
    RMDatabaseHelper(Context context) {
        // The null cursor factory makes queries return the framework's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Closes the open connection without dropping the shared instance; any failure is caught, and
     * a later get*Database call opens the file again.
     */
    void reset() {
        try {
            close();
        } catch (Exception e) {
            Log.e(TAG, "Failed to reset database", e);
        }
    }

    /**
     * Runs on every connection before onCreate or onUpgrade, so the setting below applies to the
     * schema pass and to all later calls.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        try {
            // SQLite leaves foreign keys off on each new connection; turning them on is what makes
            // the ON DELETE CASCADE and ON UPDATE CASCADE clauses written by createTable take
            // effect. If it throws, the exception is caught and the connection carries on without
            // enforcement.
            db.setForeignKeyConstraintsEnabled(true);
        } catch (Exception e) {
            Log.w(TAG, "Foreign Key Config failed", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh file takes the same path as an upgrade, so new installs and upgraded ones reach
        // the same set of tables.
        doTablesCreationOrUpdate(db);
    }

    /**
     * Overriding this with a body that does not throw keeps a database with a higher stored
     * version openable; its schema is left untouched.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Downgrading not supported");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored. The pass is additive only: it creates missing
        // tables and appends missing columns, and it never drops, renames or retypes anything.
        doTablesCreationOrUpdate(db);
    }

    private static void createTable(SQLiteDatabase db, Table table) {

        // Builds the statement in pieces that all start from an open parenthesis. For a table
        // named settings it starts as "CREATE TABLE settings (" followed by the column text, and
        // the closing ");" is added last.
        String pCmd = String.format("CREATE TABLE %s (%s", table.mTableName,
                                    table.buildTableColumns());

        String primarykeys = table.buildPrimaryKeys();
        // A null result from buildPrimaryKeys means no table-level PRIMARY KEY clause is written.
        if (primarykeys != null)
            pCmd = String.format("%s, PRIMARY KEY (%s)", pCmd, primarykeys);

        // All three foreign-key fields must be set. If any one of them is null, no constraint is
        // added and no error is raised.
        if (table.mForeignReferTable != null && table.mForeignReferKey != null
                && table.mForeignKeyName != null)
            pCmd = String.format(
                    "%s, FOREIGN KEY (%s) REFERENCES %s(%s) ON DELETE CASCADE ON UPDATE CASCADE",
                    pCmd, table.mForeignKeyName, table.mForeignReferTable, table.mForeignReferKey);

        pCmd += ");";
        // execSQL throws on bad SQL. The exception goes up to the catch in onTableFound, which
        // skips only this table.
        db.execSQL(pCmd);

        Log.s(TAG, String.format("onTableFound Created Table %s with Columns %d",
                                 table.mTableName,
                                 table.mColumns.size()));
    }

    /**
     * @brief : New Table Creation / Update After Call back method implemented on XML Parser
     * @param db : database in which tables are created or updated
     */
    public void doTablesCreationOrUpdate(final SQLiteDatabase db) {
        Log.s(TAG, "doTableCreationOrUpdate Starting + " + System.currentTimeMillis());
        try {
            XmlResourceParser xmlResParser = mContext.getResources().getXml(
                    R.xml.retail_db);

            // Per-table action handed to the parser. The try/catch inside it keeps one table's
            // failure from propagating out of the callback.
            TableCallback tableCB = new TableCallback() {
                @Override
                public void onTableFound(Table table) {
                    final String sTableName = table.mTableName;

                    try {
                        // New tables go through preTableCreate, createTable and postTableCreate in
                        // that order. Tables that already exist go through the update branch.
                        if (!isTableExists(db, sTableName)) {
                            preTableCreate(db, table);
                            createTable(db, table);
                            postTableCreate(db, table);
                        } else {
                            // A true return from preTableUpdate skips the column additions for
                            // this table. As written it returns false for every table, so the
                            // generic path always runs.
                            if (preTableUpdate(db, table)) {
                                // override generic updating behavior
                                return;
                            }

                            // Compares the columns the live table reports with the XML definition.
                            // Only the columns not yet present come back, so rerunning the pass on
                            // an up-to-date table alters nothing.
                            ArrayList<Column> missingColumns =
                                    getMissingColumns(db, sTableName, table);
                            for (Column column : missingColumns) {
                                // Issues one statement per column, for example "ALTER TABLE
                                // settings ADD COLUMN <declaration>;", because SQLite's ADD COLUMN
                                // takes a single column per statement.
                                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s;",
                                        sTableName, column.getSQLDeclaration()));
                            }
                            Log.s(TAG, String.format("onTableFound Altered Table %s with Columns %d",
                                     sTableName,
                                     missingColumns.size()));
                        }
                    } catch (Exception ce) {
                        Log.w(TAG, "Table " + sTableName + " creation/update EX:", ce);
                    }
                }
            };

            // The callback is run for the tables the parser reports, in the order it reports them.
            RMXmlParser rmParser = new RMXmlParser(xmlResParser, tableCB);
            rmParser.parseXML();

            // Reached only when parsing returned without throwing; post-commands run only after
            // that point.
            xmlResParser.close();
            doCreationOrUpdatePostCommands(db);
        } catch (Exception ex) {
            // Any exception here, such as an unreadable resource, is caught, so onCreate or
            // onUpgrade still returns normally.
            Log.w(TAG, "doTableCreationOrUpdate EX:", ex);
        }
        Log.s(TAG, "doTableCreationOrUpdate Done + " + System.currentTimeMillis());
    }

    /**
     * Runs once after all tables are handled. The body shown does nothing; because the method is
     * package-private and not final, a subclass in the same package can override it.
     */
    void doCreationOrUpdatePostCommands(final SQLiteDatabase db) {

    }

    /**
     * Treats "the statement compiles and runs" as "the table exists". Every exception counts as
     * absent, and a table that is not really missing then fails in CREATE, which onTableFound
     * catches.
     */
    private static boolean isTableExists(SQLiteDatabase db, String tableName) {
        boolean ret = false;
        if (db != null && tableName != null) {
            // Surrounding whitespace is trimmed. A null database, a null name or an empty trimmed
            // name all give false without any query.
            tableName = tableName.trim();
            if (tableName.length() > 0) {
                try {
                    // WHERE 1=0 matches nothing, so no rows are read; only checking the name
                    // against the schema matters.
                    db.execSQL("SELECT 1 FROM " + tableName + " WHERE 1=0");
                    ret = true; // No exception occur = Table exists
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Reads the live column names from a one-row query; the names are reported even when the table
     * has zero rows. Returns null only when rawQuery returns null.
     */
    private static ArrayList<Column> getMissingColumns(SQLiteDatabase db,
            String sTableName, Table table) {
        ArrayList<Column> missingColumns = null;
        String sQuery = "SELECT * FROM " + sTableName + " LIMIT 1";
        Cursor cursor = db.rawQuery(sQuery, null);
        if (cursor != null) {
            missingColumns = table
                    .getMissingColumns(Arrays.asList(cursor.getColumnNames()));
            cursor.close();
        }
        return missingColumns;
    }

    private static void preTableCreate(SQLiteDatabase db, Table table) {

    }

    private static void postTableCreate(SQLiteDatabase db, Table table) {
        final String tableName = table.mTableName;

        if (tableName.compareToIgnoreCase("settings") == 0) {
        }
    }

    /**
     * Per-table hook that runs before the generic update; returning true claims the table and
     * skips the column additions in onTableFound.
     */
    private static boolean preTableUpdate(SQLiteDatabase db, Table table) {
        final String tableName = table.mTableName;

        if (tableName.compareToIgnoreCase("settings") == 0) {
        }

        return false;
    }

    private static ContentValues getTableColumns(SQLiteDatabase db, String table_name) {

        String query = "PRAGMA table_info(" + table_name + ")";

        ContentValues cv = null;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);
            if (cursor == null || cursor.getCount() == 0) {
                Log.d(TAG, "Failed to get list of columns for table: " + table_name);
                return null;
            }

            cv = new ContentValues();
            // The loop stops when moveToNext fails or after getCount rows, whichever comes first.
            for (int i = 0; (cursor.moveToNext() && i < cursor.getCount()); i++) {
                /* Second column is column name, third one is data type */
                cv.put(cursor.getString(1), cursor.getString(2));
            }

            return cv;

        } catch (Exception e) {
            Log.d(TAG, table_name + "does not exists");

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return cv;
    }

    /**
     * Returns a cursor over one column of every row, or null when the table has no rows or the
     * query throws.
     */
    Cursor select(String sTableName, String sColumn) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        // Building from oldPolicy keeps the thread's existing checks and penalties and only adds
        // permission for disk reads and writes during this call.
        StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder(oldPolicy).permitDiskReads().permitDiskWrites().build();
        StrictMode.setThreadPolicy(newPolicy);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            String [] sColumns = new String[1];
            sColumns[0] = sColumn;
            cursor = db.query(sTableName, sColumns, null, null, null, null, null,null);
            if(cursor != null) {
                // An empty cursor is closed before returning null, so callers never get an empty
                // cursor and never have to close one in that case.
                if (cursor.isClosed() || cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = null;
                } else {
                    // The policy is restored here because this return bypasses the restore at the
                    // end of the method.
                    StrictMode.setThreadPolicy(oldPolicy);
                    return cursor;
                }
            }
        } catch (Exception err) {
            Log.e(TAG, "Failed on Cursor select(String sTableName, String sColumn)");
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        StrictMode.setThreadPolicy(oldPolicy);
        return null;
    }

    /**
     * Insert only, with no fallback to update. SQLiteDatabase.insert returns -1 instead of
     * throwing on a failed insert such as a constraint clash, and that gives false. Exceptions
     * from opening the database reach the caller.
     */
    boolean putValuesNoUpdate(String sTableName, ContentValues cvValues) {
        long inserted = -1;

        SQLiteDatabase db = getWritableDatabase();

        inserted = db.insert(sTableName, null, cvValues);
        if (inserted != -1)
            return true;

        return false;
    }

    /**
     * Returns the new row ID, or -1 on failure. The cast to int truncates any row ID beyond the
     * int range.
     */
    public int insertValuesNoUpdate(String sTableName, ContentValues cvValues) {
        long inserted = -1;

        SQLiteDatabase db = getWritableDatabase();

        inserted = db.insert(sTableName, null, cvValues);

        return (int) inserted;
    }

    /**
     * Upsert for tables that keep a single row. The update has no WHERE, so it rewrites every
     * existing row; an insert happens only when the table is empty. Example: with 3 rows, all
     * three receive cvValues and the result is true.
     */
    boolean putValues(String sTableName, ContentValues cvValues) {
        boolean inserted = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            int updated = db.update(sTableName, cvValues, null, null);
            if (updated <= 0) {
                long rowId = db.insert(sTableName, null, cvValues);
                inserted = (rowId != -1);
            }
            else {
                inserted = true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Failled on putValues(String sTableName, ContentValues cvValues)");
        }
        return inserted;
    }

    /**
     * Updates the rows that match every cvWhereValues pair, or else inserts cvUpdateValues alone.
     * Example: update {value: "x"} with where {name: "a"} gives "name=?" with args ["a"]. If no
     * row is named a, the inserted row gets only value=x, because the where values are not merged
     * into the insert.
     */
    boolean putValues(String sTableName, ContentValues cvUpdateValues, ContentValues cvWhereValues) {
        boolean inserted_or_updated = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // When both arguments are null nothing runs and the method returns false.
            if ((cvUpdateValues != null) || (cvWhereValues != null )) {
                String where = null;
                String whereArgs[] = null;
                if (cvWhereValues != null) {
                    if (cvWhereValues.size() > 0) {
                        int index = 0;
                        whereArgs = new String[cvWhereValues.size()];
                        // The placeholders and whereArgs are filled in the same pass over
                        // valueSet, so each "=?" lines up with its value whatever order the
                        // entries come in.
                        Set<Map.Entry<String, Object>> s = cvWhereValues.valueSet();
                        Iterator itr = s.iterator();
                        while(itr.hasNext()) {
                            Map.Entry me = (Map.Entry)itr.next();
                            if (where == null) {
                                where = (String) me.getKey() + "=?";

                            } else {
                                where += (" AND " + (String) me.getKey() + "=?");
                            }
                            // getAsString turns non-string values such as Integer into their text
                            // form, so every argument is bound as a string.
                            whereArgs[index] = cvWhereValues.getAsString((String) me.getKey());
                            index++;
                        }
                    }
                }
                // A null where (cvWhereValues null or empty) short-circuits past the update and
                // goes straight to the insert.
                if (where != null && db.update(sTableName, cvUpdateValues, where, whereArgs) > 0) {
                    inserted_or_updated = true;
                }
                else {
                    // The insert also runs when the update matched no rows, so a missing match
                    // creates a new row instead of failing.
                    long rowId = db.insert(sTableName, null, cvUpdateValues);
                    inserted_or_updated = (rowId != -1);
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Failed on putValues(String sTableName, ContentValues cvUpdateValues, ContentValues cvWhereValues)");
        }
        return inserted_or_updated;
    }

    /**
     * sColumns is the column list of the query. Null returns every column. All
     * values are read back as strings. An empty result gives an empty list, never null.
     */
    List<ContentValues> getValuesList(String sTableName, String[] sColumns) {
        SQLiteDatabase db = getReadableDatabase();

        List<ContentValues> cvList = new ArrayList<ContentValues>();

        // No catch here: an exception from the query, such as an unknown table or column, reaches
        // the caller.
        Cursor cursor = db.query(sTableName, sColumns, null, null, null,
                                 null, null);
        if (cursor != null) {
            // moveToFirst positions on the first row for the do-while below. On an empty cursor
            // the count check skips the loop, so an empty list is returned.
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                do {
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // getString reads every column as text, including numeric ones; SQL NULL
                        // comes back as a null entry in the ContentValues.
                        cv.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    if (cv.size() > 0) {
                        cvList.add(cv);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return cvList;
    }

    /**
     * Same row copying as the two-argument version, but with a caller-supplied WHERE and args. A
     * null sWhere returns every row.
     */
    List<ContentValues> getValuesList(String sTableName, String sWhere, String[] whereArgs, String[] sColumns) {
        SQLiteDatabase db = getReadableDatabase();

        List<ContentValues> cvList = new ArrayList<ContentValues>();

        Cursor cursor = db.query(sTableName, sColumns, sWhere, whereArgs, null,
                null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                do {
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        cv.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    if (cv.size() > 0) {
                        cvList.add(cv);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return cvList;
    }

    /**
     * Equality filter built from cvValues, with pairs joined by AND. A null or empty cvValues
     * returns null without querying. Otherwise the cursor comes back even when empty, positioned
     * by moveToFirst, and the caller must close it.
     */
    Cursor select(String sTableName, String [] sColumns, ContentValues cvValues) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        String where = null;
        String whereArgs[] = null;
        if(cvValues != null) {
            if(cvValues.size() > 0) {
                int index = 0;
                // whereArgs is sized to the number of pairs, and index advances once per
                // placeholder, so the two stay the same length.
                whereArgs = new String[cvValues.size()];
                Set<Map.Entry<String, Object>> s = cvValues.valueSet();
                Iterator itr = s.iterator();
                while(itr.hasNext()) {
                    Map.Entry me = (Map.Entry)itr.next();
                    if(where == null) {
                        where = (String)me.getKey() + "=?";

                    }
                    else {
                        where +=(" AND " + (String)me.getKey() + "=?");
                    }
                    whereArgs[index] = cvValues.getAsString((String) me.getKey());
                    index++;
                } // while
            } // if(cvValues.size() > 0)
        } // if(cvValues != null)

        if(where != null) {
            cursor = db.query(sTableName, sColumns, where, whereArgs, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor;
            }
        }
        return null;
    }

    /**
     * Delegates filtering to the ContentValues select, so a null or empty cvValues gives an empty
     * list instead of every row.
     */
    List<ContentValues> getValuesList(String sTableName, String []sColumns, ContentValues cvValues) {
        List<ContentValues> cvList = new ArrayList<ContentValues>();
        Cursor cursor = null;
        cursor = select(sTableName, sColumns, cvValues);

        if (cursor != null) {
            // Repositions to the first row; select already did this, so the call is harmless and
            // keeps the do-while reading from row one.
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                do {
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        cv.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    if (cv.size() > 0) {
                        cvList.add(cv);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return cvList;
    }

    /**
     * Like the equality filter, but each pair becomes "column>=?". Example: {timestamp: 1000}
     * gives "timestamp>=?" with args ["1000"]. The text argument follows SQLite affinity rules, so
     * against an INTEGER column it compares as a number. Null or empty cvValues returns an empty
     * list.
     */
    List<ContentValues> getValuesListBiggerThan(String sTableName, String []sColumns, ContentValues cvValues) {
        List<ContentValues> cvList = new ArrayList<ContentValues>();
        SQLiteDatabase db = getReadableDatabase();
        String where = null;
        String whereArgs[] = null;
        if(cvValues != null) {
            if(cvValues.size() > 0) {
                int index = 0;
                whereArgs = new String[cvValues.size()];
                Set<Map.Entry<String, Object>> s = cvValues.valueSet();
                Iterator itr = s.iterator();
                while(itr.hasNext()) {
                    Map.Entry me = (Map.Entry)itr.next();
                    if(where == null) {
                        where = (String)me.getKey() + ">=?";
                    }
                    else {
                        where +=(" AND " + (String)me.getKey() + ">=?");
                    }
                    whereArgs[index] = cvValues.getAsString((String) me.getKey());
                    index++;
                } // while
            } // if(cvValues.size() > 0)
        } // if(cvValues != null)

        if(where != null) {
            Cursor cursor = db.query(sTableName, sColumns, where, whereArgs, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        ContentValues cv = new ContentValues();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            cv.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        if(cv.size() > 0) {
                            cvList.add(cv);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return cvList;
    }

    /**
     * @brief: Method to Insert or Update generic table field
     * @param: Name : field name this will be 'key' on generic table
     * @param: Value : Field value this will be 'value' on generic table
     * @return: true
     *          false
     */
    boolean insertOrUpdateGenericTable(String Name, String Value) {
        boolean insertOrUpdate = false;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        String where = "name" + "=?";
        String whereArgs[] = {Name};
        cv.put("value", Value);
        // The update runs first, so an existing name is overwritten instead of duplicated by an
        // insert.
        int ret = db.update("settings", cv, where, whereArgs);
        if (ret <= 0) {
            cv.put("name", Name);
            long result = -1;
            result = db.insert("settings", null, cv);
            if (result != -1)
                insertOrUpdate = true;
        } else
            insertOrUpdate = true;
        return insertOrUpdate;
    }

    /**
     * @brief: Method to select specific generic table field.
     * @param: Name : field name this will be 'key' on generic table will be used for search.
     * @return: cursor with the matching name/value rows, or null if there are none
     */
    Cursor selectGenericTable(String Name) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        // Only disk reads are permitted here, while the other StrictMode-wrapping methods also
        // permit writes.
        StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder(oldPolicy).permitDiskReads().build();
        StrictMode.setThreadPolicy(newPolicy);
        try {
            SQLiteDatabase db = getReadableDatabase();
            String [] sColumns = {"name", "value"};
            String sWhere = null;
            String [] sWhereArgs = null;
            if(Name != null) {
                sWhere= "name" + "=?";
                sWhereArgs = new String[1];
                sWhereArgs[0] = Name;
            }
            Cursor cursor = db.query("settings", sColumns, sWhere, sWhereArgs, null, null, null, null);
            if(cursor != null) {
                if (cursor.isClosed() || cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = null;
                } else {
                    // Restored before this early return, which would otherwise skip the restore at
                    // the end.
                    StrictMode.setThreadPolicy(oldPolicy);
                    return cursor;
                }
            }
        } catch (Exception err) {
            Log.e(TAG, "Failed on selectGenericTable");
        }
        StrictMode.setThreadPolicy(oldPolicy);
        return null;
    }

    /**
     * @brief: Method to remove the field from GenericTable
     * @param: Name: name of field which will be removed
     * @return: true
     *          false
     */
    boolean clearGenericTable(String Name) {

        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        String where = null;
        String [] whereArgs = new String[1];

        where = "name" + "=?";
        whereArgs[0] = Name;
        ret = db.delete("settings", where, whereArgs);
        if (ret > 0)
            return true;
        else
            return false;

    }

    /**
     * @brief: Method get rows of sTableName with all fields matching the values given in
     *         the arrays sValues and columns specified in ReturnColumns
     * @param:
     *              sTableName: Is the name of the table which will be looked as datasource
     *              sColumns [] : is an array containing the names of the columns to which
     *                            the values specified in sValues will be related. If null
     *                            no selection will be performed.
     *              sValues []: are the values to be associated with the columns specified in
     *                          the array sColumns []
     *              ReturnColumns []: is an array containing the names of the columns which will
     *                                return the data.
     * @return: list of the matching rows
     */
    ArrayList<ContentValues> getDataByFields(String sTableName, String[] sColumns, String[] sValues, String[] ReturnColumns) {
        String where = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
        int i = 0;
        try {
            if (sColumns != null && sValues != null) {
                StringBuffer sbuf = new StringBuffer ();

                for (String theName : sColumns) {
                    sbuf.append(theName + "= ? AND ");
                }
                where = sbuf.substring(0, sbuf.lastIndexOf(" AND "));

            } else
                sValues = null;

            cursor = db.query(sTableName, ReturnColumns, where, sValues, null, null, null);
            if (cursor != null) {
                while(cursor.moveToNext()){
                    // A new map is appended for each row and filled through index i, which always
                    // points at the map just added.
                    cvList.add(new ContentValues());
                    for (int j = 0; j < cursor.getColumnCount(); j++) {
                        cvList.get(i).put(cursor.getColumnName(j), cursor.getString(j));
                    }
                    i++;
                }
            }
            // The return inside try still runs finally, so the cursor is closed once every row has
            // been copied.
            return cvList;
        } catch (Exception err) {
            Log.w(TAG, "could not execute getDataByFields");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cvList;
    }

    /**
     * Reads one result column where column equals value. An empty column name drops the filter and
     * ignores value. Returns null for no rows or any exception.
     */
    Cursor select(String tableName, String column, String value, String columnResult) {
        String where = null;
        String [] whereArgs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String [] sColumns = new String[1];
            sColumns[0] = columnResult;
            where = column + "=? " ;
            whereArgs = new String[1];
            whereArgs[0] = value;
            Cursor cursor = null;
            // Both branches make the same query call; they differ only in where and whereArgs,
            // which the empty-name case has just set to null.
            if(column.length() == 0){
                where = null;
                whereArgs = null;
                cursor = db.query(tableName, sColumns, where, whereArgs, null, null, null, null);
            }
            else {
                cursor = db.query(tableName, sColumns, where, whereArgs, null, null, null, null);
            }
            if(cursor != null) {
                if (cursor.isClosed() || cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = null;
                } else {
                    return cursor;
                }
            }
        } catch (Exception err) {
            Log.e(TAG, "Cursor select(String tableName, String column, String value, String columnResult)");
        }
        return null;
    }

    /**
     * @brief: Method updates the row on sTableName, fields sColumns with values sValues
     *              sTableName: Is the name of the table which will be looked as datasource
     *              sColumns [] : is an array containing the names of the columns to which
     *                            the values specified in sValues will be related. If null
     *                            no selection will be performed.
     *              sValues []: are the values (Key value pairs) to be associated with the
     *                          columns specified in the array sColumns []
     *              cv: ContentValues containing all field/value information to be updated
     * @return: true
     *          false
     */
    boolean putDataByFields(String sTableName, String[] sColumns, String[] sValues, ContentValues cv) {
        // Updates the rows that match the column/value pairs. If nothing matches, or the arrays
        // are null, cv is inserted as a new row instead.
        String where = null;
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            if (sColumns != null && sValues != null) {

                StringBuffer sbuf = new StringBuffer ();

                for (String theName : sColumns) {
                    sbuf.append(theName + "= ? AND ");
                }
                where = sbuf.substring(0, sbuf.lastIndexOf(" AND "));

                // A true return here means at least one row was updated; otherwise control falls
                // through to the insert.
                int updated = db.update(sTableName, cv, where, sValues);
                if (updated > 0) {
                    return true;
                }
            }

            // This insert also runs when the filter arrays are null, so with no filter the method
            // never updates.
            long inserted = db.insert(sTableName, null, cv);
            if (inserted != -1)
                return true;

        } catch (Exception err) {
            Log.e(TAG, "could not execute putDataByFields" + err);
        }
        return false;
    }


    /**
     * @brief: Method deletes the row on sTableName, fields sColumns with values sValues
     *              sTableName: Is the name of the table which will be looked as datasource
     *              sColumns [] : is an array containing the names of the columns to which
     *                            the values specified in sValues will be related. If null
     *                            no selection will be performed.
     *              sValues []: are the values (Key value pairs) to be associated with the
     *                          columns specified in the array sColumns []
     * @return: true
     *          false
     */
    public boolean deleteDataByFields(String sTableName, String[] sColumns, String[] sValues) {
        // With null sColumns or sValues, where stays null and every row in the table is deleted.
        SQLiteDatabase db = null;

        String where = null;
        if (sColumns != null && sValues != null) {
            try {
                StringBuffer sbuf = new StringBuffer ();
                for (String theName : sColumns) {
                    sbuf.append(theName + "= ? AND ");
                }
                where = sbuf.substring(0, sbuf.lastIndexOf(" AND "));
            } catch (Exception err) {
                Log.w(TAG, "could not execute deleteDataByFields");
                return false;
            }
        } else
            sValues = null;

        try {
            db = getWritableDatabase();
            int deleted = db.delete(sTableName, where, sValues);
            // A true return needs at least one deleted row; no match and errors both give false.
            if (deleted > 0) {
                return true;
            }
        } catch (Exception err) {
            Log.w(TAG, "could not execute deleteDataByFields");
        }
        return false;
    }

    /**
     * @brief: Method deletes the row on sTableName
     *              sTableName: Is the name of the table which will be removed
     * @return: true
     *          false
     */
    public boolean remove(String sTableName) {
        SQLiteDatabase db = null;
        boolean ret = false;
        db = getWritableDatabase();
        // Deletes every row and keeps the table itself; an already empty table returns false.
        int deleted = db.delete(sTableName, null, null);
        if (deleted > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Plain insert that maps SQLiteDatabase.insert's -1 failure result to false.
     */
    boolean insertData(String sTableName, ContentValues cv) {
        long inserted = -1;
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        inserted = db.insert(sTableName, null, cv);
        if (inserted != -1)
           return true;
        else
           return false;
    }

    /**
     * Deletes the rows where every given column is <= its value. A null cvValues deletes all rows.
     * An empty cvValues leaves where null, deletes nothing and returns false.
     */
    boolean removeByFilterSmallerThan(String sTableName, ContentValues cvValues) {
        boolean removed = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            if(cvValues != null) {
                String where = null;
                String whereArgs[] = null;
                if(cvValues.size() > 0) {
                    int index = 0;
                    whereArgs = new String[cvValues.size()];
                    Set<Map.Entry<String, Object>> s = cvValues.valueSet();
                    Iterator itr = s.iterator();
                    while(itr.hasNext()) {
                        Map.Entry me = (Map.Entry)itr.next();
                        if(where == null) {
                            where = (String)me.getKey() + "<=?";
                        }
                        else {
                            where +=(" AND " + (String)me.getKey() + "<=?");
                        }
                        whereArgs[index] = cvValues.getAsString((String) me.getKey());
                        index++;
                    } // while
                } // if(cvValues.size() > 0)
                if(where != null) {
                    int deleted = db.delete(sTableName, where.toString(), whereArgs);
                    if(deleted > 0){
                        removed = true;
                    }
                    else {
                        removed = false;
                    }
                } // if(where != null)
            } // if(cvValues != null)
            else {
                // The clause "1" is true for every row. The check deleted >= 0 makes this branch
                // return true even when the table was already empty.
                int deleted = db.delete(sTableName, "1", null);
                if(deleted >= 0){
                    removed = true;
                }
                else {
                    removed = false;
                }
            }
        } catch (Exception err) {
            Log.e(TAG, "Failled on removeByFilter(String sTableName, ContentValues cvValues)");
        }
        return removed;
    }

    /**
     * Removes rows from the database with the given column values in fieldsAndValues
     * Caution: Doesn't check if the values are given properly with right case, downcast, or null
     * @param fieldsAndValues: HashMap having column names and their values
     * @return No. of rows deleted
     */
    int removeByFields(String sTableName, HashMap<String, String> fieldsAndValues) {
        SQLiteDatabase db = null;
        db = getWritableDatabase();
        int columnSize = fieldsAndValues.size();
        Set<String> columnName = fieldsAndValues.keySet();
        Iterator<String> it = columnName.iterator();
        StringBuffer where = new StringBuffer();
        String[] whereArgs = new String[columnSize];
        int i = 0;
        String column;
        while (it.hasNext()) {
            column = it.next();
            where.append(column);
            where.append(" =? ");
            // The arg is read inside the same key loop, so its position always matches its
            // placeholder whatever order the HashMap gives.
            whereArgs[i] = fieldsAndValues.get(column);
            if(it.hasNext()) {
                where.append(" AND ");
            }
            i++;
        }
        where.append(";");

        return db.delete(sTableName, where.toString(), whereArgs);
    }

    /**
     * select which rows to return on db.query; each key holds a column with its operator,
     * example: "col = ?"
     * @param fieldsAndValues: column-with-operator to value pairs
     * @param returnColumns
     * @return cursor of the return results present in returnColumns
     */
    Cursor select(String tablename, String returnColumns[], HashMap<String, String> fieldsAndValues, String sortBy) {
        SQLiteDatabase db = null;
        db = getReadableDatabase();


        int columnSize = fieldsAndValues.size();
        Set<String> columnName = fieldsAndValues.keySet();
        Iterator<String> it = columnName.iterator();
        StringBuffer where = new StringBuffer();
        String[] whereArgs = new String[columnSize];
        int i = 0;
        String column;
        while (it.hasNext()) {
            column = it.next();
            where.append(column);
            whereArgs[i] = fieldsAndValues.get(column);
            if(it.hasNext()) {
                where.append(" AND ");
            }
            i++;
        }

        Cursor myCursor = null;
        // The semicolon is added only when there is no ORDER BY. With sortBy set, the framework
        // writes ORDER BY after the WHERE text, and a semicolon before it would end the statement
        // too early.
        if (sortBy == null || sortBy.length() == 0) {
            where.append(";");
            myCursor = db.query(tablename, returnColumns, where.toString(), whereArgs, null, null, null, null);
        } else {
            myCursor = db.query(tablename, returnColumns, where.toString(), whereArgs, null, null, sortBy, null);
        }
        return myCursor;
    }

    /**
     * Updates rows of the database with given where parameters and fill new values in toBeUpdated contentValues
     * @param tablename: name of the table to update
     * @param toBeUpdated: ContentValues object
     * @param whereParameters: HashMap having column-with-operator keys and their values, ex: <"col =? ", "value">
     * @return No. of rows updated
     */
    int update(String tablename, ContentValues toBeUpdated, HashMap<?, ?> whereParameters) {
        SQLiteDatabase db = null;
        db = getWritableDatabase();

        StringBuffer where = new StringBuffer();
        String[] whereArgs = new String[whereParameters.size()];
        Set<?> set = whereParameters.keySet();
        Iterator<?> it = set.iterator();
        String columnAndOperator;
        int i = 0;
        while (it.hasNext()) {
            columnAndOperator = (String)it.next();
            where.append(columnAndOperator);
            // Values are cast to String, so whereParameters must hold String values; any other
            // type throws ClassCastException to the caller.
            whereArgs[i] = (String) whereParameters.get(columnAndOperator);
            if(it.hasNext()) {
                where.append(" AND ");
            }
            i++;
        }
        where.append(";");

        return db.update(tablename, toBeUpdated, where.toString(), whereArgs);
    }

    /**
     * Same as the single-result-column select, but returns the given columns, or all columns when
     * columns is null.
     */
    public Cursor select(String tableName, String column, String value, String columns[]) {
        String where = null;
        String [] whereArgs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            where = column + "=? " ;
            whereArgs = new String[1];
            whereArgs[0] = value;
            Cursor cursor = null;
            if(column.length() == 0){
                where = null;
                whereArgs = null;
                cursor = db.query(tableName, columns, where, whereArgs, null, null, null, null);
            }
            else {
                cursor = db.query(tableName, columns, where, whereArgs, null, null, null, null);
            }
            if(cursor != null) {
                if (cursor.isClosed() || cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = null;
                } else {
                    return cursor;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cursor select(String tableName, String column, String value, String columnResult)" + e);
        }
        return null;
    }

    /**
     * Equality on each column[i] with value[i], joined by AND, so the two arrays must have the
     * same length. An empty column array leaves builder null; the toString call then throws, and
     * the catch returns null.
     */
    public Cursor select(String tableName, String column[], String value[], String columns[]) {
        String where = null ;
        try {
            SQLiteDatabase db = getReadableDatabase();

            StringBuilder builder = null;
            for(int i = 0; i < column.length; i++){
                if(builder == null) {
                    builder = new StringBuilder();
                    builder.append(column[i] + "=?");
                }
                else {
                    builder.append(" AND " + column[i] + "=?");
                }
            }
            where = builder.toString();

            Cursor cursor = db.query(tableName, columns, where, value, null, null, null, null);

            if(cursor != null) {
                if (cursor.isClosed() || cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = null;
                } else {
                    return cursor;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cursor select(String tableName, String column, String value, String columnResult)" + e);
        }
        return null;
    }

    /**
     * Returns -1 when anything fails. With no filter it counts the whole table; otherwise it
     * counts the rows where every pair matches.
     */
    public int getCount(String tableName, ContentValues cvWhereValues) {
        Cursor cursor = null;
        int ret_cnt = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if(cvWhereValues == null || cvWhereValues.size() <= 0) {
                cursor = db.rawQuery("SELECT COUNT(*) from " + tableName, null);
                if(cursor != null){
                    // COUNT(*) always yields exactly one row, and moveToNext on a fresh cursor
                    // lands on it.
                    cursor.moveToNext();
                    ret_cnt = cursor.getInt(0);
                    Log.d(TAG,"getCount(" + tableName + ") - " + ret_cnt);
                }

            }
            else {
                String where = null;
                String [] whereArgs = null;
                if (cvWhereValues.size() > 0) {
                    int index = 0;
                    whereArgs = new String[cvWhereValues.size()];
                    Set<Map.Entry<String, Object>> s = cvWhereValues.valueSet();
                    Iterator itr = s.iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        if (where == null) {
                            where = (String) me.getKey() + "=?";

                        } else {
                            where += (" AND " + (String) me.getKey() + "=?");
                        }
                        whereArgs[index] = cvWhereValues.getAsString((String) me.getKey());
                        index++;
                    } // while
                }
                String columns[] = new String[1];
                columns[0] = "COUNT(*)";
                // Passing "COUNT(*)" as the only column makes the query return the count. Example:
                // {status: "done"} gives SELECT COUNT(*) FROM table WHERE status=?.
                cursor = db.query(tableName, columns, where.toString(), whereArgs, null, null, null);
                if(cursor != null){
                    cursor.moveToFirst();
                    ret_cnt = cursor.getInt(0);
                    Log.d(TAG,"getCount(" + tableName + ") - " + ret_cnt);
                }
            }
        } catch(Exception ex) {
            Log.w(TAG, "getCount() failed");
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return ret_cnt;
    }

    /**
     * @brief: Method returns the value of column from the first row of sTableName
     *         matching all fields given in cvValues
     * @param: sTableName: Is the name of the table which will be looked as datasource
     *         column: is the name of the column whose value will be returned
     *         cvValues: field/value pairs the row has to match
     * @return: ContentValues holding the column and its value, or null if nothing matched
     */
    ContentValues getValue(String sTableName, String column, ContentValues cvValues) {
        Cursor cursor = null;
        ContentValues cv = null;
        SQLiteDatabase db = getReadableDatabase();
        String where = null;
        String [] sColumns = null;
        String whereArgs[] = null;
        if(cvValues != null) {
            sColumns = new String[1];
            sColumns[0] = column;
            whereArgs = new String[cvValues.size()];
            Set<Map.Entry<String, Object>> s = cvValues.valueSet();
            Iterator itr = s.iterator();
            int index = 0;
            while(itr.hasNext()) {
                Map.Entry me = (Map.Entry)itr.next();
                if(where == null) {
                    where = (String)me.getKey() + "=?";
                }
                else {
                    where +=(" AND " + (String)me.getKey() + "=?");
                }
                whereArgs[index] = cvValues.getAsString((String) me.getKey());
                index++;
            } // while

            // An empty cvValues leaves where null, so no query runs and the null cv is returned.
            if(where != null) {
                cursor = db.query(sTableName, sColumns, where, whereArgs, null, null, null);
                if(cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        cv = new ContentValues();
                        cv.put(cursor.getColumnName(0), cursor.getString(0));
                    }
                    cursor.close();
                }
            }
            return cv;
        }
        return null;
    }

    /**
     * Runs caller-supplied SQL under the relaxed disk policy. An empty result or any exception
     * gives null, and the old policy is restored on both exits.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder(oldPolicy).permitDiskReads().permitDiskWrites().build();
        StrictMode.setThreadPolicy(newPolicy);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(sql, selectionArgs);
            if(cursor != null) {
                if (cursor.isClosed() || cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = null;
                } else {
                    StrictMode.setThreadPolicy(oldPolicy);
                    return cursor;
                }
            }
        } catch (Exception err) {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        StrictMode.setThreadPolicy(oldPolicy);
        return null;
    }

    /**
     * For statements that return no rows. Exceptions are caught and not rethrown, so the caller
     * cannot tell whether the statement ran.
     */
    public void executeSQL(String sql){
        try{
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);
        }catch(Exception e){
            Log.e(TAG,"Exception : " + e);
        }
    }

    /**
     * Static, so it can run on a database the caller already holds, for example inside the schema
     * pass. The where text is appended raw with no args. Example: "age > 30" gives "SELECT
     * COUNT(*) from t WHERE age > 30". On failure it returns 0, while the instance getCount
     * returns -1.
     */
    public static int getCount(SQLiteDatabase db, String tableName, String where) {
        Cursor cursor = null;
        int ret_cnt = 0;
        try {
            String query = "SELECT COUNT(*) from " + tableName;

            if (where != null){
                query += " WHERE " + where;
            }

            cursor = db.rawQuery(query, null);

            if(cursor != null){
                cursor.moveToNext();
                ret_cnt = cursor.getInt(0);
            }
            
            Log.d(TAG, "getCount(" + tableName + ") with Condition " + where + " = " + ret_cnt);

        } catch(Exception ex) {
            Log.w(TAG, "getCount() failed");
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return ret_cnt;
    }

    /**
     * Passed straight to SQLiteDatabase.delete. A null sWhere deletes every row. Exceptions
     * reach the caller.
     */
    public int delete(String sTableName, String sWhere,String[] sWhereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(sTableName, sWhere, sWhereArgs);
    }
}
