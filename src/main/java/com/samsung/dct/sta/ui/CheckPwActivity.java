/*
 * Prompts for a password and reports the outcome to the caller as RESULT_OK with a boolean "ret"
 * extra: true on a match, false on cancel or back. The auth type extra picks the check. Carrier
 * mode first compares the hashed input with the stored hashed master password, then with the hash
 * key of the payload entry for the current channel. Any other type accepts a match against any
 * payload's developer key hash. The activity finishes as soon as it is paused or stopped, so the
 * prompt never survives leaving the screen.
 */
package com.samsung.dct.sta.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.reporting.ReportingConstants;
import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.SecurityUtils;
import com.sta.retailmode.tool.DigestSha1;
import com.sta.retailmode.tool.RmPayload;

import java.util.List;

/**
 * Password activity for authentication
 */
public class CheckPwActivity extends RMActivity {
        private static final String TAG = CheckPwActivity.class.getSimpleName();
        public static final String AUTH_TYPE_CARRIER = "carrier";
        public static final String AUTH_TYPE_MASTER = "master";
        /**
         * Intent extra naming the auth type; when it is absent, carrier mode is used.
         */
        public static final String KEY_AUTH_TYPE = "auth_type";
        private TextView passwordTitle = null;
        private EditText passwordInput = null;
        private CheckBox passwordCheckBox = null;
        private Button passwordCancel = null;
        private Button passwordOk = null;
        private String mAuthType = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	 super.onCreate(savedInstanceState);
          // Kept before setContentView, because requesting a window feature after content is set
          // throws.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          Log.d(TAG, "[PasswordDialog][onCreate]");
          setContentView(R.layout.check_pw);
          passwordTitle = findViewById(R.id.passwordTitle);
          passwordInput = (EditText) findViewById(R.id.passwordInput);
          passwordCheckBox = findViewById(R.id.passwordCheckBox);
          passwordCancel = findViewById(R.id.passwordCancel);
          passwordOk = findViewById(R.id.passwordOk);
          passwordTitle.setText(R.string.validate_user);

          mAuthType = getIntent().getStringExtra(KEY_AUTH_TYPE);
          // Only an exact "carrier" takes the carrier path at the OK button. Any other non-null
          // value, such as "master" or an unknown string, falls into the developer-key branch.
          if (mAuthType == null) {
          	mAuthType = AUTH_TYPE_CARRIER;
          }
          
          passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                          passwordCheckBox.playSoundEffect(SoundEffectConstants.CLICK);
                          if (isChecked) {
                          // Switching the input type can move the cursor, so the selection is
                          // placed again below to let typing continue at the end.
                          passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                          } else {
                          passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                          }
                          CharSequence text = passwordInput.getText();
                          // With nothing typed there is no cursor position to restore.
                          if (text == null || text.length() == 0) {
                                  return;
                          }
                          // keep the cursor at the end of the text, capped at 2000
                          int length = Math.min(text.length(), 2000);
                          passwordInput.setSelection(length, length);
                  }
          });
          
          passwordCancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                      Intent returnIntent = new Intent();
                      // Cancel still uses RESULT_OK, so callers must read the "ret" extra rather
                      // than the result code.
                      returnIntent.putExtra("ret",false);
                      setResult(RESULT_OK,returnIntent);
                      finish();
           }
        });
        
        passwordOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	String password = passwordInput.getText().toString();
                	boolean isPwdMatched = false;
                	
                	// Empty input is rejected before any payloads are read.
                	if (password == null || password.length() <= 0) {
                			Toast.makeText(getApplicationContext(), "Invalid Password. Please try again", Toast.LENGTH_SHORT).show();
                			passwordInput.setText("");
                			return;
                	}
                	// Payloads are read again on every OK press.
                	List<RmPayload> payloadList = RmPayload.readRmPayload();

                	if (mAuthType.equals(AUTH_TYPE_CARRIER)) {
                		// A master password match finishes immediately and skips the payload scan.
                		String hashed = SecurityUtils.encodeString(password);
                		String masterPassword = SecurityUtils.getHashedMasterPassword(CheckPwActivity.this);
                		if (hashed.equals(masterPassword)) {
                			onPasswordMatch();
                			return;
                		}
                		
                		// Without a channel name, only the master password can succeed in carrier
                		// mode.
                		if (ReportingConstants.CHANNEL_NAME != null) {
                			for (int i = 0; i < payloadList.size(); i++) {
                				RmPayload payLoad = payloadList.get(i);
                				try {
                					// Only the first entry whose customer equals the channel name
                					// is checked; the loop breaks after it whether or not it
                					// matched. For example, with two entries for one channel where
                					// only the second matches, the password is rejected.
                					if (ReportingConstants.CHANNEL_NAME.equals(payLoad.customer)) {
                						if (DigestSha1.verifyDigest(password, payLoad.hashkey)) {
                							isPwdMatched = true;
                						}
                						break;
                					}
                				} catch (Exception e) {
                					e.printStackTrace();
                				}
                			}
                		}
                	} else {
                		// Scans every payload and stops at the first developer key hash that
                		// verifies; entries without that hash are skipped.
                		for (int i = 0; i < payloadList.size(); i++) {
	                		RmPayload payLoad = payloadList.get(i);
	                		try {
	                			if (payLoad.devKeyHash != null && DigestSha1.verifyDigest(password, payLoad.devKeyHash)) {
	                				isPwdMatched = true;
	                				break;
	                			}
	                		} catch (Exception e) {
	                				e.printStackTrace();
	                			}
                		}
                	}
                	
                	if (isPwdMatched) {
                		onPasswordMatch();
                	} else {
                		// On failure the field is cleared and the prompt stays open for another
                		// try.
                		Toast.makeText(getApplicationContext(), "Invalid Password. Please try again", Toast.LENGTH_SHORT).show();
                		passwordInput.setText("");
                	}
           }
        });
        
        }

        /* (non-Javadoc)
         * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
         * Called by the system when the device configuration changes while your activity is running.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
        }
        
        /* (non-Javadoc)
         * @see android.app.Activity#onBackPressed()
         * Called when the activity has detected the user's press of the back
         */
        @Override
        public void onBackPressed() {
               // Back produces the same result as the cancel button.
               Intent returnIntent = new Intent();
               returnIntent.putExtra("ret",false);
               setResult(RESULT_OK,returnIntent);
               finish();
        };
        
        /**
         * finish the Activity with return true
         */     
        public void onPasswordMatch() {
                // The only place that returns "ret" as true.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ret",true);
                setResult(RESULT_OK,returnIntent);
                finish();
        }
        
        /*
         * (non-Javadoc)
         * @see android.app.Activity#onPause()
         * Finishes this activity
         */
     @Override
		protected void onPause() {
			super.onPause();
			// Finishing on pause closes the prompt whenever it loses the foreground. If no result
			// was set, the caller receives RESULT_CANCELED with no data.
			finish();
		}
     
     /*
      * (non-Javadoc)
      * @see android.app.Activity#onStop()
      * Finishes this activity
      */
     @Override
		protected void onStop() {
			super.onStop();
			finish();
		}

}
