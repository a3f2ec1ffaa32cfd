package com.samsung.dct.sta.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.dct.retailagent.library.R;

/**
 * Developing "check box" container generic containing a Drawable icon and value with corresponding label.  
 * 
 * This class is used in conjunction with the CheckedTextActivity.
 *
 */
public class CheckedTextList extends ArrayAdapter<String>  implements View.OnClickListener {
    private final Activity context;
    private final CheckedTextInfo[] mItemsList;
    private final OnSelectionListener mListener;
    
    /**
     * Extract the element name from the check text info data provided by the super class.
     * 
     * @param i_oItemsList - list of CheckedTextItem objects containing a checked label 
     *                       and value (label, value and selected status).
     * @return A string array containing the element names
     */
    private static String [] getText(CheckedTextInfo[] i_oItemsList)
    {
        // Names are kept in the same order as the items, so adapter position i maps to
        // mItemsList[i]. A null array throws here.
        String [] l_oList = new String[i_oItemsList.length];
        
        for (int l_nList = 0; l_nList < l_oList.length; ++l_nList) {
            l_oList[l_nList] = i_oItemsList[l_nList].mName;
        }
        
        return l_oList;
    }
    
    /**
     * When a CheckedTextView is selected the OnSelectionListener will be notified for further processing.
     */
    public interface OnSelectionListener {
        public void onSelectionChange(int i_nIndex, String i_oItemName, boolean i_bSelected);
    }
    
    /**
     * Constructor - Initialises the view with the data and checked items and will provide a selection status stating 
     * whether the item icon/label should be displayed as selected or not to execute underline logic.
     * 
     * @param i_oContext     - the application context;
     * @param i_oItemsList   - list of CheckedTextItem objects containing a checked label and value 
     *                         (label, value and selected status).
     * @param i_oListener    - listener to notify if a CheckedTextView selection changes.
     */
    public CheckedTextList(Activity i_oContext,
                                   CheckedTextInfo[] i_oItemsList,
                                   OnSelectionListener i_oListener) {
        
        // ArrayAdapter receives only the names. getView draws each row from mItemsList.
        super(i_oContext,
              R.layout.checkedtext_item, getText(i_oItemsList));
        
        this.context = i_oContext;
        this.mItemsList = i_oItemsList;
        mListener = i_oListener;
    }
    
    /**
     * @param i_nPosition        - Position of the item within the list.
     * @param i_oConvertView     - The recycled view (not used; a new row is inflated each time).
     * @param i_oParent          - The ParentView that this view will be attached to.
     * @return A view containing the icon, label and value to display on the screen.
     */
    @Override
    public View getView(int i_nPosition, View i_oConvertView, ViewGroup i_oParent) {
        
        //obtain the item at the required position
        CheckedTextInfo l_oItem = mItemsList[i_nPosition];
        
        // inflate a reusable list layout item, for the required row item.
        LayoutInflater l_oInflater = context.getLayoutInflater();
        // A new row is inflated on every call, and the recycled view is ignored. With a null root
        // the attach flag has no effect.
        View l_oRowView = l_oInflater.inflate(R.layout.checkedtext_item, null, true);
        
        if (mItemsList != null) {
            // Display the Icon image correctly
            ImageView imageView = l_oRowView.findViewById(R.id.item_img);
            
            // A Drawable takes precedence over mImageId.
            if(l_oItem.mIcon != null)
                imageView.setImageDrawable(l_oItem.mIcon);
            else
                imageView.setImageResource(l_oItem.mImageId);
            
            // Set the corresponding label and selection status
            CheckedTextView checkedTxt = l_oRowView.findViewById(R.id.item_name);
            checkedTxt.setText(l_oItem.mName);
            checkedTxt.setChecked(l_oItem.mSelected);
            // The adapter itself handles clicks and forwards them to mListener.
            checkedTxt.setOnClickListener(this);
            
            // When mValue is null, the value view keeps its layout default.
            if (l_oItem.mValue != null) {
                // Place a value against the label
                TextView txt = l_oRowView.findViewById(R.id.item_value);
                txt.setText(l_oItem.mValue);
            }
            
            // The view id is replaced by the row position so that onClick can report the index.
            // After this, R.id.item_name no longer finds this view.
            checkedTxt.setId(i_nPosition);
        }
        return l_oRowView;
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     * @param i_oView - The clicked CheckedTextView object
     */
    @Override
    public void onClick(View i_oView) {
        CheckedTextView l_oText = (CheckedTextView) i_oView;
        // The check state is flipped before the listener is called, so the listener receives the
        // new state. The item's mSelected is not updated.
        l_oText.setChecked(!l_oText.isChecked());
        String name = (String) l_oText.getText();
        
        if (mListener != null) {
            mListener.onSelectionChange(l_oText.getId(), name, l_oText.isChecked());
        }
    }
    
    /**
     * Class containing the data display and selection status for the CheckedTextView item.
     */
    public static class CheckedTextInfo {
        public Drawable  mIcon;
        public int  mImageId;
        public String  mName;
        public String  mValue;
        public boolean  mSelected;
        public Object  mObject;
        
        /**
         * Default constructor.
         */
        public CheckedTextInfo() {
        }
        
        /**
         * Constructor - initialise the data to be associated with the ListView Item.
         * 
         * @param i_nImageId  - drawable resource id of the item image
         * @param i_oName     - string name of item
         * @param i_oValue    - string value of item (read only).
         * @param i_bSelected - the item holds a current true for selected false non-selected.
         */
        public CheckedTextInfo(int i_nImageId, String i_oName, String i_oValue, boolean i_bSelected) {
            super();
            mImageId = i_nImageId;
            mName = i_oName;
            mValue = i_oValue;
            mSelected = i_bSelected;
        }

        /**
         * Constructor - initialise the data to be associated with the ListView Item.
         * 
         * @param i_oIcon     - Drawable icon for the ListView Item
         * @param i_oName     - string name of item
         * @param i_oValue    - string value of item (read only).
         * @param i_bSelected - the item holds a current true for selected false non-selected.
         */
        public CheckedTextInfo(Drawable i_oIcon, String i_oName, String i_oValue, boolean i_bSelected) {
            super();
            mIcon = i_oIcon;
            mName = i_oName;
            mValue = i_oValue;
            mSelected = i_bSelected;
        }

        /**
         * @return the item name for the view.
         */
        @Override
        public String toString() {
            // This returns the item's name, which may be null.
            return mName;
        }
    }
}
