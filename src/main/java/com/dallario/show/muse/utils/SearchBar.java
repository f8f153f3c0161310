/*
 * Compound search field inflated from a layout: an EditText plus a delete button that is shown
 * only while the field has focus. This view acts as the field's TextWatcher and passes each edit
 * to an OnTextChangedListener. The keyboard closes on Next or Done, and the delete button empties
 * the field. A mode value decides whether an extra watcher is attached, and a handler can run a
 * delayed step three seconds after the last reset.
 */
package com.dallario.show.muse.utils;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.R;

public class SearchBar extends RelativeLayout implements TextWatcher {

    private static final String DEBUG_TAG = SearchBar.class.getSimpleName();

    /**
     * Values for mMode. Only MODE_CELEB, MODE_FRIEND and MODE_LESSON make updateSearchBarListener
     * attach the extra watcher.
     */
    public static final int MODE_UNKNOWN = 1;
    public static final int MODE_CELEB = 2;
    public static final int MODE_FRIEND = 3;
    public static final int MODE_LESSON = 4;

    private EditText mSearchEditText;
    private ImageView mDeleteBtn;

    private OnTextChangedListener mListener;
    private Handler mHandler;
    private Runnable mRunnable;
    private TextWatcher mTextWatcher;
    private int mMode;

    public interface OnTextChangedListener {
        public void onTextChanged(String text);
    }

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setupView runs before mMode is set, so after inflation the mode starts as MODE_UNKNOWN.
        setupView();

        mMode = MODE_UNKNOWN;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public EditText getEditText() {
        return mSearchEditText;
    }

    public void setListener(OnTextChangedListener listener) {
        mListener = listener;
    }

    public void setupView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attached to this layout, so the findViewById calls below search the inflated children.
        layoutInflater.inflate(R.layout.search_bar, this, true);

        mSearchEditText = (EditText) findViewById(R.id.search_bar_input);
        mDeleteBtn = (ImageView) findViewById(R.id.search_bar_del);

        // This view is the watcher; its onTextChanged forwards each change to mListener.
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mDeleteBtn.setVisibility(View.VISIBLE);
                } else if (!hasFocus) {
                    mDeleteBtn.setVisibility(View.GONE);
                }
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    handled = true;
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                }
                if (handled == true) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false lets the editor's default action still run after the keyboard is
                // hidden.
                return false;
            }
        });
        mDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, so the listener sees "" after a clear.
                mSearchEditText.setText("");
                mSearchEditText.setHint("Search");
            }
        });

        mRunnable = new Runnable() {
            @Override
            public void run() {
                sendSearchStringToServer();
            }
        };
        // Created on the constructing thread's looper, normally the UI thread, which is where
        // mRunnable will run.
        mHandler = new Handler();
    }

    /**
     * Each call cancels the pending run and restarts the 3000 ms wait. Calls at 0 s and 2 s lead
     * to a single run at 5 s.
     */
    private void resetTimeCounter() {
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 3000);
    }

    private void sendSearchStringToServer() {
        String searchString = mSearchEditText.getText().toString();
        // Empty text produces no log.
        if (BZUtils.isNullOrEmptyString(searchString) == false) {
            Log.v(DEBUG_TAG, "Ready to send string to server: " + searchString);
        }
    }

    private void updateSearchBarListener() {
        // Removing first keeps repeated mode changes from adding the same watcher twice. Any other
        // mode leaves the watcher detached.
        mSearchEditText.removeTextChangedListener(mTextWatcher);
        if (mTextWatcher == null) {
            return;
        }

        if (mMode == MODE_CELEB) {
            mSearchEditText.addTextChangedListener(mTextWatcher);
        } else if (mMode == MODE_FRIEND) {
            mSearchEditText.addTextChangedListener(mTextWatcher);
        } else if (mMode == MODE_LESSON) {
            mSearchEditText.addTextChangedListener(mTextWatcher);
        }
    }

    /**
     * Unlike setMode, this also re-applies the watcher for the new mode.
     */
    public void setSearchBarMode(int mode) {
        mMode = mode;
        updateSearchBarListener();
    }

    /**
     * Writes the same field as setListener, so whichever is called later wins.
     */
    public void setTextChangedListener(OnTextChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With no listener set, edits are ignored.
        if (mListener != null) {
            mListener.onTextChanged(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
