/*
 * Lets the user pick an image from a camera app or a gallery chooser, crop it at a fixed aspect
 * ratio, and save it as a PNG under the app's files directory, handing the path back as a result
 * extra. onCreate turns the incoming request code into a mode (1 profile, 2 cover). That mode sets
 * the decode target size, the crop ratio (1:1 or 8:5) and the size limits for the saved image.
 * askChooseImageSource prepares a FileProvider output file for camera apps and starts the chooser
 * with request code 8474. onActivityResult then passes either that file or the returned content
 * Uri to setupCropImageView, and the crop button saves the result and finishes.
 */
package com.dallario.show.muse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.beyondz.android.library.BZFile;
import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.header.HeaderFragment;
import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CropperActivity extends Activity
  implements HeaderFragment.OnButtonClickListener, View.OnClickListener
{
  public static final String DEBUG_TAG = CropperActivity.class.getSimpleName();
  public static final String INTENT_IMAGE_URI = "imageUri";
  public static final String INTENT_CROPPED_IMAGE = "croppedImage";
  public static final String INTENT_REQUEST_CODE = "requestCode";
  /**
   * Values stored in mMode: onCreate sets 2 for request code 5739 and 1 for 1982, and any other
   * code leaves mMode at 0.
   */
  public static final int MODE_CROP_PROFILE = 1;
  public static final int MODE_CROP_COVER = 2;
  /**
   * The profile and cover limits here are the same numbers saveCroppedImage applies as literals.
   */
  public static final int PROFILE_IMAGE_FILE_MAX_WIDTH = 200;
  public static final int PROFILE_IMAGE_FILE_MAX_HEIGHT = 200;
  public static final int COVER_IMAGE_FILE_MAX_WIDTH = 1080;
  public static final int COVER_IMAGE_FILE_MAX_HEIGHT = 675;
  private HeaderFragment mHeaderFragment;
  private CropImageView mCropImageView;
  private Button mCropButton;
  private Button mRotateButton;
  /**
   * Content Uri of the file prepared for camera output, read back in onActivityResult when the
   * result is judged to come from a camera app.
   */
  private Uri mImageFileUri;
  private int mMode;
  /**
   * Set by saveCroppedImage to the crop, replaced by a scaled copy when the crop exceeds the
   * mode's limits.
   */
  private Bitmap mCroppedBitmap;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cropper);
    Intent intent = getIntent();
    // Callers must put extras on the intent; getInt gives 0 for a missing requestCode, which
    // leaves mMode at 0.
    int requestCode = intent.getExtras().getInt("requestCode");
    if (requestCode == 5739)
      this.mMode = 2;
    else if (requestCode == 1982)
      this.mMode = 1;
    this.mHeaderFragment = ((HeaderFragment)getFragmentManager().findFragmentById(R.id.cropper_header));
    this.mCropImageView = ((CropImageView)findViewById(R.id.CropImageView));
    this.mCropButton = ((Button)findViewById(R.id.button_crop));
    this.mRotateButton = ((Button)findViewById(R.id.button_rotate));
    this.mCropButton.setText(getResources().getString(R.string.CROPPER_CROP_BUTTON));
    this.mRotateButton.setText(getResources().getString(R.string.CROPPER_ROTATE_BUTTON));
    // Tag 1 is the one onHeaderButtonClick treats as back.
    this.mHeaderFragment.setLeftButton(1);
    this.mHeaderFragment.setHeaderTitle(getResources().getString(R.string.CROPPER_TITLE));
    // Only fixes the ratio; the actual 1:1 or 8:5 ratio is applied by the delayed task in
    // setupCropImageView.
    this.mCropImageView.setFixedAspectRatio(true);
    this.mCropButton.setOnClickListener(this);
    this.mRotateButton.setOnClickListener(this);
    // The chooser is launched at once, so the crop view stays empty until onActivityResult
    // delivers an image.
    askChooseImageSource();
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onResume()
  {
    super.onResume();
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onStop()
  {
    super.onStop();
  }

  public void onDestroy()
  {
    super.onDestroy();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.v(DEBUG_TAG, requestCode + " get picture " + resultCode + " " + data + " ");
    // -1 is Activity.RESULT_OK; any other result, such as a cancelled chooser, leaves the cropper
    // through onBackPressed.
    if (resultCode != -1)
    {
      onBackPressed();
      return;
    }
    // 8474 is the request code askChooseImageSource starts the chooser with.
    if (requestCode == 8474)
    {
      // A camera app may return no data, in which case the prepared output file holds the picture
      boolean isCamera;
      if (data == null)
      {
        isCamera = true;
        Log.v(DEBUG_TAG, "@1");
      }
      else
      {
        String action = data.getAction();
        Log.v(DEBUG_TAG, "data.getAction(): " + action);
        // A result with no action is taken as a gallery pick, so the image Uri is read from
        // data.getData().
        if (action == null)
        {
          isCamera = false;
          Log.v(DEBUG_TAG, "@1");
        }
        else
        {
          // A result carrying the IMAGE_CAPTURE action still uses the prepared output file, not
          // data.getData().
          isCamera = action.equals("android.media.action.IMAGE_CAPTURE");
          Log.v(DEBUG_TAG, "==MediaStore.ACTION_IMAGE_CAPTURE: android.media.action.IMAGE_CAPTURE");
        }
      }
      Log.v(DEBUG_TAG, "isCamera: " + isCamera);
      Uri selectedImageUri;
      if (isCamera)
        selectedImageUri = this.mImageFileUri;
      else if (data == null)
        selectedImageUri = null;
      else
        selectedImageUri = data.getData();
      setupCropImageView(selectedImageUri);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    super.onBackPressed();
    // Plays the slide-out animation after the activity starts finishing.
    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled;
    // 82 is KeyEvent.KEYCODE_MENU; that key is consumed and only re-lays-out the crop view.
    if (keyCode == 82)
    {
      this.mCropImageView.requestLayout();
      handled = true;
    }
    else
    {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  /**
   * Decodes the image in two passes, first reading only its bounds to pick a power-of-two sample
   * size, then decoding the downsampled bitmap into the crop view.
   */
  private void setupCropImageView(Uri imageUri)
  {
    Bitmap bitmap = null;
    int reqWidth = 0;
    int reqHeight = 0;
    // Mode 1 decodes toward 400 by 400, twice the saved 200 limit; mode 2 toward the cover size;
    // mode 0 leaves both targets at 0.
    switch (this.mMode)
    {
    case 1:
      reqWidth = 400;
      reqHeight = 400;
      break;
    case 2:
      reqWidth = 1080;
      reqHeight = 675;
      break;
    default:
      break;
    }
    try
    {
      Log.v(DEBUG_TAG, "imgUrl: " + imageUri);
      AssetFileDescriptor fileDescriptor = getContentResolver().openAssetFileDescriptor(imageUri, "r");
      BitmapFactory.Options options = new BitmapFactory.Options();
      // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
      // allocates no pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
      int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
      options.inJustDecodeBounds = false;
      options.inSampleSize = inSampleSize;
      bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
      fileDescriptor.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    if (bitmap != null)
      this.mCropImageView.setImageBitmap(bitmap);
    // After 100 ms the task re-lays-out the view and sets the ratio: 1:1 for profile, 8:5 for
    // cover, since 1080 by 675 reduces to 8:5.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        CropperActivity.this.mCropImageView.requestLayout();
        if (CropperActivity.this.mMode == 1)
          CropperActivity.this.mCropImageView.setAspectRatio(1, 1);
        if (CropperActivity.this.mMode == 2)
          CropperActivity.this.mCropImageView.setAspectRatio(8, 5);
      }
    }
    , 100L);
  }

  /**
   * Camera intents are built only when an output file Uri exists; otherwise the chooser offers
   * just the gallery intent.
   */
  private void askChooseImageSource()
  {
    File imageFile = null;
    try
    {
      imageFile = createFile();
    }
    catch (IOException e)
    {
      // A failed file creation leaves mImageFileUri null, which drops every camera option below.
      Log.w(DEBUG_TAG, "could not create image file", e);
    }
    // The authority must match a FileProvider declared as the package name plus ".fileprovider".
    this.mImageFileUri = imageFile == null ? null : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
    Log.v(DEBUG_TAG, "mImageFileUri: " + this.mImageFileUri);
    List<Intent> cameraIntents = new ArrayList<Intent>();
    Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
    List<ResolveInfo> cameraActivities = getPackageManager().queryIntentActivities(captureIntent, 0);
    if (this.mImageFileUri != null)
    for (ResolveInfo resolveInfo : cameraActivities)
    {
      String packageName = resolveInfo.activityInfo.packageName;
      Intent cameraIntent = new Intent(captureIntent);
      // Each camera activity gets its own explicit intent, so it shows as a separate chooser
      // entry.
      ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
      cameraIntent.setComponent(componentName);
      cameraIntent.setPackage(packageName);
      // "output" is the MediaStore.EXTRA_OUTPUT key; the write grant lets the camera app write
      // into the prepared file.
      cameraIntent.putExtra("output", this.mImageFileUri);
      cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      cameraIntents.add(cameraIntent);
    }
    Intent galleryIntent = new Intent();
    galleryIntent.setType("image/*");
    galleryIntent.setAction("android.intent.action.GET_CONTENT");
    Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.CROPPER_CHOOSE_IMAGE_SOURCE));
    // INITIAL_INTENTS adds the camera intents as extra entries beside the GET_CONTENT gallery
    // choice.
    chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[])cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
    startActivityForResult(chooserIntent, 8474);
  }

  private File createFile()
    throws IOException
  {
    // createTempFile uses this string as a prefix and inserts a random part, giving names like
    // image_<seconds>.png<random>.jpg.
    String filename = "image_" + String.valueOf(System.currentTimeMillis() / 1000L) + ".png";
    File imageDirectory = Environment.getExternalStoragePublicDirectory("Pictures");
    Log.v(DEBUG_TAG, "imageDirectory: " + imageDirectory.getAbsolutePath());
    File image = File.createTempFile(filename, ".jpg", imageDirectory);
    return image;
  }

  /**
   * Only tag 1 (back) is acted on; other tags are ignored.
   */
  public void onHeaderButtonClick(int tag)
  {
    switch (tag)
    {
    case 1:
      onBackPressed();
      break;
    default:
      break;
    }
  }

  public void onClick(View view)
  {
    if (view == this.mCropButton)
    {
      Uri uri = saveCroppedImage();
      Intent returnIntent = new Intent();
      // If saving fails, no result is set, so the caller receives the default RESULT_CANCELED with
      // no extra.
      if (uri != null)
      {
        // The extra holds a plain absolute file path, since Uri.parse of a path yields a Uri with
        // no scheme.
        returnIntent.putExtra("croppedImage", uri.toString());
        setResult(-1, returnIntent);
      }
      finish();
    }
    else if (view == this.mRotateButton)
    {
      // Each tap turns the image another 90 degrees.
      this.mCropImageView.rotateImage(90);
    }
  }

  /**
   * Scales the crop down to fit the mode's limits, writes it as PNG under files/tmp, and returns
   * the path, or null when the write fails.
   */
  private Uri saveCroppedImage()
  {
    this.mCroppedBitmap = this.mCropImageView.getCroppedImage();
    int currentWidth = this.mCroppedBitmap.getWidth();
    int currentHeight = this.mCroppedBitmap.getHeight();
    int maxWidth;
    if (this.mMode == 2)
      maxWidth = 1080;
    else
      maxWidth = 200;
    int maxHeight;
    if (this.mMode == 2)
      maxHeight = 675;
    else
      maxHeight = 200;
    if ((currentWidth > maxWidth) || (currentHeight > maxHeight))
    {
      // Scale down by the larger ratio so both sides fit within the limits
      float ratio = (float)currentWidth / maxWidth;
      float heightRatio = (float)currentHeight / maxHeight;
      if (ratio <= heightRatio)
        ratio = heightRatio;
      // Cover mode example: 1600 by 1000 gives ratios 1.48 and 1.48, so 1080 by 675; profile mode
      // 500 by 400 gives 2.5 and 2.0, so 200 by 160.
      float finalWidth = currentWidth / ratio;
      float finalHeight = currentHeight / ratio;
      // The float sizes are truncated to int, and filter false scales without bilinear filtering.
      Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.mCroppedBitmap, (int)finalWidth, (int)finalHeight, false);
      this.mCroppedBitmap = scaledBitmap;
    }
    String filename = "image_" + String.valueOf(System.currentTimeMillis() / 1000L) + ".png";
    String filePath = BZUtils.stringByAppendingPathComponent(getFilesDir().getAbsolutePath(), "tmp/" + filename);
    byte[] imageBytes = getByteArrayFromBitmap(this.mCroppedBitmap);
    // A false return from BZFile.saveFileToPath becomes null, which onClick treats as no result.
    if (!BZFile.saveFileToPath(this, imageBytes, filePath))
      return null;
    return Uri.parse(filePath);
  }

  private byte[] getByteArrayFromBitmap(Bitmap bitmap)
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    byte[] byteArray = stream.toByteArray();
    return byteArray;
  }

  /**
   * Example: a 4000 by 3000 image with target 1080 by 675 halves to 2000 by 1500, doubles the
   * sample size to 2, stops because 1000 is not above 1080, and returns 2; an image already within
   * both targets returns 1.
   */
  private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
  {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;
    if ((height > reqHeight) || (width > reqWidth))
    {
      int halfHeight = height / 2;
      int halfWidth = width / 2;
      // Largest power of two that keeps both sides above the requested size
      while ((halfHeight / inSampleSize > reqHeight) && (halfWidth / inSampleSize > reqWidth))
        inSampleSize *= 2;
    }
    return inSampleSize;
  }
}
