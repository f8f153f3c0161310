/*
 * Shows a swipeable intro of images with a dot indicator and login and register buttons, then
 * leaves for login, registration, or the main screen as a guest. setupViews builds one page image
 * and one dot per entry of introImages, measures the dot spacing after the first layout, and wires
 * the pager adapter and page listener. PagerListener slides the selected dot as the pager scrolls
 * and swaps the caption image for each page. Reaching past the last page, by a drag or a tap on
 * the last image, calls fetchGuestToken, which stores the returned access token and opens
 * MainActivity. Each of these three exits writes false to "splash_frist_use" before finishing.
 */
package com.dallario.show.muse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.activity.LoginActivity;
import com.dallario.show.muse.activity.RegisterActivity;
import com.dallario.show.muse.activity.base.BaseActivity;
import com.dallario.show.muse.bean.LoginBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.NotokenCallback;
import com.dallario.show.muse.utils.DensityUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class GuideActivity extends BaseActivity{

    @BindView(R.id.guide_pager)
    ViewPager mPager;
    private List<ImageView> pageViews;
    @BindView(R.id.guide_point_container)
    LinearLayout mPointContainer;
    @BindView(R.id.guide_selected_point)
    View mSelectedPoint;
    @BindView(R.id.guide_login)
    TextView mLogin;
    @BindView(R.id.guide_register)
    TextView mRegister;
    @BindView(R.id.guide_text_iv)
    ImageView guideTextIv;
    @BindView(R.id.content)
    RelativeLayout content;

    /**
     * Holds the last scroll state from onPageScrollStateChanged (ViewPager uses 0 for idle, 1 for
     * dragging, 2 for settling), not a page index.
     */
    private int currentPage;
    private String deviceId;
    /**
     * Pixel distance between the left edges of the first two dots, measured once after layout. It
     * is zero until then, so the selected dot stays at the left edge before the first layout pass.
     */
    private int pointSpacing;
    /**
     * Sent to RegisterActivity under the "mActivity" extra to tell it which screen opened it.
     */
    private String sourceActivityName="GuideActivity";
    private Unbinder unbinder;
    /**
     * Its length sets both the page count and the dot count. introTextImages is indexed by the
     * same page index, so it needs at least as many entries.
     */
    private static final int[] introImages = {R.drawable.intro_one, R.drawable.intro_two,
            R.drawable.intro_three};
    private static final int[] introTextImages = {R.drawable.intro_one_text, R.drawable.intro_two_text,
            R.drawable.intro_three_text};
    /**
     * Set before the guest token request starts and checked by both triggers, so a tap and a swipe
     * cannot send two requests. It is cleared again when the request fails or its result cannot be used.
     */
    private boolean requesting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        unbinder = ButterKnife.bind(this);

        setupViews();
    }

    private void setupViews() {
        pageViews =new ArrayList<>();
        ImageView iv ;
        View pointImageView;
        //把引导页的图片添加到列表中去
        for (int i = 0; i < introImages.length; i++) {
            iv = new ImageView(this);
            iv.setImageResource(introImages[i]);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pageViews.add(iv);
            //动态在引导容器中添加多个小圆点
            pointImageView = new View(this);
            pointImageView.setBackgroundResource(R.drawable.point_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 10));
            // The first dot gets no left margin, so with 10dp dots and 10dp margins the left edges
            // sit at 0, 20 and 40dp; onGlobalLayout later measures that 20dp step in pixels as
            // pointSpacing.
            if (i!=0 ){
                params.leftMargin =DensityUtils.dpToPx(this, 10);
            }
            //把多个小圆点添加到LinearLayout里面去
            mPointContainer.addView(pointImageView, params);
        }

        //计算圆点之间的距离
        mPointContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Relies on at least two dots existing, since it reads child 1.
                pointSpacing = mPointContainer.getChildAt(1).getLeft() - mPointContainer.getChildAt(0).getLeft();
                LogUtils.b("GuideActivity","space : "+pointSpacing);
                // Removed after the first call so the spacing is measured once, not on every later
                // layout pass.
                mPointContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mPager.setAdapter(new GuideAdapter());
        mPager.setOnPageChangeListener(new PagerListener());

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the guide as seen under "splash_frist_use"; the register and guest-token
                // paths write the same value.
                PreferenceUtils.putBoolean(GuideActivity.this, "splash_frist_use", false);

                Intent intent =new Intent(GuideActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtils.putBoolean(GuideActivity.this, "splash_frist_use", false);

                Intent intent =new Intent(GuideActivity.this, RegisterActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("mActivity",sourceActivityName);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Requests a guest OAuth token for this device from the base URL stored in preferences plus
     * "/oauth/v2/token", sending grant_type guest and the saved "deviceid". The flag is set first
     * so that both callers' checks block a second request while this one is in flight.
     */
    private void fetchGuestToken() {
        requesting = true;
        LogUtils.a("--GuideActivity---");
        deviceId = PreferenceUtils.getString(this, "deviceid");

        ((GetRequest)OkHttpUtils.get(PreferenceUtils.getString(this, Constants.BASE_URL) + "/oauth/v2/token")
                .params("grant_type", "guest")
                .params("device_id",deviceId)
                .params("client_id","YOUR_CLIENT_ID")
                .params("client_secret","YOUR_CLIENT_SECRET")
        ).execute(new NotokenCallback<LoginBean>(LoginBean.class) {
            @Override
            public void onSuccess(LoginBean responseToken, Call call, Response response) {
                try {
                    // Any exception while reading or storing the token, for example a null
                    // response bean, resets the flag and shows an error, so the user can retry
                    // with another tap or drag.
                    String guestToken = responseToken.getAccess_token();

                    // The guest token is stored under the same "login_access_token" key that a
                    // signed-in token would use.
                    PreferenceUtils.putString(GuideActivity.this, "login_access_token", guestToken);
                    PreferenceUtils.putBoolean(GuideActivity.this,"splash_frist_use",false);


                    Intent intent =new Intent(GuideActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the guide from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();

                } catch (Exception e) {
                    requesting = false;
                    showMessage("error");
                    LogUtils.c(e);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Runs NotokenCallback's own error handling first, then clears the flag so a later
                // tap or drag can start a new request.
                super.onError(call, response, e);
                requesting = false;
            }
        });
    }


    /**
     * Serves the prebuilt ImageViews from pageViews as pages, reusing the same view objects
     * instead of inflating new ones.
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching here is what lets instantiateItem add the same ImageView again later,
            // since Android throws when a view that already has a parent is added.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // pageViews is null until setupViews runs, so the count is 0 before that.
            if (pageViews != null) {
                return pageViews.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView iv = pageViews.get(position);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(iv);

            // With three images, position 2 gets the guest-token listener and positions 0 and 1
            // advance one page when tapped.
            if (position == pageViews.size() - 1) {//为最后一张图片设置点击监听器
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!requesting) {
                            fetchGuestToken();
                        }
                    }
                });
            } else {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                });
            }
            return iv;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, so identity comparison is enough.
            return view == object;
        }

    }

    //监听滑动状态
    private class PagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // The dot's left margin is pointSpacing times (position plus offset), rounded. For
            // example, with a spacing of 60px, position 1 and offset 0.5, the margin is 60 + 30 +
            // 0.5 = 90.5, which becomes 90.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSelectedPoint.getLayoutParams();
            params.leftMargin = (int) (pointSpacing * i + pointSpacing * v + 0.5f);
            mSelectedPoint.setLayoutParams(params);
            if (i == 0){
                switch (i1){
                    case 0:
                        switch (currentPage){
                            case 1:
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }else if (i == 2){
                // This branch fires only at position 2 (the last page with three images), with a
                // pixel offset of 0 and a last scroll state of 1 (dragging), as when the user
                // drags on the final page where the pager cannot move further.
                switch (i1){
                    case 0:
                        switch (currentPage){
                            case 1:
                                // This uses the same guard as the last-image tap, so a drag and a
                                // tap cannot both send a request.
                                if(!requesting){
                                    fetchGuestToken();
                                }

                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;

                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // Read by onPageScrolled to tell a drag on the last page apart from idle or settling.
            currentPage = i;
        }

        @Override
        public void onPageSelected(int i) {
            // Indexes introTextImages by the selected page, so the caption image changes along
            // with the page.
            guideTextIv.setImageResource(introTextImages[i]);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before binding. unbind must run only once, because the
        // binding throws when its fields are cleared a second time.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
