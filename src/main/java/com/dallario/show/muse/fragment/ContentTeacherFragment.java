/*
 * Shows one teacher on a pager page and handles the taps it offers. newInstance packs the teacher
 * and its position into the arguments, onCreate reads them back, and onCreateView binds the layout
 * and wires three click targets: the favourite mark, the centre area and the gift area.
 * toggleFavourite flips the mark at once, sends a PUT or DELETE through OkHttpUtils, puts the mark
 * back on failure and posts the server's favourite list on the EventBus. The optional listener set
 * with setOnFrgFavorLitener hears each flip.
 */
package com.dallario.show.muse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.TeacherActivity;
import com.dallario.show.muse.activity.WebviewActivity;
import com.dallario.show.muse.bean.IsFavorBean;
import com.dallario.show.muse.bean.MyFavorTeacher;
import com.dallario.show.muse.bean.TeacherBean;
import com.dallario.show.muse.conf.Constants;
import com.dallario.show.muse.network.JsonCallback;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.dallario.show.muse.utils.StrKit;
import com.lzy.okhttputils.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One teacher as a pager page: avatar, name, introduction, first badge, gift link and the
 * favourite mark. Tapping the mark adds or removes the favourite on the server and tells the
 * listener the new state; tapping the rest opens the teacher page.
 */
public class ContentTeacherFragment extends Fragment {

    private TeacherBean.TeachersBean teacher;
    private int position;
    private onFrgFavorLitener favorLitener;

    /**
     * The teacher and position go into the arguments rather than into fields, so they survive the
     * system recreating the fragment. The teacher travels as a Serializable.
     */
    public static Fragment newInstance(TeacherBean.TeachersBean teacher, int position) {
        ContentTeacherFragment fragment = new ContentTeacherFragment();
        Bundle args = new Bundle();
        args.putSerializable("teacher", teacher);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnFrgFavorLitener(onFrgFavorLitener favorLitener) {
        this.favorLitener = favorLitener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back what newInstance stored. A fragment created without newInstance has no
        // arguments to read here.
        teacher = (TeacherBean.TeachersBean) getArguments().getSerializable("teacher");
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_teacher_recyclerview_item, container, false);
        ((TextView) view.findViewById(R.id.teacher_name)).setText(teacher.getName());
        ((TextView) view.findViewById(R.id.teacher_info)).setText(teacher.getIntroduction());
        Glide.with(this).load(teacher.getAvatar()).into((ImageView) view.findViewById(R.id.item_avtor));

        ImageView badge = (ImageView) view.findViewById(R.id.content_teacher_badge);
        // Only the first badge is shown. With no badges the view is GONE, so it takes no space in
        // the layout.
        if (!teacher.getBadges().isEmpty()) {
            badge.setVisibility(View.VISIBLE);
            Glide.with(this).load(teacher.getBadges().get(0).getImg()).into(badge);
        } else {
            badge.setVisibility(View.GONE);
        }

        final ImageView favorView = (ImageView) view.findViewById(R.id.content_teacher_favor);
        // The starting mark follows the teacher's flag; after that, toggleFavourite keeps the two
        // in step.
        favorView.setImageResource(teacher.isIsFavourite() ? R.drawable.teacher_isfavor : R.drawable.teacher_unfavor);
        favorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite(favorView);
            }
        });

        // One listener opens the teacher page. The centre area uses it, and so does the gift area
        // when there is no gift link. The teacher id goes as a string, together with the position.
        View.OnClickListener openTeacher = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TeacherActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("teacherId", String.valueOf(teacher.getId()));
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        view.findViewById(R.id.center_item).setOnClickListener(openTeacher);
        View giftArea = view.findViewById(R.id.right_rela);
        ImageView gift = (ImageView) view.findViewById(R.id.item_gift);
        // A blank or missing gift link hides the gift icon and makes its area open the teacher
        // page instead of the web view.
        if (StrKit.notBlank(teacher.getGiftDetailsLink())) {
            gift.setVisibility(View.VISIBLE);
            giftArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", teacher.getGiftDetailsLink());
                    bundle.putString("title", getString(R.string.gitfs));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            gift.setVisibility(View.GONE);
            giftArea.setOnClickListener(openTeacher);
        }
        return view;
    }

    /**
     * DELETE when the teacher is a favourite, PUT otherwise. The mark and the flag flip at once and
     * flip back if the request fails; the answer, the updated favourites, is posted as an IsFavorBean.
     */
    private void toggleFavourite(final ImageView favorView) {
        // isFavor is the state being switched to. For a teacher not yet a favourite it is true, so
        // the PUT branch below adds the favourite.
        final boolean isFavor = !teacher.isIsFavourite();
        String url = PreferenceUtils.getString2(getActivity(), Constants.appUrlKey) + "/v2/teachers/" + teacher.getId() + "/favourites";
        JsonCallback<MyFavorTeacher> callback = new JsonCallback<MyFavorTeacher>(MyFavorTeacher.class) {
            @Override
            public void onSuccess(MyFavorTeacher myFavorTeacher, Call call, Response response) {
                // Only the successful answer, the server's updated favourites, is posted; no event
                // is posted on failure.
                EventBus.getDefault().post(new IsFavorBean(myFavorTeacher));
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Failure restores the previous flag and mark. The listener is not told of this
                // reversal, so it keeps the flipped state it was given.
                teacher.setIsFavourite(!isFavor);
                favorView.setImageResource(isFavor ? R.drawable.teacher_unfavor : R.drawable.teacher_isfavor);
            }
        };
        if (isFavor) {
            OkHttpUtils.put(url).execute(callback);
        } else {
            OkHttpUtils.delete(url).execute(callback);
        }
        // The flag and mark change right after the request is queued, before any answer, so the
        // tap shows at once; onError undoes both.
        teacher.setIsFavourite(isFavor);
        favorView.setImageResource(isFavor ? R.drawable.teacher_isfavor : R.drawable.teacher_unfavor);
        // The listener is optional; without setOnFrgFavorLitener only the mark and the server
        // change.
        if (favorLitener != null) {
            favorLitener.onFrgFavorChanged(isFavor);
        }
    }

    /**
     * Implemented by the page holder that wants to hear each favourite flip of this fragment.
     */
    public interface onFrgFavorLitener {
        void onFrgFavorChanged(boolean isfavor);
    }
}
