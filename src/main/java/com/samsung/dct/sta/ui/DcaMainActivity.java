package com.samsung.dct.sta.ui;

import android.os.Bundle;

import com.samsung.dct.retailagent.library.R;

/**
 * The store menu (res/xml/dca_main): accounts, prevent uninstall and prevent force stop screens.
 */
public class DcaMainActivity extends RMPreferenceActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.dca_main);
	}
}
