/*
 * Shares a lesson or a badge through the Weibo SDK share API instead of a web login. onCreate
 * reads the subject from the intent, creates the API handle, registers a download listener when
 * the Weibo app is missing, and registers the app; onStart then builds a WeiboMultiMessage and
 * sends it once. The Weibo client replies with an intent, handled in onNewIntent or, after
 * recreation, in onCreate, and handleWeiboResponse passes it to onResponse, which shows a toast
 * and closes the activity. mShareSent keeps a recreated activity from sending the share again.
 */
package com.dallario.show.muse.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dallario.show.muse.R;
import com.dallario.show.muse.badge.Badge;
import com.dallario.show.muse.badge.BadgeManager;
import com.dallario.show.muse.lesson.LessonCellData;
import com.dallario.show.muse.main.AppManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response, IWeiboDownloadListener
{
    private static final String DEBUG_TAG = "WeiboShareActivity";
    public static final String THUMB_IMAGE = "thumb_share_image";
    
    private IWeiboShareAPI mWeiboShareAPI = null;//微博API接口，用于第三方发送消息
    private Bitmap mThumbImage;
    private LessonCellData mLessonCellData;
    private Badge mBadge;
    /**
     * False only on a fresh launch; onStart sets it before sending, so each new activity sends at
     * most once.
     */
    private boolean mShareSent = false;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Log.d(DEBUG_TAG, "onCreate");
        
        this.setContentView(R.layout.activity_share_weibo);
        
        //初始化微博分享所需参数
        mLessonCellData = (LessonCellData) getIntent().getParcelableExtra("intentCellData");
        // As in TwitterShareActivity, a lesson extra wins and the badge is read only when no
        // lesson was passed.
        if (mLessonCellData == null)
        mBadge = (Badge) getIntent().getParcelableExtra(TwitterShareActivity.BADGE_SHARE);
        
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        if (!mWeiboShareAPI.isWeiboAppInstalled()) { 
        	// If the user cancels the Weibo app download prompt, the activity finishes.
        	mWeiboShareAPI.registerWeiboDownloadListener( 
        			new IWeiboDownloadListener() {  
        				@Override 
        				public void onCancel() { 
        					WeiboShareActivity.this.finish(); 
        				}  
        			});  
        } 
        
        // Any saved state means the share went out before the activity was recreated, so onStart
        // must not send it again.
        mShareSent = savedInstanceState != null;
        if (savedInstanceState != null) { 
        	mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this); // 当 Activity 被重新初始化时，接收微博客户端返回的数据
        }  
        
        // 将应用注册到微博客户端
        mWeiboShareAPI.registerApp();
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    { 
        super.onNewIntent(intent); 
        // The Weibo client returns to a running activity with a new intent; handing it to
        // handleWeiboResponse is what calls onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this); 
    }
    

    /**
     * sendMultiMessage runs only on the first onStart.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
        
        //直接跳转微博分享对话框
        if (!mShareSent) {
            mShareSent = true;
            sendMultiMessage();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }
    
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }

    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // The cases log OK, CANCEL and FAILED; any other code shows no toast but still reaches
        // onBackPressed.
        switch (baseResp.errCode)
        {
        case 0:
            Toast.makeText(getApplicationContext(), "Tweet Sucessfully Posted.", Toast.LENGTH_SHORT).show();
            Log.v(DEBUG_TAG, "OK");
            break;
        case 1:
            Toast.makeText(getApplicationContext(), "Share failed.", Toast.LENGTH_SHORT).show();
            Log.v(DEBUG_TAG, "CANCEL");
            break;
        case 2:
            Log.v(DEBUG_TAG, "FAILED"+baseResp.errMsg+baseResp.toString());
            Toast.makeText(getApplicationContext(), "Share failed.", Toast.LENGTH_SHORT).show();
            break;
        }
        // Runs for every response code, so the activity always closes after a reply.
        onBackPressed();
    }

	@Override
	public void onCancel() {
		// Download-listener callback implemented on the activity itself; it also finishes the
		// activity.
		this.finish();
	}
	
	/**
     * 创建并发送单条消息，即课程分享或勋章分享。
     */
    private void sendMultiMessage() 
    { 
    	// 初始化微博的分享消息
    	WeiboMultiMessage multmess = new WeiboMultiMessage();  
    	
    	TextObject textobj = new TextObject();
    	ImageObject imgobj = new ImageObject();

		if (mLessonCellData != null)
		{
			// 课程内容设置
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// A sample size of 2 halves width and height, so a 640x360 thumbnail decodes to
			// 320x180, a quarter of the pixels.
			options.inSampleSize=2;
			String thumbImagePath = AppManager.getInstance(getApplicationContext()).getLessonVideoThumbCachePath(mLessonCellData.getLesson().getLessonId());
			Log.i(DEBUG_TAG, "thumbImagePath##"+"   \n"+thumbImagePath);
			Bitmap thumbImage = BitmapFactory.decodeFile(thumbImagePath, options);
    		imgobj.setImageObject(thumbImage);
    		
    	    VideoObject videoobj = new VideoObject();
    	    // Each media object gets a freshly generated GUID as its identifier.
    	    videoobj.identify = Utility.generateGUID();
    	    videoobj.title = AppManager.getInstance(this).getLocalizedString(mLessonCellData.getLesson().getTitle());
    	    videoobj.description = AppManager.getInstance(this).getLocalizedString(mLessonCellData.getLesson().getIntroduction());
    	    videoobj.setThumbImage(thumbImage);
    	    // The action, data and HD data URLs all point at the trailer file.
    	    videoobj.actionUrl = mLessonCellData.getLesson().getTrailerFile();
    	    videoobj.dataUrl = mLessonCellData.getLesson().getTrailerFile();
    	    videoobj.dataHdUrl = mLessonCellData.getLesson().getTrailerFile();
    	    videoobj.duration = 100;
    	    videoobj.defaultText = "ShowMuse";//回退文本
    	    
    	    // Lesson text is only the share sentence; the title and introduction travel in the
    	    // video object.
    	    textobj.text = this.getResources().getString(R.string.LESSON_SHARE_SENTENCE);
    	    
    	    multmess.textObject = textobj;
    		multmess.mediaObject = videoobj;
    		multmess.imageObject = imgobj;
		}
		else
		{
			// 设置勋章图标
			BitmapFactory.Options options=new BitmapFactory.Options();
			// The badge image is decoded with no sample size, so it keeps its full size.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			String thumbImagePath = BadgeManager.getInstance(getApplicationContext()).getBadgeImageCachePath(mBadge.getBadgeId(), true);
			Bitmap thumbImage = BitmapFactory.decodeFile(thumbImagePath, options);
    		imgobj.setImageObject(thumbImage);//thumbimage
    		//勋章分享使用网页对象
    		WebpageObject webpageobj = new WebpageObject();
    		webpageobj.identify = Utility.generateGUID();
    		// The title formats AWARD_SHARE_MESSAGE with the localized badge name.
    		webpageobj.title = String.format(this.getResources().getString(R.string.AWARD_SHARE_MESSAGE), AppManager.getInstance(this).getLocalizedString(mBadge.getName()));
    		webpageobj.description = AppManager.getInstance(this).getLocalizedString(mBadge.getDescription());
    		webpageobj.setThumbImage(thumbImage);
    		webpageobj.actionUrl = BadgeManager.getInstance(this).getBadgeShareUrl(mBadge);
    		webpageobj.defaultText = "ShowMuse";//回退文本
    		
    		// The badge message sets no text object, only the web page and image objects.
    		multmess.mediaObject = webpageobj;
    		multmess.imageObject = imgobj;
		}
		SendMultiMessageToWeiboRequest multRequest = new SendMultiMessageToWeiboRequest();
	    multRequest.multiMessage = multmess;
	    // The transaction ID is the current time in milliseconds, as a string.
	    multRequest.transaction = String.valueOf(System.currentTimeMillis());
	    // Hands the request to the Weibo client; the result comes back later through onResponse.
	    mWeiboShareAPI.sendRequest(multRequest);
    }
}
