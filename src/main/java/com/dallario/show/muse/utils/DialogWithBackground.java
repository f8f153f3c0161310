/*
 * Full-screen activity that shows one message and closes when the screen is tapped. The message is
 * the intent extra passed through AppManager's getLocalizedString.
 */
package com.dallario.show.muse.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;

public class DialogWithBackground extends Activity {
    
    /**
     * Intent extra read in onCreate; DialogUtils.showConfirmDialogWithBackground fills it.
     */
    public static final String KEY_MAIN_TEXT = "mainText";
    
    TextView mainText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_with_background);
        
        mainText = (TextView) findViewById(R.id.dialog_with_background_main_text);
        mainText.setText(AppManager.getInstance(this).getLocalizedString(getIntent().getStringExtra(KEY_MAIN_TEXT)));
    }
    
    /**
     * Has the signature of a layout onClick handler; any tap just finishes the activity.
     */
    public void onScreenClicked(View clickedView) {
        finish();
    }
}
