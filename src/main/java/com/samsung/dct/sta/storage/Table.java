package com.samsung.dct.sta.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * One table declared in res/xml/retail_db.xml, as RMXmlParser reads it.
 */
public class Table {
    public String mTableName;
    public String mForeignKeyName;
    public String mForeignReferTable;
    public String mForeignReferKey;
    public List<Column> mColumns = new ArrayList<Column>();

    /**
     * The column declarations joined with ", ", as they go inside CREATE TABLE.
     */
    public String buildTableColumns() {
        StringBuilder sb = new StringBuilder();
        for (Column column : mColumns) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(column.getSQLDeclaration());
        }
        return sb.toString();
    }

    /**
     * The primary key column names joined with ", ", or null when the table has none.
     */
    public String buildPrimaryKeys() {
        StringBuilder sb = new StringBuilder();
        for (Column column : mColumns) {
            if (column.mPrimaryKey) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(column.mName);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * The declared columns whose names are not in existingColumns.
     */
    public ArrayList<Column> getMissingColumns(List<String> existingColumns) {
        ArrayList<Column> missing = new ArrayList<Column>();
        for (Column column : mColumns) {
            if (!existingColumns.contains(column.mName))
                missing.add(column);
        }
        return missing;
    }
}
