/*
 * Shows one comment of a lesson's comment thread together with its replies, and lets the user post
 * a reply with an optional picture. onCreate records the screen height for keyboard detection and
 * calls loadDetails, which fetches the lesson named by the detailsId extra. On success it stores
 * details and calls loadComments, which fetches the thread and hands it to renderComments.
 * renderComments picks the comment whose id matches the commentId extra, fills the header and
 * reply list, and for commentable threads wires up camera, gallery and send; a sent reply returns
 * the thread, which is rendered again. Camera and gallery results come back through
 * onActivityResult into commentBitmap, and onLayoutChange shows or hides the bottom view as the
 * keyboard opens or closes.
 */
package com.dallario.show.muse.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseActivity;
import com.dallario.show.muse.adapter.CommentReplyDetailsRecyclerViewAdapter;
import com.dallario.show.muse.bean.DetailsBean;
import com.dallario.show.muse.bean.DetailsCommentsBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.utils.ClickUtils;
import com.dallario.show.muse.utils.ImageUtils;
import com.dallario.show.muse.utils.PhotoUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StringUtils;
import com.dallario.show.muse.utils.ToastUtils;
import com.dallario.show.muse.view.DialogCreator;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 评论回复详情页面
 */
public class CommentDetailsActivity extends BaseActivity implements View.OnLayoutChangeListener {
    @BindView(R.id.details_tv_back)
    TextView mBackTv;
    @BindView(R.id.details_comments_user_pic_iv)
    CircleImageView userIv;
    @BindView(R.id.details_comments_user_name_tv)
    TextView userNameTv;
    @BindView(R.id.details_comments_time_tv)
    TextView timeTv;
    @BindView(R.id.details_comments_write_tv)
    TextView commentTv;
    @BindView(R.id.details_comments_iv)
    ImageView commentIv;
    @BindView(R.id.comment_recyclerView)
    RecyclerView mCommentRecyclerView;

    /**
     * Preview of the attached picture. onActivityResult makes it visible, and it is hidden again
     * whenever the picture is cleared.
     */
    @BindView(R.id.image_container)
    LinearLayout comment_iv_container;
    @BindView(R.id.comment_imageView)
    ImageView comment_iv;
    @BindView(R.id.photo_iv)
    ImageView photo_iv;
    @BindView(R.id.camera_iv)
    ImageView camera_iv;
    @BindView(R.id.details_comments_bottom_view)
    RelativeLayout details_comments_bottom_view;

    @BindView(R.id.details_comments_btn)
    Button mDetailsCommentsBtn;
    @BindView(R.id.details_comments_down)
    LinearLayout mDetailsCommentsDown;
    @BindView(R.id.details_comments_et)
    EditText mDetailsCommentsEt;
    @BindView(R.id.details_comments_pb)
    ProgressBar mDetailsCommentsPb;

