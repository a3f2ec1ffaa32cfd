package com.samsung.dct.sta.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The Super class to allow a similar dialog style for displaying views of toggles for the Accounts and third party
 * installed applications (from retailer stores) that should be white listed.
 *
 */
public abstract class CheckedTextActivity extends RMActivity implements CheckedTextList.OnSelectionListener {   
    private static final String LOG_TAG = "CheckedTextActivity"; //$NON-NLS-$
    
    /**
     * This message is shown only when generateData adds no items.
     */
    protected final int mNoItemResId;
    
    protected List<CheckedTextList.CheckedTextInfo> items_list;
    protected TextView      statusTxt;
    protected Switch        swtShowSystemApps;
    
    /**
     * Constructor passes the message id for the assets string value for "no items available"
     * 
     * @param id - message id for "no items available"
     */
    public CheckedTextActivity(int id) {
        mNoItemResId = id; 
    }
    
    /**
     * Generates the view containing the layout and registers the item click action.
     * 
     * @param i_oSavedInstanceState - Used by Android to save the stack of activities.
     */
    @Override
    protected void onCreate(Bundle i_oSavedInstanceState) {
        super.onCreate(i_oSavedInstanceState);
        
        setContentView(R.layout.checkedtext_list);
        
        // The list must exist before buildData runs, because generateData fills it through
        // addItem.
        items_list = new ArrayList<CheckedTextList.CheckedTextInfo>();
        
        statusTxt = findViewById(R.id.status);
        swtShowSystemApps = findViewById(R.id.swtShowSystemApps);
        
        // The switch is hidden by default because hideSwitch returns true. Subclasses override
        // hideSwitch to keep the switch visible.
        if(swtShowSystemApps != null && hideSwitch()) {
            swtShowSystemApps.setVisibility(View.GONE);
        }
        
        ListView list = findViewById(R.id.lst_Items);
        
        if(list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                @Override
                public void onItemClick(AdapterView<?> i_oParent, View i_oView, int i_nPosition,
                        long i_lId) {
                    // This only logs. Toggling is handled by CheckedTextList's click listener on
                    // the checked text view.
                    Log.t(LOG_TAG, String.valueOf(items_list.get(i_nPosition).mSelected));
                }
            });
            
            // Data is built only when the list view is present in the layout.
            buildData();
        }
    }
    
    /**
     * There is no data to show, so update the view accordingly.
     * 
     * @param i_nStatusMessage - The resource ID of the string message to output
     */
    private void updateStatus(int i_nStatusMessage) {
        if (statusTxt != null) {
            statusTxt.setText(i_nStatusMessage);
        }
    }

    /**
     * Generate data as required, for our view, by inheriting classes and add the items to the view.
     */
    protected void buildData() {        
        // The list is cleared first so that repeated calls do not duplicate rows.
        items_list.clear();
        generateData();
        
        // The adapter gets an array snapshot. Items added later appear only after buildData runs
        // again.
        CheckedTextList.CheckedTextInfo[] items = new CheckedTextList.CheckedTextInfo[items_list.size()];
        items = items_list.toArray(items);
        
        CheckedTextList adapter = new CheckedTextList(this, items, this);
        ListView list = findViewById(R.id.lst_Items);
        
        if(list != null) {
            list.setAdapter(adapter);
        }
        
        // The status text is set only when the list is empty and is never cleared here.
        if (items_list.size() == 0) {
            updateStatus(mNoItemResId);
        }
    }
    
    /**
     * Abstract method to enforce the generation of data within any new Activity.
     */
    public abstract void generateData();
    
    /**
     * Sub-class override point for handling a change of an item's selection
     * 
     *  @param i_nIndex - the list view item changed
     *  @param i_oItemName - the list view item changed
     *  @param i_bSelected - the selections status of the view
     */
    @Override
    public abstract void onSelectionChange(int i_nIndex, String i_oItemName, boolean i_bSelected);
    
    /**
     * Unchanged
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Concatenates supplied item to list
     * @param i_oCheckedTextInfo - item to be added to the view
     */
    protected void addItem(CheckedTextList.CheckedTextInfo i_oCheckedTextInfo) {
        items_list.add(i_oCheckedTextInfo);
    }
    
    /**
     * Inheriting Activity have the option to either display or not display the "show system apps" switch.
     * 
     * @return true to hide the switch.
     */
    protected boolean hideSwitch() {
             return true;
         }
}
