/*
 * Collapsible header above the lesson list with a banner, a details image and two tabs. setupView,
 * run from the constructors, inflates the layout, picks banner and details images by the device's
 * country, and registers this view as click listener on the title, the details image and both
 * tabs. The details image's visibility is the expanded or collapsed state: toggleHeaderDetails
 * flips the title text, lower title image, details image and tab row together, and shows the "view
 * more" text only when collapsed. The left tab shows a terms image and the right tab a prize
 * image, each chosen per country.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

import java.util.Locale;

public class LessonListHeaderView extends LinearLayout implements View.OnClickListener {
	public final static String DEBUG_TAG = LessonListHeaderView.class.getSimpleName();
   
	private TextView rightTab;
	private TextView leftTab;
	private FrameLayout mLessonListHeaderTitle;
	private ImageView mLessonListHeaderTitleImage;
	private ImageView mLessonListHeaderDetailWrapper;
	private ImageView mHeaderTitleBottom;
	private LinearLayout mLessonListHeaderTabWrapper;
	private View tabUnderlineLeft;
	private View tabUnderlineRight;
	private TextView titleTxt;
	private TextView viewMore;
	
	private RelativeLayout mLessonListHeaderTabLeft;
	private RelativeLayout mLessonListHeaderTabRight;

	
	public LessonListHeaderView(Context context) {
		this(context, null, 0);
	}
	
	public LessonListHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LessonListHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	//some getter and setter for adjust view
	public FrameLayout getLessonListHeaderTitleView() {return mLessonListHeaderTitle;}

	/**
	 * Replacing these references changes which view the toggle and tab methods act on, but the
	 * click listener stays on the view found in setupView.
	 */
	public void setLessonListHeaderTitleView(FrameLayout mLessonListHeaderTitleView) {this.mLessonListHeaderTitle = mLessonListHeaderTitleView;}

	public ImageView getLessonListHeaderDetailView() {return mLessonListHeaderDetailWrapper;}

	public void setLessonListHeaderDetailView(ImageView mLessonListHeaderDetailView) {this.mLessonListHeaderDetailWrapper = mLessonListHeaderDetailView;}

	public RelativeLayout getLessonListHeaderTabLeft() {return mLessonListHeaderTabLeft;}

	public void setLessonListHeaderTabLeft(RelativeLayout mLessonListHeaderTabLeft) {this.mLessonListHeaderTabLeft = mLessonListHeaderTabLeft;}

	public RelativeLayout getLessonListHeaderTabRight() {return mLessonListHeaderTabRight;}

	public void setLessonListHeaderTabRight(RelativeLayout mLessonListHeaderTabRight) {this.mLessonListHeaderTabRight = mLessonListHeaderTabRight;}


	public View setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view itself, so the returned View is the
		// header, not the layout's inner root.
		View view = inflater.inflate(R.layout.header_lesson_list, this, true);

		mLessonListHeaderTitle = (FrameLayout)findViewById(R.id.lesson_list_header_title);
		mLessonListHeaderTitleImage = (ImageView)findViewById(R.id.lesson_list_header_title_img);
		mLessonListHeaderDetailWrapper = (ImageView)findViewById(R.id.lesson_list_header_detail_wrapper);
		mHeaderTitleBottom = (ImageView)findViewById(R.id.lesson_list_header_title_img_below);
		mLessonListHeaderTabLeft = (RelativeLayout)findViewById(R.id.lesson_list_header_left_button);
		mLessonListHeaderTabRight = (RelativeLayout)findViewById(R.id.lesson_list_header_right_button);
		mLessonListHeaderTabWrapper = (LinearLayout)findViewById(R.id.lesson_list_header_tab_wrapper);
		tabUnderlineLeft = findViewById(R.id.lesson_list_header_tab_left_underline);
		tabUnderlineRight = findViewById(R.id.lesson_list_header_tab_right_underline);
		leftTab = (TextView)findViewById(R.id.lesson_list_header_tab_left_txt);
		rightTab = (TextView)findViewById(R.id.lesson_list_header_tab_right_txt);
		titleTxt = (TextView)findViewById(R.id.lesson_list_header_title_txt);
		viewMore = (TextView)findViewById(R.id.lesson_list_header_title_view_more_txt);
		// Shown at setup; toggleHeaderDetails hides it when expanding the details and shows it
		// again when collapsing.
		viewMore.setVisibility(View.VISIBLE);

		// The country, not the language, selects images: CN gets the cn banner and terms, TW and
		// HK share the zh images, and every other country gets the cn banner with English terms.
		switch (Locale.getDefault().getCountry()) {

			case "CN":
				mLessonListHeaderTitleImage.setImageResource(R.drawable.lesson_list_header_banner_cn_expended);
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.terms_cn);
				break;

			case "TW":
				mLessonListHeaderTitleImage.setImageResource(R.drawable.lesson_list_header_banner_zh_expended);
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.terms_zh);
				break;

			case "HK":
				mLessonListHeaderTitleImage.setImageResource(R.drawable.lesson_list_header_banner_zh_expended);
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.terms_zh);
				break;

			default:
				mLessonListHeaderTitleImage.setImageResource(R.drawable.lesson_list_header_banner_cn_expended);
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.terms_en);
				break;
		}
		
		mLessonListHeaderTitle.setOnClickListener(this);
		mLessonListHeaderDetailWrapper.setOnClickListener(this);
		mLessonListHeaderTabLeft.setOnClickListener(this);
		mLessonListHeaderTabRight.setOnClickListener(this);
		return view;
	}

	public void toggleHeaderDetails(){
		// Only GONE and VISIBLE are handled; if the details image is INVISIBLE, neither branch
		// runs and the header stays as it is.
		if(mLessonListHeaderDetailWrapper.getVisibility() == View.GONE) {
			viewMore.setVisibility(View.INVISIBLE);

			mHeaderTitleBottom.setVisibility(View.VISIBLE);
			titleTxt.setVisibility(View.VISIBLE);
			mLessonListHeaderDetailWrapper.setVisibility(View.VISIBLE);
			mLessonListHeaderTabWrapper.setVisibility(View.VISIBLE);
		} else if(mLessonListHeaderDetailWrapper.getVisibility() == View.VISIBLE) {
			viewMore.setVisibility(View.VISIBLE);

			mHeaderTitleBottom.setVisibility(View.GONE);
			titleTxt.setVisibility(View.GONE);
			mLessonListHeaderDetailWrapper.setVisibility(View.GONE);
			mLessonListHeaderTabWrapper.setVisibility(View.GONE);
		}
	}

	private void onLeftTabClick(){
		// The underlines mark the selected tab; the details image switches to terms whether or not
		// the details are expanded.
		tabUnderlineLeft.setVisibility(View.VISIBLE);
		tabUnderlineRight.setVisibility(View.INVISIBLE);

		// Same country mapping that setupView uses for the details image, so selecting the left
		// tab restores the initial image.
		switch (Locale.getDefault().getCountry()) {
			case "CN":
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.terms_cn);
				break;

			case "TW":
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.terms_zh);
				break;

			case "HK":
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.terms_zh);
				break;

			default:
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.terms_en);
				break;
		}
	}

	private void onRightTabClick(){
		tabUnderlineLeft.setVisibility(View.INVISIBLE);
		tabUnderlineRight.setVisibility(View.VISIBLE);

		// Mirrors the left-tab mapping with the prize images; the details image's visibility is
		// left unchanged.
		switch (Locale.getDefault().getCountry()) {
			case "CN":
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.prize_cn);
				break;

			case "TW":
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.prize_zh);
				break;

			case "HK":
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.prize_zh);
				break;

			default:
				mLessonListHeaderDetailWrapper.setImageResource(R.drawable.prize_en);
				break;
		}
	}

	public void hideLessonDetailView(){
		// Collapses only when the details are not GONE; since toggleHeaderDetails does not handle
		// INVISIBLE, only the VISIBLE case changes anything.
		if(mLessonListHeaderDetailWrapper.getVisibility() != GONE){
			toggleHeaderDetails();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the title toggles the details, tapping the details image collapses them, and the
		// tabs swap the details image. The title text and lower image cases act only if this view
		// is set as their listener, which setupView does not do.
		switch(v.getId()) {
		case R.id.lesson_list_header_title:
			toggleHeaderDetails();
			break;
		case R.id.lesson_list_header_title_txt:
			toggleHeaderDetails();
			break;
		case R.id.lesson_list_header_title_img_below:
			toggleHeaderDetails();
			break;
		case R.id.lesson_list_header_left_button:
			onLeftTabClick();
			break;
		case R.id.lesson_list_header_right_button:
			onRightTabClick();
			break;
		case R.id.lesson_list_header_detail_wrapper:
			hideLessonDetailView();
			break;
		
		}
	}
}