    private ViewGroup rootLayout;
    private int screenHeight = 0;//屏幕高度
    /**
     * A drop or rise of the root layout's bottom edge by more than this is treated as the keyboard
     * opening or closing.
     */
    private int keyboardThreshold = 0;//键盘弹出的阈值
    private Unbinder unbinder;
    /**
     * Picture to attach to the next reply; null means there is none. It is set in onActivityResult
     * and cleared by tapping the preview or by a render while the input method is active.
     */
    private Bitmap commentBitmap;
    private Context context;
    /**
     * The comment being viewed and replied to. It is found in renderComments and its id becomes
     * the parentId of a posted reply.
     */
    private DetailsCommentsBean.CommentsBean selectedComment;
    /**
     * Lesson loaded by loadDetails, which supplies the thread id and the teacher id. It must be
     * set before loadComments or renderComments run.
     */
    private DetailsBean details;
    private String detailsId;
    private int commentId;
    /**
     * Path returned by takePhoto, kept until the camera result arrives in onActivityResult under
     * request code 1.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_details);

        unbinder = ButterKnife.bind(this);

        // 界面监听软件盘是否弹出
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        //获取屏幕高度
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        //阈值设置为屏幕高度的1/3
        keyboardThreshold = screenHeight / 3;

        setupBackButton();
        context = this;
        // context must be assigned first, because loadDetails reads the base URL through it.
        loadDetails();


    }

    //    显示评论
    private void renderComments(DetailsCommentsBean data) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Every render, including the one after a reply is sent, hides the keyboard while the
        // input method is active and also drops any pending picture and its preview.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mDetailsCommentsBtn.getApplicationWindowToken(), 0);
            comment_iv_container.setVisibility(View.GONE);
            commentBitmap = null;
        }

        // The input row and its listeners exist only for commentable threads. The listeners are
        // set again on each render, replacing the earlier ones.
        if (data.getThread().isIsCommentable()) {
            mDetailsCommentsDown.setVisibility(View.VISIBLE);
//                    添加图片
            camera_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Android 6.0 and above, camera permission is requested first (code 14) and
                    // storage permission second (code 16), and onRequestPermissionsResult carries
                    // on from there. Only when both are held does it take the photo and keep its
                    // path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    {
//                        申请 相机权限
                        ActivityCompat.requestPermissions(CommentDetailsActivity.this,new String[]{ Manifest.permission.CAMERA},14);
                    } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(CommentDetailsActivity.this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},16);

                    } else{
                        photoPath = PhotoUtils.takePhoto(CommentDetailsActivity.this);
                    }

                }
            });

            photo_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery needs storage permission only and asks for it with code 15;
                    // there is no version check here.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                        ActivityCompat.requestPermissions(CommentDetailsActivity.this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},15);

                    }else{
                        PhotoUtils.choosePhoto(CommentDetailsActivity.this);
                    }

                }
            });
            // Tapping the preview removes the attachment.
            comment_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentBitmap = null;
                    comment_iv_container.setVisibility(View.GONE);
                }
            });


            mDetailsCommentsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickUtils.checkLogin must pass before anything is sent. Empty text only
                    // shows a toast, and no request is made.
                    if (ClickUtils.checkLogin(CommentDetailsActivity.this)) {
                        String body = mDetailsCommentsEt.getText().toString();
                        if (TextUtils.isEmpty(body)){
                            Toast.makeText(CommentDetailsActivity.this, getString(R.string.content_not_null), Toast.LENGTH_SHORT).show();
                        }else {

                            if (commentBitmap!=null) {
                                // The picture is JPEG Base64 text appended to the body. For the
                                // text "hi" the body becomes "hi
                                // data:image/jpeg;base64,<base64>data:image/jpeg;base64".
                                body+=" "+"data:image/jpeg;base64,"+StringUtils.bitmapToBase64(commentBitmap)+"data:image/jpeg;base64";

                            }

                            // The progress bar replaces the send button until renderComments or
                            // onError restores it.
                            mDetailsCommentsPb.setVisibility(View.VISIBLE);
                            mDetailsCommentsBtn.setVisibility(View.GONE);
                            // The reply is posted under the selected comment as parentId. This
                            // relies on an earlier render having set selectedComment and on
                            // details being loaded.
                            PostRequest request = OkHttpUtils.post(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/lessons/threads/" + details.getCommentsThreadId() + "/comments" + "?parentId="
                                    + selectedComment.getComment().getId())
                                    .params("fos_comment_comment[body]", body, new boolean[0]);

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

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    // After onDestroy the unbinder has cleared the bound views, so
                                    // a late error callback returns before touching them.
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
        // region 选中回复详情的评论
        for (int i = 0; i < data.getComments().size(); i++) {
            DetailsCommentsBean.CommentsBean comment = data.getComments().get(i);

            if (comment.getComment().getId() == commentId) {
                selectedComment = comment;
                Log.i(appTag, "匹配成功" + commentId);
                break;
            }
        }
        if (selectedComment == null) {
            return;
        }

        // endregion
        // region 基本信息、评论
        Glide.with(this).load(selectedComment.getComment().getUser().getAvatar()).into(userIv);
        userNameTv.setText(selectedComment.getComment().getUser().getName());
        timeTv.setText(selectedComment.getComment().getCreatedAt());
        String commentString=  selectedComment.getComment().getBody();
        // A body such as "abc{'image':'IMG'}" splits into "abc" and "IMG'}". Removing "'}" leaves
        // "IMG", which is loaded into commentIv and opens in a dialog when tapped.
        if (commentString.contains("{'image':'")){
            String [] commentExit=commentString.split("\\{'image':'");
            commentTv.setText(commentExit[0]);
            final String imageUrl=commentExit[1].replace("'}","");
            commentIv.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageUrl).into(commentIv);
            commentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCreator.showImageDialog(context, imageUrl);
                }
            });
        }else {
            commentTv.setText(commentString);
        }

        // endregion
        // region 显示回复
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        mCommentRecyclerView.setLayoutManager(layout);
        // Lists the selected comment's child replies; the adapter also receives the lesson
        // teacher's id.
        CommentReplyDetailsRecyclerViewAdapter adapter = new CommentReplyDetailsRecyclerViewAdapter(this, selectedComment.getChildren(),details.getTeacher().getId());
        mCommentRecyclerView.setAdapter(adapter);

        // Clears the input and brings back the send button, which matters after a reply has been
        // posted.
        mDetailsCommentsEt.setText("");
        mDetailsCommentsPb.setVisibility(View.GONE);
        mDetailsCommentsBtn.setVisibility(View.VISIBLE);
        // endregion

    }

    //    评论列表
    private void loadComments() {
        // details must already be set; loadDetails calls this only after storing it.
        String commentsThreadId = details.getCommentsThreadId();
        GetRequest request = OkHttpUtils.get(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/lessons/threads/" + commentsThreadId + "/comments");

        request.execute(new JsonCallback<DetailsCommentsBean>(DetailsCommentsBean.class) {
            @Override
            public void onSuccess(DetailsCommentsBean data, Call call, Response response) {
                try {
                    renderComments(data);
                    LogUtils.e(data);
                } catch (Exception e) {
                    showMessage("error");
                    LogUtils.c("评论回复出错");

                }
            }
        });
    }

    //    详情信息
    private void loadDetails() {
        Bundle bundle = getIntent().getExtras();
        detailsId = bundle.getString("detailsId");
        // Bundle.getInt returns 0 when the extra is absent, and renderComments then looks for a
        // comment with id 0.
        commentId = bundle.getInt("commentId");
        GetRequest request = OkHttpUtils.get(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/lessons/" + detailsId);

        request.execute(new JsonCallback<DetailsBean>(DetailsBean.class) {
            @Override
            public void onSuccess(DetailsBean data, Call call, Response response) {
                try {
                    details = data;
                    // Comments load only after details, because renderComments reads the teacher
                    // id and thread id from details.
                    loadComments();
                } catch (Exception e) {
                    showMessage("error");
                    LogUtils.c(e);
                }
            }


        });
    }

    /**
     * 设置返回按钮
     */
    private void setupBackButton() {
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photoPath;
        // Code 0 handles the gallery result, read from the returned intent; code 1 handles the
        // camera result, read from the saved path. Any other code leaves the attachment unchanged.
        switch (requestCode)
        {
            case 0:
                if (data==null)
                    return;
                photoPath = PhotoUtils.getPhotoPath(context, data);
                ToastUtils.showToast(context, photoPath);
                break;
            case 1:
                // -1 is Activity.RESULT_OK; a cancelled capture leaves the attachment unchanged.
                if (resultCode != -1)
                    return;
                // Reads the field set by takePhoto, because the local variable of the same name
                // hides it.
                photoPath = this.photoPath;
                ToastUtils.showToast(context, photoPath);
                break;
            default:
                return;
        }
        // Decodes the file through ImageUtils with a requested size of 400 by 400. The bitmap is
        // shown in the preview and kept for sending.
        commentBitmap=ImageUtils.decodeSampledBitmap(photoPath, 400, 400);
       comment_iv.setImageBitmap(commentBitmap);
        comment_iv_container.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for layout changes each time the activity resumes, so keyboard detection runs
        // while it is visible.
        rootLayout.addOnLayoutChangeListener(this);
    }

    /**
     * 键盘正在弹出或隐藏时，通过这个回调持续暴露键盘位置高度
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
        //现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            details_comments_bottom_view.setVisibility(View.VISIBLE);

            //soft keyboard pop out.

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            details_comments_bottom_view.setVisibility(View.GONE);

            // soft keyboard dismiss.
            mDetailsCommentsDown.setLayoutParams(mDetailsCommentsDown.getLayoutParams());
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            // Camera permission granted: next it checks storage and either requests it (code 16)
            // or takes the photo. A denial does nothing.
            case 14: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(CommentDetailsActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},16);
                    }
                    else{
                        photoPath = PhotoUtils.takePhoto(this);
                    }
                }
                return;
            }
            // Storage permission granted after the camera step: takes the photo and keeps its path
            // for onActivityResult.
            case 16: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    photoPath = PhotoUtils.takePhoto(this);
                }
                return;
            }
            // Opens the gallery picker without looking at grantResults.
            case 15:{
                PhotoUtils.choosePhoto(this);
                return;
            }
            default:
                // Request codes not used by this activity go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
