/*
 * Full-screen page that shows the localized coming-soon text passed in the launching intent under
 * "coming_soon_words", as sent by CategoryFragment, and closes when its close handler runs.
 */
package com.dallario.show.muse.category;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;

public class ComingSoonActivity extends Activity {

    private String comingSoonTxt;

    private TextView comingSoonTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);

        comingSoonTextView = (TextView)
                findViewById(R.id.category_coming_soon_txt);

        // The text view is looked up first so setComingSoonText has both the view and the text;
        // the launching intent is expected to carry extras.
        getExtrasFromIntent();
        setComingSoonText();
    }

    private void getExtrasFromIntent(){
        Bundle extras = getIntent().getExtras();
        comingSoonTxt = extras.getString("coming_soon_words");

    }

    private void setComingSoonText(){
        comingSoonTextView.setText(
                AppManager.getInstance(this)
                .getLocalizedString(comingSoonTxt));
    }


    /**
     * Finishing returns to the screen that opened this page.
     */
    public void onCloseClicked(View v){
        finish();
    }

}
