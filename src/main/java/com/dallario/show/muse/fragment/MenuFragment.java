/*
 * Fills the side menu with the account's avatar, name, credit, unread-message badge and category
 * list, and opens the screens the menu links to. Account data arrives as EventBus events. Every
 * sync event goes through updateMenuFromSync, which rewrites those views and re-attaches the
 * listeners that depend on the sync result. Fixed listeners, the shop link and the one-time guide
 * tip are set up in onActivityCreated. EventBus registration happens in onCreate and, after a view
 * rebuild, in onCreateView, and ends in onDestroyView. The dialog field is shared by the coupon
 * progress dialog and the registration message dialog.
 */
package com.dallario.show.muse.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dallario.show.muse.DoSyncRequest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.DownloadActivity;
import com.dallario.show.muse.activity.LoginActivity;
import com.dallario.show.muse.activity.RegisterActivity;
import com.dallario.show.muse.activity.ShopActivity;
import com.dallario.show.muse.activity.SystemSettingActivity;
import com.dallario.show.muse.activity.UserLessonActivity;
import com.dallario.show.muse.activity.WebviewActivity;
import com.dallario.show.muse.adapter.MenuRecyclerViewAdapter;
import com.dallario.show.muse.bean.RedeemBean;
import com.dallario.show.muse.bean.SyncBean;
import com.dallario.show.muse.bean.SyncBeanShop;
import com.dallario.show.muse.bean.UsersettingSuccessBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.utils.ClickUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.dallario.show.muse.utils.ToastUtils;
import com.dallario.show.muse.view.DialogCreator;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MenuFragment extends Fragment {


    private Unbinder unbinder;
    private Context context;
    /**
     * Re-read from the guest preference on each sync; true shows the register/login buttons
     * instead of the shop item with the credit.
     */
    private boolean guest;
    /**
     * Taken from the latest sync. The avatar, message and shop listeners read this field when
     * clicked, so they use the current value, not the one from when they were attached.
     */
    private boolean guestAsUser;
    /**
     * Unread-message count from the last sync, also stored under the messagestotal preference.
     */
    private int messagesTotal;
    @BindView(R.id.fragment_menu_userpic_iv)
    CircleImageView mFragmentMenuUserpicIv;
    @BindView(R.id.fragment_menu_username_tv)
    TextView mFragmentMenuUsernameTv;
    @BindView(R.id.fragment_menu_message_btn)
    TextView mFragmentMenuMessageBtn;
    @BindView(R.id.content_menu_reddot_tv)
    TextView mContentMenuRedDotTv;
    @BindView(R.id.content_menu_reddot)
    FrameLayout mContentMenuRedDot;
    @BindView(R.id.content_menu_message_layout)
    RelativeLayout mContentMenuBtnRl;
    @BindView(R.id.menu_recycle_view)
    RecyclerView menuRecycle;
    @BindView(R.id.menu_register)
    RadioButton menuRegister;
    @BindView(R.id.menu_login)
    RadioButton menuLogin;
    @BindView(R.id.menu_rg)
    RadioGroup menuRg;
    @BindView(R.id.menu_scroll)
    ScrollView menuScroll;
    @BindView(R.id.menu_recycle_item_one)
    RelativeLayout menuRecycleItemOne;
    @BindView(R.id.user_balance_tv)
    TextView userBalanceTv;
    @BindView(R.id.menu_recycle_item_download)
    LinearLayout menuRecycleItemDownload;
    @BindView(R.id.menu_recycle_item_two)
    RelativeLayout menuRecycleItemTwo;
    @BindView(R.id.content_menu_top)
    LinearLayout contentMenuTop;
    @BindView(R.id.shop_menu_layout)
    RelativeLayout shopMenuLayout;

    private List<SyncBean.CategoriesBean> categories;
    private DoSyncRequest syncRequest;
    /**
     * Holds whichever dialog was shown last: the coupon progress dialog or the registration
     * message dialog.
     */
    private Dialog dialog;
    @BindView(R.id.content_menu_bottom)
    LinearLayout contentMenuBottom;
    private String avatarUrl;
    @BindView(R.id.content_menu_download_tv)
    TextView contentMenuDownloadTv;
    @BindView(R.id.menu_tips_tv)
    TextView menuTipsTv;
    @BindView(R.id.guide_tip_fl)
    RelativeLayout guideTipFl;
    @BindView(R.id.content_menu_vip_tv)
    TextView contentMenuVipTv;
    @BindView(R.id.content_menu_teacher_tv)
    TextView contentMenuTeacherTv;

    @BindView(R.id.menu_recycle_item_four)
    RelativeLayout menu_recycle_item_four;

    /**
     * Rebuilds the account-dependent part of the menu from one sync result. Each call replaces the
     * click listeners and sets a fresh adapter, so repeated syncs do not stack listeners or list
     * rows. The views must be bound and syncBean must carry an account and settings.
     */
    private void updateMenuFromSync(final SyncBean syncBean) {
        Log.i("money", "menuFragment-sync");
        // Guest status comes from preferences, not from syncBean; the settings listener below uses
        // the account flag from syncBean instead.
        guest = PreferenceUtils.getBoolean(context, "guest");
        if (guest) {
            menuRg.setVisibility(View.VISIBLE);
            menuRecycleItemOne.setVisibility(View.GONE);
        } else {
            menuRg.setVisibility(View.GONE);
            menuRecycleItemOne.setVisibility(View.VISIBLE);
            // The credit is also read from preferences rather than from the sync result.
            String credit = PreferenceUtils.getString(context, "credit");
            userBalanceTv.setText(credit);
            Log.i("money", credit + "menuFragment");
        }
        String accountName = syncBean.getAccount().getName();
        avatarUrl = syncBean.getAccount().getAvatar();
        // With a blank URL the previous picture stays, which is the default icon from onCreateView
        // until an avatar has loaded.
        if (StrKit.notBlank(avatarUrl)) {
            RequestBuilder<Bitmap> res = Glide.with(context).asBitmap();
            res.load(avatarUrl);
            res.into(mFragmentMenuUserpicIv);
        }

        // Set before the listeners below are attached; they read the field at click time.
        guestAsUser = syncBean.isGuestAsUser();
        mFragmentMenuUserpicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's lessons only when ClickUtils.checkAccount accepts the account
                // state; the bundle passed is empty.
                if (ClickUtils.checkAccount(context, guestAsUser)) {
                    Intent intent = new Intent(context, UserLessonActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        mFragmentMenuUsernameTv.setText(accountName);


        //个人消息头像处理******************************************************
        messagesTotal = syncBean.getMessagesTotal();
        PreferenceUtils.putInt(context, "messagestotal", messagesTotal);
        // Zero hides the badge with INVISIBLE, which keeps its space in the layout; otherwise the
        // count is shown, for example 3 shows "3".
        if (messagesTotal == 0) {
            mContentMenuRedDot.setVisibility(View.INVISIBLE);
        } else {
            mContentMenuRedDot.setVisibility(View.VISIBLE);
            mContentMenuRedDotTv.setText(String.valueOf(messagesTotal));
        }

        mContentMenuBtnRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.checkAccount(context, guestAsUser)) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    Bundle bundle = new Bundle();
                    // The page address is the base URL saved in preferences plus
                    // /v2/user/messages, so it follows whatever server base is stored.
                    bundle.putString("url", PreferenceUtils.getString(context, Constants.PREFERENCE_URL) + "/v2/user/messages");
                    bundle.putString("title", getString(R.string.message));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        // Opens the shop only when checkAccount passes. It is started through context, while the
        // other listeners use the fragment's startActivity.
        menuRecycleItemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.checkAccount(context, guestAsUser)) {
                    Intent intent = new Intent(context, ShopActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });



        // The listener captures this syncBean, so the settings screen gets the values from the
        // sync that attached it; a later sync replaces the listener.
        menu_recycle_item_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.a("menu_recycle_item_four");

                Intent intent = new Intent(context, SystemSettingActivity.class);
                Bundle bundle = new Bundle();
                // The subtitles value goes through its string form and parseInt, so it must read
                // as a whole number or parseInt throws.
                bundle.putInt("video_subtitles_on", Integer.parseInt(String.valueOf(syncBean.getSettings().getVideo_subtitles_on())));
                bundle.putString("interface_language", syncBean.getSettings().getInterface_language());
                bundle.putInt("auto_play_on_wifi", syncBean.getSettings().getAuto_play_on_wifi());
                // Unlike the guest field above, this flag comes from the sync result's account.
                bundle.putBoolean("isGuest",syncBean.getAccount().isGuest());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        menuRecycleItemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redeeming a coupon requires ClickUtils.checkLogin to pass, not the checkAccount
                // test used by the other entries.
                if (ClickUtils.checkLogin(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.coupon));
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.systemsetting_dialog_invite, null);
                    builder.setView(view);
                    final EditText text = view.findViewById(R.id.systemsetting_dialog_invite_et);

                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogBak, int which) {
                            // The input dialog closes before validation, so after the empty-input
                            // toast the user must reopen it.
                            dialogBak.dismiss();

                            String couponT = text.getText().toString();

                            if (TextUtils.isEmpty(couponT)) {
                                Toast.makeText(getActivity(), getString(R.string.content_not_null), Toast.LENGTH_SHORT).show();
                                return;
                            }


                            // Stored in the shared field so the network callbacks below can close
                            // it.
                            dialog = DialogCreator.createProgressDialog(context);
                            dialog.show();
                            // The coupon text is appended to the path as typed, for example AB12
                            // gives base URL + /v2/shop/redeem/AB12, sent as a PUT.
                            String url = PreferenceUtils.getString(getActivity(), Constants.PREFERENCE_URL) + "/v2/shop/redeem/" + couponT;
                            OkHttpUtils
                                    .put(url)
                                    .execute(new StringCallback() {

                                        @Override
                                        public void onSuccess(String result, Call call, Response response) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            try {
                                                Gson gson = new Gson();
                                                RedeemBean redeemBean = gson.fromJson(result, RedeemBean.class);
                                                // Only codes 200 and 400 show the server's message;
                                                // any other code ends with just the dialog closed.
                                                // Only 200 goes on to start a new sync.
                                                if (redeemBean.getCode() == 400 || redeemBean.getCode() == 200) {

                                                    ToastUtils.showFor(getActivity(), redeemBean.getMessage(), 6000);

                                                    if (redeemBean.getCode() == 200) {
                                                        //充值成功刷新界面
                                                        syncRequest = new DoSyncRequest(getActivity());
                                                        syncRequest.sync();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Any exception while parsing or handling the reply
                                                // ends here with a generic error toast; the progress
                                                // dialog was already closed above.
                                                ToastUtils.show(getActivity(), "error");
                                                LogUtils.c(e);
                                            }
                                        }

                                        @Override
                                        public void onBefore(BaseRequest request) {
                                            super.onBefore(request);
                                            // onBefore runs before the request is sent and adds
                                            // the stored login_access_token as a Bearer
                                            // Authorization header.
                                            request.headers("Authorization", "Bearer " + PreferenceUtils.getString(getActivity(), "login_access_token"));
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            // A network or HTTP failure closes the loading dialog
                                            // and shows a generic "error" toast.
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            ToastUtils.show(getActivity(), "error");
                                            LogUtils.c(e);
                                        }


                                    });
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogBak, int which) {
                            dialogBak.dismiss();

                        }
                    });

                    builder.show();

                }
            }
        });

        // A new adapter and a vertical layout manager (1 is VERTICAL) are set on every sync,
        // replacing the previous category list.
        categories = syncBean.getCategories();
        MenuRecyclerViewAdapter adapter = new MenuRecyclerViewAdapter(context, categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(1);
        menuRecycle.setLayoutManager(layoutManager);
        menuRecycle.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the register/login selection so neither button shows as checked when the user
        // returns from those screens.
        menuRg.clearCheck();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This listener does not depend on sync data, so it is attached once here rather than in
        // updateMenuFromSync.
        menuRecycleItemDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.getBoolean(getActivity(), "premium");
                Intent intent = new Intent(context, DownloadActivity.class);
                context.startActivity(intent);
            }
        });

        //购物快速链接
        String shopUrl = PreferenceUtils.getString(getActivity(), "shop_url");
        // With no shop URL the top block is collapsed to zero height rather than hidden. Its
        // layout params are cast to RelativeLayout.LayoutParams, so its parent must be a
        // RelativeLayout.
        if (StrKit.isBlank(shopUrl)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentMenuTop.getLayoutParams();
            params.height = 0;
            contentMenuTop.setLayoutParams(params);
        }

        // The shop link is clickable only when a URL is stored; it opens in the web view with an
        // empty title.
        if (StrKit.notBlank(shopUrl)) {
            shopMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", shopUrl);
                    bundle.putString("title", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        }

        // The guide tip shows only while menu_first is unset. The flag is saved right after the
        // close listener is registered, before the tip is dismissed, so the tip appears once. The
        // host activity must be a MainActivity for these casts.
        if (!PreferenceUtils.getBoolean(getActivity(), "menu_first")) {
            guideTipFl.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).setOnClosedListener(new MainActivity.OnClosedListener() {
                @Override
                public void onClosed(boolean flag) {
                    // True hides the tip at once; false instead makes the next touch outside
                    // menuTipsTv hide it.
                    if (flag) {
                        guideTipFl.setVisibility(View.GONE);
                    } else {
                        ((MainActivity) getActivity()).setOnTouchOutsideViewListener(menuTipsTv, new MainActivity.OnTouchOutsideViewListener() {
                            @Override
                            public void onTouchOutside(View v, MotionEvent event) {
                                guideTipFl.setVisibility(View.GONE);
                            }
                        });


                    }
                }
            });


            PreferenceUtils.putBoolean(getActivity(), "menu_first", true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //接收注册页面的返回值
        if (requestCode == 1 && resultCode == 101) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };

            dialog = DialogCreator.createMessageDialog(getActivity(), data.getStringExtra("msg"), onClickListener);
            dialog.show();
            LogUtils.e(data.getStringExtra("msg"));

        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        unbinder = ButterKnife.bind(this, view);
        // onDestroyView unregisters, and a rebuilt view does not go through onCreate again, so
        // this re-registers. The check avoids a second registration on the first pass, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //父容器先于子控件获取焦点
        menuScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        menuScroll.setFocusable(true);
        menuScroll.setFocusableInTouchMode(true);

        // Touching the scroll view pulls focus onto it; returning false leaves the touch to normal
        // scrolling.
        menuScroll.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Default icon until a sync or user-settings event loads an avatar.
        mFragmentMenuUserpicIv.setImageResource(R.drawable.default_uer_icon);

        // The download entry is shown only when the downloadenable preference is true when the
        // view is created.
        boolean downloadenable = PreferenceUtils.getBoolean(getActivity(), "downloadenable");
        if (downloadenable) {
            menuRecycleItemDownload.setVisibility(View.VISIBLE);
        } else {
            menuRecycleItemDownload.setVisibility(View.GONE);
        }

        return view;

    }

    /**
     * Register is started for a result with request code 1, which onActivityResult reads, and
     * passes mActivity = "menu". Login is started without a result.
     */
    @OnClick({R.id.menu_register, R.id.menu_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_register:
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mActivity", "menu");
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.menu_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    /**
     * SyncBean events and the SyncBeanShop handler below both end in the same menu update.
     */
    @Subscribe
    public void onEvent(SyncBean syncBean) {
        updateMenuFromSync(syncBean);
    }


    @Subscribe
    public void onEvent(SyncBeanShop syncBeanShop) {
        updateMenuFromSync(syncBeanShop.getSyncBean());
    }

    /**
     * 更新用户信息
     */
    @Subscribe
    public void onEvent(UsersettingSuccessBean sus) {
        // Updates only the avatar and name; the credit, messages and listeners wait for the next
        // sync.
        LogUtils.a(sus.getName());
        Glide.with(context).load(sus.getPicUrl()).into(mFragmentMenuUserpicIv);
        mFragmentMenuUsernameTv.setText(sus.getName());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Unregisters together with the view unbind; onCreateView registers again if the view is
        // rebuilt.
        EventBus.getDefault().unregister(this);
    }


}
