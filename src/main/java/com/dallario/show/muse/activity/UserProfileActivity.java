/*
 * Loads the user's profile from the server, shows it as editable rows in a RecyclerView, and posts
 * the edited values back, along with a new avatar if one was picked. Each row's current value
 * lives in `values`, and `labels` holds its title at the same index; the adapter reads both lists.
 * The row dialogs, the gender radio group and the photo result all write into `values` before the
 * save button sends it. A successful save stores the new name and picture in preferences and
 * finishes the activity.
 */
package com.dallario.show.muse.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.apkfuns.logutils.LogUtils;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.base.BaseAppCompatActivity;
import com.dallario.show.muse.adapter.UserProfileRecyclerViewAdapter;
import com.dallario.show.muse.bean.UsersettingSuccessBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.utils.ImageUtils;
import com.dallario.show.muse.utils.PhotoUtils;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Edit profile: avatar, name, gender and the other profile rows. A successful save posts
 * UsersettingSuccessBean so the menu and the user page show the new name and picture.
 */
public class UserProfileActivity extends BaseAppCompatActivity {

    @BindView(R.id.usersetting_iv_back)
    TextView mUsersettingIvBack;
    @BindView(R.id.usersetting_recyclerview)
    RecyclerView mUsersettingRecyclerview;
    @BindView(R.id.loading_progress)
    ProgressBar loadingProgress;
    @BindView(R.id.layout_root)
    RelativeLayout layoutRoot;

