package com.samsung.dct.sta.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.helper.ApkxVersions;
import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.Preference;
import com.samsung.dct.utils.StaUtils;
import com.samsung.dct.utils.Zip4jExpansionSupport;

/**
 * The launcher screen. With no content file on the device it shows so and stays; otherwise it
 * leads on to device admin activation, to the content install (CarrierCertActivity) when the
 * content is not installed or updated, or else through the password check to the store menu.
 * The content file is not downloaded here.
 */
public class DownloaderActivity extends RMActivity {
    private static final String TAG = DownloaderActivity.class.getSimpleName();
    private static final int REQUEST_CHECK_PW = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader);

        if (StaUtils.supportExpansion() && !hasContentFiles()) {
            Log.e(TAG, "cannot find obb files!");
            ((TextView) findViewById(R.id.statusText)).setText(R.string.unable_to_find_content);
        } else if (!Preference.getInstance(getApplicationContext()).isAdmin()) {
            startActivity(AdminActivity.class);
            finish();
        } else if (!StaUtils.isContentsInstalled(this) || StaUtils.isContentsUpdated(this)) {
            startActivity(CarrierCertActivity.class);
            finish();
        } else {
            startActivityForResult(new Intent(this, CheckPwActivity.class), REQUEST_CHECK_PW);
        }
    }

    private boolean hasContentFiles() {
        String[] obbFiles = StaUtils.getLocalUpdateFiles();
        if (obbFiles == null) {
            obbFiles = Zip4jExpansionSupport.getAPKExpansionFiles(this, ApkxVersions.MAIN, 0);
        }
        return obbFiles != null && obbFiles.length > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_PW) {
            if (data != null && data.getBooleanExtra("ret", false)) {
                startActivity(DcaMainActivity.class);
            }
            finish();
        }
    }
}
