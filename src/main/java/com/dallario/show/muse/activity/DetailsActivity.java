/*
 * Builds the lesson screen from a chain of requests: the lesson itself, then its comment thread
 * and its suggested lessons, each drawn by its own method. The player is created lazily by
 * playVideo, on tap or autoplay, subject to lock, premium and guest preferences. A handler
 * runnable polls the position to stop at in-video questions. It shares resumeOnReturn with
 * onPause/onResume to restart playback later. Posting a comment can reply to another comment or
 * attach a camera or gallery image, obtained through chained permission requests and
 * onActivityResult. The thread is then redrawn from the server's response. Layout changes detect
 * the soft keyboard, and the fullscreen callbacks hide everything but the player.
 */
package com.dallario.show.muse.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseActivity;
import com.dallario.show.muse.adapter.ArticlesRecyclerViewAdapter;
import com.dallario.show.muse.adapter.DetailsCommentsRecyclerViewAdapter;
import com.dallario.show.muse.adapter.DetailsRecyclerViewAdapter;
import com.dallario.show.muse.bean.DetailsBean;
import com.dallario.show.muse.bean.DetailsCommentsBean;
import com.dallario.show.muse.bean.DownLoadNetInf;
import com.dallario.show.muse.bean.IsFavorBeanTeachPage;
import com.dallario.show.muse.bean.SuggestLessonsBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.dallario.show.muse.media.MyMediaPlayer;
import com.dallario.show.muse.media.MyPlaybackControlLayer;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.network.JustCallback;
import com.dallario.show.muse.utils.ClickUtils;
import com.dallario.show.muse.utils.DensityUtils;
import com.dallario.show.muse.utils.ImageUtils;
import com.dallario.show.muse.utils.PhotoUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.dallario.show.muse.utils.StringUtils;
import com.dallario.show.muse.utils.ToastUtils;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apmem.tools.layouts.FlowLayout;
import org.greenrobot.eventbus.EventBus;

/**
 * Lesson page: the player, the teacher block, course tags, suggested lessons, related materials and
 * products, and the comment thread with its input bar.
 */
