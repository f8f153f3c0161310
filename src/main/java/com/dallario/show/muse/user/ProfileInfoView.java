package com.dallario.show.muse.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

/**
 * Displays user basic information in the profile screen.
 */
public class ProfileInfoView extends LinearLayout
{
	private TextView mCoinTitle;
	private TextView mCoinAmount;
	private ImageButton mToBeTutorButton;
	
	private ProfileInfoViewCallback mCallback;

	/**
	 * Interface definition for callback to be invoked when something happened 
	 * on this view.
	 */
	public interface ProfileInfoViewCallback
	{
		void onJoinUsClick();
	}

	public ProfileInfoView(Context context)
	{
		this(context, null);
	}

	public ProfileInfoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ProfileInfoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setupView();
	}

	/**
	 * Sets up this view.
	 */
	private void setupView()
	{
		// Get the Android layout inflater system service.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Load and attach the layout associated with this view
		// to this view group.
		inflater.inflate(R.layout.view_profile_info, this, true);
		// Set titles.
		mCoinTitle = (TextView) findViewById(R.id.profile_info_coins_title);
		mCoinTitle.setText(getResources().getString(R.string.MENU_MY_COINS));
		mCoinAmount = (TextView) findViewById(R.id.profile_info_coins_amount);
		mToBeTutorButton = (ImageButton) findViewById(R.id.profile_info_be_tutor_button);
		// A click does nothing until setCallback supplies a listener. Setting the callback to null
		// turns clicks off again.
		mToBeTutorButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mCallback != null)
				{
					mCallback.onJoinUsClick();
				}
			}
		});
	}

	/**
	 * The amount shows as a plain decimal integer, for example 1500 as "1500". Negative amounts
	 * keep their minus sign.
	 */
	public void setCoinAmount(int amount)
	{
		mCoinAmount.setText(String.valueOf(amount));
	}
	
	public ProfileInfoViewCallback getCallback()
	{
		return mCallback;
	}

	public void setCallback(ProfileInfoViewCallback callback)
	{
		this.mCallback = callback;
	}

}
