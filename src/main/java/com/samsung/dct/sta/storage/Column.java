package com.samsung.dct.sta.storage;

/**
 * One column of a table declared in res/xml/retail_db.xml.
 */
public class Column {
    public String mName;
    public String mType;
    public boolean mNotNull;
    public boolean mPrimaryKey;
    public String mDefault;

    /**
     * For example "name TEXT NOT NULL" or "count INTEGER DEFAULT 0".
     */
    public String getSQLDeclaration() {
        String declaration = mName + " " + mType;
        if (mNotNull)
            declaration += " NOT NULL";
        if (mDefault != null)
            declaration += " DEFAULT " + mDefault;
        return declaration;
    }
}