@DeepLink("showmuse://page/lessons/{id}")
public class DetailsActivity extends BaseActivity implements View.OnLayoutChangeListener, MyPlaybackControlLayer.FullscreenCallback {
    @BindView(R.id.details_iv_back)
    TextView mDetailsIvBack;
    @BindView(R.id.details_iv_right)
    TextView mDetailsIvRight;
    @BindView(R.id.details_teacher_title_tv)
    TextView mDetailsTeacherTitleTv;
    @BindView(R.id.details_teacher_like_iv)
    ImageButton mDetailsTeacherLikeIv;
    @BindView(R.id.details_teacher_introduction_tv)
    TextView mDetailsTeacherIntroductionTv;
    @BindView(R.id.details_teacher_pic_iv)
    CircleImageView mDetailsTeacherPicIv;
    @BindView(R.id.details_teacher_name_tv)
    TextView mDetailsTeacherNameTv;
    @BindView(R.id.details_teacher_share_iv)
    TextView mDetailsTeacherShareIv;
    @BindView(R.id.details_teacher_shop_iv)
    TextView mDetailsTeacherShopIv;
    @BindView(R.id.details_recyclerview)
    RecyclerView mDetailsRecyclerview;
    @BindView(R.id.details_comments_recyclerview)
    RecyclerView mDetailsCommentsRecyclerview;
    @BindView(R.id.details_numcomments)
    TextView mDetailsNumComments;
    @BindView(R.id.details_flowlayout)
    FlowLayout mDetailsFlowLayout;
    @BindView(R.id.details_comments_et)
    EditText mDetailsCommentsEt;
    @BindView(R.id.details_comments_btn)
    Button mDetailsCommentsBtn;
    @BindView(R.id.details_comments_pb)
    ProgressBar mDetailsCommentsPb;
    @BindView(R.id.details_comments_down)
    LinearLayout mDetailsCommentsDown;
    @BindView(R.id.details_exoplayer)
    FrameLayout mDetailsExoplayer;
    @BindView(R.id.default_player_img)
    ImageView defaultPlayerImg;
    @BindView(R.id.pic_play)
    RelativeLayout picPlay;
    @BindView(R.id.details_tip)
    LinearLayout detailsTip;
    @BindView(R.id.loading_progress)
    ProgressBar loadingProgress;
    @BindView(R.id.loading_frag)
    FrameLayout loading_frag;
    @BindView(R.id.details_teacher_download_iv)
    TextView mDetailsDownloadIv;
    @BindView(R.id.player_trailer_tips)
    TextView playerTrailerTips;
    @BindView(R.id.articles_recyclerview)
    RecyclerView articlesRecyclerview;
    @BindView(R.id.articles_ll)
    LinearLayout articlesLl;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.scrollBottomView)
    View scrollBottomView;
    @BindView(R.id.tag_relative)
    RelativeLayout tagRelative;
    @BindView(R.id.play_iv)
    ImageView play_iv;
    @BindView(R.id.related_Products_itemList)
    LinearLayout relatedProductsItemList;
    @BindView(R.id.details_related_Products_more)
    ImageButton arrayDown;
    @BindView(R.id.details_related_Products_less)
    ImageButton arrayUp;
    @BindView(R.id.related_Products)
    RelativeLayout relatedProducts;

    @BindView(R.id.details_comments_bottom_view)
    RelativeLayout details_comments_bottom_view;
    @BindView(R.id.camera_iv)
    ImageView camera_iv;
    @BindView(R.id.photo_iv)
    ImageView photo_iv;
    @BindView(R.id.comment_imageView)
    ImageView comment_iv;
    @BindView(R.id.image_container)
    LinearLayout comment_iv_container;

    // Related products shown before the "more" button is used.
    private static final int PRODUCTS_SHOWN = 2;

    private ViewGroup rootLayout;
    private int screenHeight = 0;//屏幕高度
    private int keyboardThreshold = 0;//键盘弹出的阈值
    private Unbinder unbinder;
    /**
     * Image attached to the next post. Set in onActivityResult; cleared by tapping the preview or
     * when renderComments hides an active keyboard.
     */
    private Bitmap commentBitmap;
    private Context context;
    private DetailsBean details;
    /**
     * Kept as a string. It is used in request URLs and as the download task tag, and parsed with
     * Integer.valueOf for the database lookup.
     */
    private String detailsId;
    /**
     * Only tested for null; renderComments clears it after the first scroll so later redraws do
     * not scroll again.
     */
    private String replyId;
    // The comment the next post replies to; 0 posts a comment on the lesson.
    private int parentId;
    /**
     * Path returned by PhotoUtils.takePhoto, read back by onActivityResult when the camera returns
     * (case 1).
     */
    private String photoPath;
    /**
     * Starts from the server's value and is flipped locally before each favourite request; it is
     * flipped back if the request fails.
     */
    private boolean isFavor;
    private SQLOperateImpl sqlOperate;
    private MyMediaPlayer mediaPlayer;
    /**
     * Shared by onPause, questionChecker and onResume: whoever pauses playback sets it, and
     * onResume plays again and clears it.
     */
    private boolean resumeOnReturn;
    /**
     * Player container height saved on entering fullscreen and restored on exit.
     */
    private int playerHeight;
    /**
     * Never cleared while the screen lives, so seeking back past a question does not ask it again.
     */
    private List<DetailsBean.VideoQuestionsBean> askedQuestions = new ArrayList<>();
    /**
     * Created on the main thread, so questionChecker runs there alongside the view code it
     * touches.
     */
    private Handler handler = new Handler();

    /**
     * Checks once a second while playing: at a question's time the video pauses and the question
     * page opens. Each question is asked once.
     */
    private Runnable questionChecker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                // Milliseconds to whole seconds, e.g. 31500 ms gives second 31.
                int second = mediaPlayer.getCurrentPosition() / 1000;
                for (DetailsBean.VideoQuestionsBean question : details.getVideoQuestions()) {
                    // A two-second window lets a tick that lands a little late still match. A
                    // question at time 30 fires at second 30 or 31, and only if it is not already
                    // in askedQuestions.
                    if (second >= question.getTime() && second < question.getTime() + 2 && !askedQuestions.contains(question)) {
                        askedQuestions.add(question);
                        // Pausing here while still playing means onPause will not set the flag, so
                        // it is set directly; on return, onResume restarts the video.
                        mediaPlayer.pause();
                        resumeOnReturn = true;
                        Intent intent = new Intent(context, WebviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", question.getUrl());
                        bundle.putString("title", "question");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // At most one question opens per tick.
                        break;
                    }
                }
            }
            // Reposts whether or not the video is playing, so checking continues through pauses
            // until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        unbinder = ButterKnife.bind(this);
        context = this;
        sqlOperate = new SQLOperateImpl(this);

        // 界面监听软件盘是否弹出
        rootLayout = (ViewGroup) findViewById(android.R.id.content);
        //获取屏幕高度
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        //阈值设置为屏幕高度的1/3
        keyboardThreshold = screenHeight / 3;

        // Must run before loadDetails, which builds its URL from detailsId.
        readDetailsId();
        mDetailsIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDetailsIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsActivity.this, MainActivity.class);
                // Clearing the task leaves a fresh MainActivity as the only screen; finish() drops
                // this one as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        loadDetails();
    }

    /**
     * A deep link carries is_deep_link_flag and the path parameter "id"; other callers carry
     * "detailsId", and a comment notice also "replyId".
     */
    private void readDetailsId() {
        Bundle bundle = getIntent().getExtras();
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            LogUtils.e("Deeplink params: " + bundle);
            // DeepLinkDispatch puts the {id} path parameter of the registered URI into the extras
            // under "id".
            detailsId = bundle.getString("id");
        } else {
            detailsId = bundle.getString("detailsId");
        }
        replyId = bundle.getString("replyId");
    }

    //    详情信息
    private void loadDetails() {
        loadingProgress.setVisibility(View.VISIBLE);
        // The base URL comes from preferences; for lesson 42 the request goes to base +
        // "/v2/lessons/42".
        GetRequest request = OkHttpUtils.get(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/lessons/" + detailsId);

        request.execute(new JsonCallback<DetailsBean>(DetailsBean.class) {
            @Override
            public void onSuccess(DetailsBean data, Call call, Response response) {
                // Any exception while rendering shows "error" and stops here, so the comments and
                // suggestions then never load.
                try {
                    details = data;
                    loadingProgress.setVisibility(View.GONE);
                    renderDetails();
                    // Comments need details.getCommentsThreadId(), so they can only be requested
                    // after details is set.
                    loadComments();
                    loadSuggestedLessons();
                } catch (Exception e) {
                    showMessage("error");
                    LogUtils.c(e);
                }
            }
        });
    }

    private void renderDetails() {
        mDetailsTeacherTitleTv.setText(details.getTitle());
        mDetailsTeacherIntroductionTv.setText(details.getIntroduction());
        // The thumbnail fills the player area until playVideo hides picPlay.
        Glide.with(this).load(details.getThumb()).into(defaultPlayerImg);
        picPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        // region teacher
        final DetailsBean.TeacherBean teacher = details.getTeacher();
        Glide.with(this).load(teacher.getAvatar()).into(mDetailsTeacherPicIv);
        mDetailsTeacherNameTv.setText(teacher.getName());
        mDetailsTeacherPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TeacherActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("teacherId", String.valueOf(teacher.getId()));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        isFavor = teacher.isIsFavourite();
        updateFavorButton();
        mDetailsTeacherShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnekeyShare share = new OnekeyShare();
                //关闭sso授权
                share.disableSSOWhenAuthorize();
                share.setTitle(details.getShareTitle());
                share.setText(details.getIntroduction());
                share.setImageUrl(details.getShareImg());
                share.setUrl(details.getShareUrl());
                share.show(context);
            }
        });
        // Without a shop URL the button is hidden and gets no listener.
        if (StrKit.notEmpty(teacher.getShopUrl())) {
            mDetailsTeacherShopIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", teacher.getShopUrl());
                    bundle.putString("title", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            mDetailsTeacherShopIv.setVisibility(View.GONE);
        }
        // Download needs both the app setting and the lesson to allow it.
        if (PreferenceUtils.getBoolean(context, "downloadenable") && details.isDownloadable()) {
            mDetailsDownloadIv.setVisibility(View.VISIBLE);
            mDetailsDownloadIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadVideo();
                }
            });
        } else {
            mDetailsDownloadIv.setVisibility(View.GONE);
        }
        // endregion

        // region related course tags
        final List<DetailsBean.RelatedCoursesBean> relatedCourses = details.getRelatedCourses();
        // The flow layout below is still cleared and filled, with zero tags in this case.
        if (relatedCourses.isEmpty()) {
            tagRelative.setVisibility(View.GONE);
        }
        // Cleared first so that rendering again does not duplicate the tags.
        mDetailsFlowLayout.removeAllViews();
        for (int i = 0; i < relatedCourses.size(); i++) {
            TextView tv = new TextView(context);
            tv.setTextSize(13);
            // Copied into a final variable so each listener opens its own course.
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isValidClick(context)) {
                        Intent intent = new Intent(context, CoursePagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("courseId", String.valueOf(relatedCourses.get(index).getId()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            tv.setText(relatedCourses.get(i).getTitle());
            tv.setPadding(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 5), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 5));
            tv.setBackground(getResources().getDrawable(R.drawable.flowlayout_tv_bg));
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = DensityUtils.dp2px(context, 5);
            mDetailsFlowLayout.addView(tv, params);
        }
        // endregion

        // region related materials
        if (details.getRelatedMaterials().isEmpty()) {
            articlesLl.setVisibility(View.GONE);
        } else {
            articlesRecyclerview.setLayoutManager(new LinearLayoutManager(this));
            articlesRecyclerview.setAdapter(new ArticlesRecyclerViewAdapter(this, details.getRelatedMaterials()));
        }
        // endregion

        // region related products
        final List<DetailsBean.RelatedProductsBean> products = details.getRelatedProducts();
        // The list is still cleared and the arrow buttons updated; with no products neither arrow
        // shows.
        if (products.isEmpty()) {
            relatedProducts.setVisibility(View.GONE);
        }
        relatedProductsItemList.removeAllViews();
        for (final DetailsBean.RelatedProductsBean product : products) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(0, 0, DensityUtils.dp2px(context, 10), 0);
            ImageView productIv = new ImageView(context);
            productIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(productIv, new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 80), DensityUtils.dp2px(context, 80)));
            Glide.with(this).load(product.getImg()).into(productIv);
            TextView productTv = new TextView(context);
            productTv.setText(product.getTitle());
            item.addView(productTv);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", product.getUrl());
                    bundle.putString("title", product.getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            relatedProductsItemList.addView(item);
        }
        // Collapsing happens after all items are added, since showAllProducts works on the child
        // count.
        showAllProducts(false);
        arrayDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllProducts(true);
            }
        });
        arrayUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllProducts(false);
            }
        });
        // endregion

        // autoplay: 1 is on
        if (PreferenceUtils.getInt(context, "autoplay") == 1) {
            playVideo();
        }
    }

    /**
     * Collapsed, only the first PRODUCTS_SHOWN products show, with "more" when there are others.
     */
    private void showAllProducts(boolean all) {
        int count = relatedProductsItemList.getChildCount();
        // Children below PRODUCTS_SHOWN are never touched. With 5 products, indexes 2 to 4 are
        // toggled and 0 and 1 always show; with 2 or fewer, neither arrow appears.
        for (int i = PRODUCTS_SHOWN; i < count; i++) {
            relatedProductsItemList.getChildAt(i).setVisibility(all ? View.VISIBLE : View.GONE);
        }
        arrayDown.setVisibility(!all && count > PRODUCTS_SHOWN ? View.VISIBLE : View.GONE);
        arrayUp.setVisibility(all && count > PRODUCTS_SHOWN ? View.VISIBLE : View.GONE);
    }

    /**
     * Favourite toggle for the teacher, as on the teacher page.
     */
    private void updateFavorButton() {
        // Read from details on each call, so it needs renderDetails to have set details.
        final String teacherId = String.valueOf(details.getTeacher().getId());
        if (isFavor) {
            mDetailsTeacherLikeIv.setImageResource(R.drawable.teacher_isfavor);
            mDetailsTeacherLikeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button flips at once, before the server answers; the icon and listener
                    // are rebuilt by calling this method again.
                    isFavor = false;
                    updateFavorButton();
                    OkHttpUtils.delete(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/teachers/" + teacherId + "/favourites").execute(new JustCallback<String>(String.class) {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // MainActivity reacts to this event by rebuilding its teachers tab;
                            // its handler does not read the flag.
                            EventBus.getDefault().post(new IsFavorBeanTeachPage(true));
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // On failure the state is put back and the button redrawn.
                            isFavor = true;
                            updateFavorButton();
                        }
                    });
                }
            });
        } else {
            mDetailsTeacherLikeIv.setImageResource(R.drawable.teacher_unfavor);
            mDetailsTeacherLikeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFavor = true;
                    updateFavorButton();
                    OkHttpUtils.put(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/teachers/" + teacherId + "/favourites").execute(new JustCallback<String>(String.class) {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            EventBus.getDefault().post(new IsFavorBeanTeachPage(false));
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            isFavor = false;
                            updateFavorButton();
                        }
                    });
                }
            });
        }
    }

    /**
     * A lesson locked to a non-premium user plays only its trailer, with the server's text asking a
     * guest to log in (40302) or anyone else to subscribe (40301); without a trailer it shows the
     * text and does not play.
     */
    private void playVideo() {
        // Only one player per screen, so autoplay followed by a tap, or repeated taps, create it
        // once and post questionChecker once.
        if (mediaPlayer != null) {
            return;
        }
        String tips = null;
        View.OnClickListener tipsListener = null;
        // The premium preference lifts the lock whatever the lesson's flag says.
        if (details.isIsLockedToUser() && !PreferenceUtils.getBoolean(context, "premium")) {
            final boolean guest = PreferenceUtils.getBoolean(context, "guest");
            // The guest preference picks which stored message and which target screen (login or
            // shop) the tips use.
            tips = PreferenceUtils.getString(context, guest ? "value40302" : "value40301");
            tipsListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, guest ? LoginActivity.class : ShopActivity.class);
                    intent.putExtra("isAutoBack", true);
                    startActivity(intent);
                }
            };
            // A locked lesson without a trailer stops here: the tip bar shows and no player is
            // created, so mediaPlayer stays null.
            if (!details.isIsTrailer()) {
                playerTrailerTips.setText(tips);
                detailsTip.setVisibility(View.VISIBLE);
                detailsTip.setOnClickListener(tipsListener);
                return;
            }
        }
        mediaPlayer = new MyMediaPlayer(this, mDetailsExoplayer, new Video(details.getVideoUrl(), Video.VideoType.MP4), details.getTitle(), true, 0, this, details.getVideoQuestions());
        // tips is non-null only on the locked-trailer path, so only trailers get the overlay
        // message and link.
        if (tips != null) {
            mediaPlayer.getTopLayer().setTipsText(tips);
            mediaPlayer.getTopLayer().setTipsClickListener(tipsListener);
        }
        // Hides the thumbnail and play overlay now that the player is in place.
        picPlay.setVisibility(View.GONE);
        // subtitles: 1 is on
        if (PreferenceUtils.getInt(context, "video_subtitles_on") != 1) {
            mediaPlayer.getSubtitleLayer().setVisibility(View.GONE);
        }
        // The first check runs at once; from then on the runnable reposts itself every second.
        handler.post(questionChecker);
    }

    /**
     * Queues the video under the lesson id and records it for the downloads screen, within the
     * download limit.
     */
    private void downloadVideo() {
        // Integer.valueOf throws on a non-numeric id. A record already in the database means the
        // lesson was queued before, so nothing is added.
        if (sqlOperate.findById(Integer.valueOf(detailsId)) != null) {
            ToastUtils.showToast(context, getString(R.string.downloaded));
            return;
        }
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        int limit = PreferenceUtils.getInt(context, "downloadlimit");
        // With a limit of 3 and 3 tasks in the manager, the download is refused with the limit in
        // the message.
        if (downloadManager.getAllTask().size() >= limit) {
            ToastUtils.showToast(context, getString(R.string.download_limit, limit));
            return;
        }
        DownLoadNetInf downLoadNetInf = new DownLoadNetInf();
        downLoadNetInf.setId(detailsId);
        downLoadNetInf.setTitle(details.getTitle());
        downLoadNetInf.setThumb(details.getThumb());
        downLoadNetInf.setUrl(details.getVideoUrl());
        downLoadNetInf.setVideoType(details.getVideoType());
        // The database row is written before the task is added, so the next tap finds it even
        // while the download is still running.
        sqlOperate.insert(downLoadNetInf);
        final Context appContext = getApplicationContext();
        // detailsId tags the task as well as keying the database row.
        downloadManager.addTask(detailsId, OkHttpUtils.get(details.getVideoUrl()), new DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo) {

            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                // Uses the application context, which stays usable if the download ends after this
                // screen has closed.
                ToastUtils.showToast(appContext, appContext.getString(R.string.downloaded));
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
                ToastUtils.showToast(appContext, appContext.getString(R.string.download_error));
            }
        });
        // Shown as soon as the task is queued; the listener above reports when it ends.
        ToastUtils.showToast(context, getString(R.string.download_wait));
    }

    //    suggested lessons
    private void loadSuggestedLessons() {
        GetRequest request = OkHttpUtils.get(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/lessons/" + detailsId + "/suggested");

        request.execute(new JsonCallback<SuggestLessonsBean>(SuggestLessonsBean.class) {
            @Override
            public void onSuccess(final SuggestLessonsBean data, Call call, Response response) {
                try {
                    LinearLayoutManager layout = new LinearLayoutManager(context);
                    // Suggested lessons scroll sideways in one row.
                    layout.setOrientation(LinearLayoutManager.HORIZONTAL);
                    mDetailsRecyclerview.setLayoutManager(layout);
                    DetailsRecyclerViewAdapter adapter = new DetailsRecyclerViewAdapter(DetailsActivity.this, data.getSuggestedLessons());
                    adapter.setItemClickListener(new DetailsRecyclerViewAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position, int type) {
                            Intent intent = new Intent(context, DetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // Opens another DetailsActivity on top of this one, so each suggestion
                            // tapped adds a screen to the back stack.
                            bundle.putString("detailsId", String.valueOf(data.getSuggestedLessons().get(position).getId()));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    mDetailsRecyclerview.setAdapter(adapter);
                } catch (Exception e) {
                    showMessage("error");
                    LogUtils.c(e);
                }
            }
        });
    }

    //    评论列表
    private void loadComments() {
        // Built from the thread id in details, not from the lesson id.
        GetRequest request = OkHttpUtils.get(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/lessons/threads/" + details.getCommentsThreadId() + "/comments");

        request.execute(new JsonCallback<DetailsCommentsBean>(DetailsCommentsBean.class) {
            @Override
            public void onSuccess(DetailsCommentsBean data, Call call, Response response) {
                try {
                    renderComments(data);
                } catch (Exception e) {
                    showMessage("error");
                    LogUtils.c(e);
                }
            }
        });
    }

    //    显示评论
    private void renderComments(DetailsCommentsBean data) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Runs after every post as well, so the keyboard closes and an image that was just sent is
        // dropped.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mDetailsCommentsBtn.getApplicationWindowToken(), 0);
            comment_iv_container.setVisibility(View.GONE);
            commentBitmap = null;
        }

        // The same flag decides the input bar here and the reply actions inside the adapter.
        boolean commentable = data.getThread().isIsCommentable();
        if (commentable) {
            mDetailsCommentsDown.setVisibility(View.VISIBLE);
            // Listeners are set again on each redraw, replacing the previous ones.
            setupCommentInput();
        } else {
            mDetailsCommentsDown.setVisibility(View.GONE);
        }

        // The count shown is the size of the returned list.
        mDetailsNumComments.setText(getString(R.string.details_numcomments_text, data.getComments().size()));
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        mDetailsCommentsRecyclerview.setLayoutManager(layout);
        // The reply callback stores the target in parentId; the check-replies callback opens that
        // comment's own page.
        DetailsCommentsRecyclerViewAdapter adapter = new DetailsCommentsRecyclerViewAdapter(this, data.getComments(), commentable, new DetailsCommentsRecyclerViewAdapter.CommentReplyInterface() {
            @Override
            public void onReply(DetailsCommentsBean.CommentsBean.CommentBean commentBean) {
                // The next post replies to this comment.
                parentId = commentBean.getId();
                mDetailsCommentsEt.setHint(R.string.details_comments_et_hint);
                mDetailsCommentsEt.requestFocus();
                imm.showSoftInput(mDetailsCommentsEt, 0);
            }

            @Override
            public void onCheckReplies(DetailsCommentsBean.CommentsBean.CommentBean commentBean) {
                Intent intent = new Intent(context, CommentDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("detailsId", detailsId);
                bundle.putInt("commentId", commentBean.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mDetailsCommentsRecyclerview.setAdapter(adapter);

        // After a post the input is cleared and comments on the lesson again.
        parentId = 0;
        mDetailsCommentsEt.setHint(R.string.details_comments_et_hint2);
        mDetailsCommentsEt.setText("");
        // Brings the send button back in place of the spinner shown while posting.
        mDetailsCommentsPb.setVisibility(View.GONE);
        mDetailsCommentsBtn.setVisibility(View.VISIBLE);

        // Opened from a reply notice: scroll to the comments.
        if (replyId != null) {
            replyId = null;
            // Posted so the scroll runs after layout, when mDetailsNumComments has a measured top.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, mDetailsNumComments.getTop());
                }
            });
        }
    }

    private void setupCommentInput() {
//                    添加图片
        camera_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera needs two grants in turn: the camera first (request 14), then storage
                // (request 16). onRequestPermissionsResult continues the same chain. Below Android
                // M no runtime check is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
//                        申请 相机权限
                    ActivityCompat.requestPermissions(DetailsActivity.this,new String[]{ Manifest.permission.CAMERA},14);
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(DetailsActivity.this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},16);

                } else{
                    // The returned path is kept for onActivityResult, since the camera result is
                    // read from that path.
                    photoPath = PhotoUtils.takePhoto(DetailsActivity.this);
                }

            }
        });

        photo_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery asks only for storage, under request 15.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                    ActivityCompat.requestPermissions(DetailsActivity.this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},15);

                }else{
                    PhotoUtils.choosePhoto(DetailsActivity.this);
                }

            }
        });
        comment_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview removes the attachment before it is sent.
                commentBitmap = null;
                comment_iv_container.setVisibility(View.GONE);
            }
        });

        mDetailsCommentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin returns false nothing is sent.
                if (ClickUtils.checkLogin(DetailsActivity.this)) {
                    String body = mDetailsCommentsEt.getText().toString();
                    // Empty text is refused even when an image is attached.
                    if (TextUtils.isEmpty(body)){
                        Toast.makeText(DetailsActivity.this, getString(R.string.content_not_null), Toast.LENGTH_SHORT).show();
                    }else {

                        if (commentBitmap!=null) {
                            // The image travels inside the text body: "Nice" becomes "Nice
                            // data:image/jpeg;base64," followed by the Base64 data and then
                            // "data:image/jpeg;base64".
                            body+=" "+"data:image/jpeg;base64,"+StringUtils.bitmapToBase64(commentBitmap)+"data:image/jpeg;base64";

                        }

                        // The button is hidden until the request ends, so the same text cannot be
                        // sent twice while waiting.
                        mDetailsCommentsPb.setVisibility(View.VISIBLE);
                        mDetailsCommentsBtn.setVisibility(View.GONE);
                        String url = PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/lessons/threads/" + details.getCommentsThreadId() + "/comments";
                        // A reply adds the parent as a query parameter, e.g. "?parentId=57"; a
                        // lesson comment has none.
                        if (parentId != 0) {
                            url += "?parentId=" + parentId;
                        }
                        PostRequest request = OkHttpUtils.post(url)
                                .params("fos_comment_comment[body]", body, new boolean[0]);

                        request.execute(new JsonCallback<DetailsCommentsBean>(DetailsCommentsBean.class) {

                            @Override
                            public void onSuccess(DetailsCommentsBean data, Call call, Response response) {
                                try {
                                    // The response carries the whole thread, which redraws the
                                    // list and resets the input.
                                    renderComments(data);
                                } catch (Exception e) {
                                    showMessage("error");
                                    LogUtils.c(e);
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // After onDestroy unbinds the views the fields are null, so a late
                                // failure returns here without touching them.
                                if (mDetailsCommentsPb == null) {
                                    return;
                                }
                                mDetailsCommentsPb.setVisibility(View.GONE);
                                mDetailsCommentsBtn.setVisibility(View.VISIBLE);
                            }

                        });
                    }

                }
            }

        });
    }

    /**
     * As the only screen of its task (e.g. opened by a deep link), back opens MainActivity instead
     * of leaving the app.
     */
    private void exitToMain() {
        // isTaskRoot is true when no screen of this app lies below this one in its task.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back leaves fullscreen first.
        if (mediaPlayer != null && mediaPlayer.getPlaybackControlLayer().isFullscreen()) {
            mediaPlayer.getPlaybackControlLayer().toggleFullscreen();
        } else {
            exitToMain();
        }
    }

    @Override
    public void onEnterFullscreen() {
        // Fullscreen leaves only the player on the screen.
        scrollView.setVisibility(View.GONE);
        details_comments_bottom_view.setVisibility(View.GONE);
        // onExitFullscreen puts this value back, so it relies on entering having run first.
        playerHeight = loading_frag.getLayoutParams().height;
        loading_frag.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        loading_frag.requestLayout();
    }

    @Override
    public void onExitFullscreen() {
        scrollView.setVisibility(View.VISIBLE);
        details_comments_bottom_view.setVisibility(View.VISIBLE);
        loading_frag.getLayoutParams().height = playerHeight;
        loading_frag.requestLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The local variable hides the field; case 1 reaches the field through this.photoPath.
        String photoPath;
        switch (requestCode)
        {
            case 0:
                // The picked image's location comes back in data, so without data there is nothing
                // to attach.
                if (data==null)
                    return;
                photoPath = PhotoUtils.getPhotoPath(context, data);
                ToastUtils.showToast(context, photoPath);
                break;
            case 1:
                // -1 is Activity.RESULT_OK; a cancelled camera leaves any earlier attachment
                // unchanged.
                if (resultCode != -1)
                    return;
                photoPath = this.photoPath;
                ToastUtils.showToast(context, photoPath);
                break;
            default:
                // Other request codes leave the attachment untouched.
                return;
        }
        // Decoded through ImageUtils with 400 by 400 as the requested size, then shown as a
        // preview above the input.
        commentBitmap=ImageUtils.decodeSampledBitmap(photoPath, 400, 400);
        comment_iv.setImageBitmap(commentBitmap);
        comment_iv_container.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // Paused while away, resumed on return.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumeOnReturn = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on each resume; onLayoutChange then tracks the keyboard while the screen is
        // visible.
        rootLayout.addOnLayoutChangeListener(this);
        // Only playback paused by this screen itself (onPause or a question) restarts; a pause
        // made by the user stays paused.
        if (mediaPlayer != null && resumeOnReturn) {
            resumeOnReturn = false;
            mediaPlayer.play();
        }
    }

    @Override
    protected void onDestroy() {
        // The checker is removed before the player is released, so it cannot run against a
        // released player.
        handler.removeCallbacks(questionChecker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
        if (unbinder != null) {
            // Unbinding sets the bound view fields to null, which late network callbacks must
            // allow for.
            unbinder.unbind();
        }
    }

    /**
     * 键盘正在弹出或隐藏时，通过这个回调持续暴露键盘位置高度
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            // oldBottom and bottom are non-zero only after a first layout, so the initial layout
            // never counts as the keyboard moving.
            details_comments_bottom_view.setVisibility(View.VISIBLE);

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            details_comments_bottom_view.setVisibility(View.GONE);
            // Setting the same params again requests a new layout of the input bar.
            mDetailsCommentsDown.setLayoutParams(mDetailsCommentsDown.getLayoutParams());
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 14: {
                // With the camera granted, the chain moves on to storage (request 16), or takes
                // the photo if storage is already granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(DetailsActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},16);
                    }
                    else{
                        photoPath = PhotoUtils.takePhoto(this);
                    }
                }
                return;
            }
            case 16: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage was the last grant needed for the camera path, so the photo is taken
                    // now.
                    photoPath = PhotoUtils.takePhoto(this);
                }
                return;
            }
            case 15:{
                // The gallery opens once the storage request returns, with no check of
                // grantResults.
                PhotoUtils.choosePhoto(this);
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
