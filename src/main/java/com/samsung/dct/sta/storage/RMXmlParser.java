/*
 * Walks the pull parser's events once, from its current event to the end of the document. It
 * builds a Table at each table start tag, appends a Column for each column start tag, and hands
 * the finished Table to the callback at the table end tag. Columns therefore belong to the most
 * recent open table, and tables reach the callback in document order.
 */
package com.samsung.dct.sta.storage;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the schema in res/xml/retail_db.xml:
 * {@code <table name foreignKey referTable referKey><column name type notNull primaryKey default/>}
 * and hands each table to the callback at its end tag.
 */
public class RMXmlParser {
    private final XmlResourceParser mParser;
    private final TableCallback mCallback;

    public RMXmlParser(XmlResourceParser parser, TableCallback callback) {
        mParser = parser;
        mCallback = callback;
    }

    /**
     * Reading starts from whatever event the parser is on now, so a parser already moved past some
     * tables reports only the rest.
     */
    public void parseXML() throws XmlPullParserException, IOException {
        Table table = null;
        int event = mParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if ("table".equals(mParser.getName())) {
                    table = new Table();
                    table.mTableName = mParser.getAttributeValue(null, "name");
                    table.mForeignKeyName = mParser.getAttributeValue(null, "foreignKey");
                    table.mForeignReferTable = mParser.getAttributeValue(null, "referTable");
                    table.mForeignReferKey = mParser.getAttributeValue(null, "referKey");
                } else if ("column".equals(mParser.getName())) {
                    Column column = new Column();
                    column.mName = mParser.getAttributeValue(null, "name");
                    column.mType = mParser.getAttributeValue(null, "type");
                    // An absent attribute gives null, and Boolean.parseBoolean(null) is false, so
                    // notNull and primaryKey default to false; only "true", in any letter case,
                    // sets them.
                    column.mNotNull = Boolean.parseBoolean(mParser.getAttributeValue(null, "notNull"));
                    column.mPrimaryKey = Boolean.parseBoolean(mParser.getAttributeValue(null, "primaryKey"));
                    column.mDefault = mParser.getAttributeValue(null, "default");
                    table.mColumns.add(column);
                }
            } else if (event == XmlPullParser.END_TAG && "table".equals(mParser.getName())) {
                mCallback.onTableFound(table);
                table = null;
            }
            event = mParser.next();
        }
    }
}