    /**
     * Released in onDestroy, which sets the bound view fields back to null; the network callbacks
     * test `loadingProgress` for null to notice this.
     */
    private Unbinder unbinder;
    private UserProfileRecyclerViewAdapter adapter;
    // Rows: 0 avatar url, 1 name, 2 gender, 3 date of birth, 4 country, 5 marital status, 6 education.
    private ArrayList<String> values = new ArrayList<>();
    /**
     * Row titles, kept index-aligned with `values`; both are filled only in showProfile.
     */
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * Country code to display name, as sent by the server; the adapter also receives it.
     */
    private Map<String, String> countries;
    /**
     * Where the camera is told to write its picture; onActivityResult reads it back for request
     * code 1.
     */
    private String photoPath;
    /**
     * Stays null until a photo is picked, so a save without one sends no file part.
     */
    private File avatarFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        unbinder = ButterKnife.bind(this);
        mUsersettingIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadProfile();
    }

    /**
     * Issues a GET against the base URL kept in preferences; the rows are built only once the
     * answer arrives.
     */
    private void loadProfile() {
        loadingProgress.setVisibility(View.VISIBLE);
        OkHttpUtils.get(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/user/profile")
                .execute(new JsonCallback<ProfileBean>(ProfileBean.class) {
                    @Override
                    public void onSuccess(ProfileBean data, Call call, Response response) {
                        // The answer can arrive after onDestroy has unbound the views; then
                        // nothing is shown.
                        if (loadingProgress == null) {
                            return;
                        }
                        loadingProgress.setVisibility(View.GONE);
                        showProfile(data);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (loadingProgress != null) {
                            loadingProgress.setVisibility(View.GONE);
                        }
                        LogUtils.c(e);
                        showMessage(getString(R.string.PROFILE_LOADING_FAIL));
                    }
                });
    }

    /**
     * The add order fixes each row's index: avatar 0, name 1, gender 2, birth date 3, country 4,
     * marital status 5, education 6. saveProfile and the click handler both depend on these
     * indexes.
     */
    private void showProfile(ProfileBean data) {
        values.add(data.getAvatar());
        values.add(data.getName());
        values.add(data.getGender());
        values.add(data.getDateOfBirth());
        values.add(data.getCountry());
        values.add(data.getMaritalStatus());
        values.add(data.getEducation());
        labels.add(getString(R.string.usersetting_avatar));
        labels.add(getString(R.string.PROFILE_DETAILS_USERNAME));
        labels.add(getString(R.string.PROFILE_DETAILS_GENDER));
        labels.add(getString(R.string.PROFILE_DETAILS_DATE_OF_BIRTH));
        labels.add(getString(R.string.PROFILE_DETAILS_COUNTRY));
        labels.add(getString(R.string.PROFILE_DETAILS_MARITAL_STATUS));
        labels.add(getString(R.string.PROFILE_DETAILS_EDUCATION));
        countries = data.getCountries();

        adapter = new UserProfileRecyclerViewAdapter(this, values, labels, countries);
        adapter.setOnItemClickListener(new UserProfileRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, int method) {
                // The adapter passes `method` 0 for the avatar row and 2 for the save button; any
                // other tap is routed by row position.
                if (method == 0) {
                    showAvatarDialog();
                } else if (method == 2) {
                    saveProfile();
                } else if (position == 4) {
                    // Map keys become the stored codes and map values the names shown, paired by
                    // index.
                    String[] codes = countries.keySet().toArray(new String[0]);
                    showChoiceDialog(position, codes, countries.values().toArray(new String[0]));
                } else if (position == 5) {
                    showChoiceDialog(position, getResources().getStringArray(R.array.marital_status_values),
                            getResources().getStringArray(R.array.marital_status_entries));
                } else if (position == 6) {
                    showChoiceDialog(position, getResources().getStringArray(R.array.education_values),
                            getResources().getStringArray(R.array.education_entries));
                } else {
                    // Rows with no fixed choices (name, birth date) get free text.
                    showEditDialog(position);
                }
            }
        });
        adapter.setOnItemCheckChangeListener(new UserProfileRecyclerViewAdapter.OnItemCheckChangeLitener() {
            @Override
            public void onCheckChanged(RadioGroup group, int checkId, int maleId, int femaleId) {
                // Gender is stored as a code: the male button gives "1", the female button "2",
                // and anything else, such as a cleared group, gives "0".
                values.set(2, checkId == maleId ? "1" : checkId == femaleId ? "2" : "0");
            }
        });
        mUsersettingRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mUsersettingRecyclerview.setAdapter(adapter);
    }

    /**
     * The field starts with the current value; OK stores the trimmed text and redraws only that
     * row, while Cancel changes nothing.
     */
    private void showEditDialog(final int position) {
        final EditText editText = new EditText(this);
        editText.setText(values.get(position));
        new AlertDialog.Builder(this)
                .setTitle(labels.get(position))
                .setView(editText)
                .setNegativeButton(R.string.COMMON_CANCEL, null)
                .setPositiveButton(R.string.COMMON_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        values.set(position, editText.getText().toString().trim());
                        adapter.notifyItemChanged(position);
                    }
                })
                .show();
    }

    /**
     * `codes` and `entries` are parallel arrays: the user sees `entries[which]`, but
     * `codes[which]` is what goes into `values` and on to the server.
     */
    private void showChoiceDialog(final int position, final String[] codes, String[] entries) {
        new AlertDialog.Builder(this)
                .setTitle(labels.get(position))
                .setItems(entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        values.set(position, codes[which]);
                        adapter.notifyItemChanged(position);
                    }
                })
                .show();
    }

    // Item 0 opens the camera, item 1 the gallery.
    private void showAvatarDialog() {
        String[] items = {getString(R.string.usersetting_take_photo), getString(R.string.usersetting_choose_photo)};
        new AlertDialog.Builder(this)
                .setTitle(labels.get(0))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Before Android 6 the permission is granted at install time, so the
                            // camera opens at once. Otherwise a missing grant asks first, and
                            // onRequestPermissionsResult opens the camera once it is granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(UserProfileActivity.this, new String[]{Manifest.permission.CAMERA}, 14);
                            } else {
                                photoPath = PhotoUtils.takePhoto(UserProfileActivity.this);
                            }
                        } else {
                            PhotoUtils.choosePhoto(UserProfileActivity.this);
                        }
                    }
                })
                .show();
    }

    /**
     * Sends every text row by its index in `values`. The avatar row (index 0) is never sent as
     * text; only a freshly picked file replaces the picture.
     */
    private void saveProfile() {
        loadingProgress.setVisibility(View.VISIBLE);
        PostRequest request = OkHttpUtils.post(PreferenceUtils.getString(context, Constants.KEY_BASE_URL) + "/v2/user/profile")
                .params("name", values.get(1))
                .params("gender", values.get(2))
                .params("dateOfBirth", values.get(3))
                .params("country", values.get(4))
                .params("maritalStatus", values.get(5))
                .params("education", values.get(6));
        // The picked picture goes along as a multipart file part.
        if (avatarFile != null) {
            request.params("file", avatarFile);
        }
        request.execute(new JsonCallback<ProfileBean>(ProfileBean.class) {
            @Override
            public void onSuccess(ProfileBean data, Call call, Response response) {
                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.GONE);
                }
                // These keys hold the cached name and picture that other screens read; the
                // server's answer is stored, not the local edits.
                PreferenceUtils.putString(context, "username", data.getName());
                PreferenceUtils.putString(context, "userpic", data.getAvatar());
                EventBus.getDefault().post(new UsersettingSuccessBean(data.getName(), data.getAvatar()));
                showMessage(getString(R.string.PROFILE_DETAILS_UPDATE_SUCCESS));
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.GONE);
                }
                // A 400 carries the server's {"code", "message"} body as the exception message.
                String message = getString(R.string.COMMON_UNKNOWN_ERROR);
                // Any message that is not a JSON object, or is null, throws here, so the generic
                // text stays. For example, a plain "timeout" shows COMMON_UNKNOWN_ERROR.
                try {
                    message = new JSONObject(e.getMessage()).optString("message", message);
                } catch (Exception ex) {
                    LogUtils.c(e);
                }
                showMessage(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path;
        // Request 0 carries the picked image in the returned intent, so a cancelled pick (null
        // data) stops here. Request 1 does not return the picture in the intent; it is read from
        // the path saved in `photoPath`, and only a RESULT_OK counts.
        switch (requestCode) {
            case 0:
                if (data == null)
                    return;
                path = PhotoUtils.getPhotoPath(context, data);
                break;
            case 1:
                if (resultCode != RESULT_OK)
                    return;
                path = photoPath;
                break;
            default:
                return;
        }
        if (path == null) {
            return;
        }
        // The file waits until saveProfile attaches it; the preview shown now is scaled down to
        // about 400×400 so that a full-size camera picture is not decoded.
        avatarFile = new File(path);
        adapter.setAvatarBitmap(ImageUtils.decodeSampledBitmap(path, 400, 400));
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 14 is the code used when asking for the camera in showAvatarDialog. A refusal, an empty
        // result or any other code goes to the superclass.
        if (requestCode == 14 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoPath = PhotoUtils.takePhoto(this);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Answer of GET and POST /v2/user/profile.
     */
    public static class ProfileBean {
        private String avatar;
        private String name;
        private String gender;
        private String dateOfBirth;
        private String country;
        private String maritalStatus;
        private String education;
        /**
         * Country code to display name, used to fill the country choice dialog.
         */
        private Map<String, String> countries;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public String getDateOfBirth() {
            return dateOfBirth;
        }

        public String getCountry() {
            return country;
        }

        public String getMaritalStatus() {
            return maritalStatus;
        }

        public String getEducation() {
            return education;
        }

        public Map<String, String> getCountries() {
            return countries;
        }
    }
}
