/*
 * Hosts ShopFragment in embedded mode under a header bar with only a back button. It forwards the
 * int passed in the PARAM_KEY_SHOPACTIVITY extra to the fragment unchanged.
 */
package com.dallario.show.muse.chat;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.dallario.show.muse.R;
import com.dallario.show.muse.header.HeaderFragment;
import com.dallario.show.muse.shop.ShopFragment;

public class ShopActivity extends Activity implements HeaderFragment.OnButtonClickListener{
	
	public static final String DEBUG_TAG = ShopActivity.class.getSimpleName();
	public static final String PARAM_KEY_SHOPACTIVITY = "param_key_shopactivity";
	
	private ShopFragment mShopFragment;
	
	private HeaderFragment mHeaderFragment;

	private int goTo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chat_shop);
		
		Bundle localBundle=getIntent().getExtras();
	    
	    // Reads the int from the launching intent's extras; getInt gives 0 when the key is absent.
	    goTo=localBundle.getInt(PARAM_KEY_SHOPACTIVITY);
	    
		mHeaderFragment = (HeaderFragment)(getFragmentManager().findFragmentById(R.id.shop_header));
		// Only tag 1 is handled in onHeaderButtonClick, and it goes back.
		mHeaderFragment.setLeftButton(1);
		mHeaderFragment.setRight2ndButton(0);
		mHeaderFragment.setRightButton(0);
		mHeaderFragment.setHeaderTitle(getString(R.string.SHOP_TITLE));
		

		Bundle mBundle = new Bundle();
		mBundle.putSerializable(
				"IntentMode",
				ShopFragment.Mode.EMBEDED);
		mBundle.putInt(PARAM_KEY_SHOPACTIVITY, goTo);
		mShopFragment = new ShopFragment();
		mShopFragment.setArguments(mBundle);
		
		String fTag = ShopFragment.class.getName();
		FragmentTransaction mFt = getFragmentManager()
				.beginTransaction();
		// replace drops any fragment already in shop_content and tags the new one with its class
		// name so it can be found by that tag.
		mFt.replace(R.id.shop_content, mShopFragment,
				fTag);
		mFt.commit();
	}

	@Override
	public void onHeaderButtonClick(int tag) {
		switch (tag) {
		case 1:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
