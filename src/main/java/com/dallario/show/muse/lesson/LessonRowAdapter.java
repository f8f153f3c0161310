/*
 * Feeds lesson rows to a list, keeping all loaded lessons in mRawLessonList and the shown subset
 * in mDisplayLessonList. Each data change or search-text change runs filterLessons. filterLessons
 * copies the raw list and filters it in the background by the current search text. It then swaps
 * in the result on the UI thread, notifies the list and reports the count to the
 * LessonRowAdapterListener. getView draws items as LessonRow, or as BeATeacherRow for the
 * TOBETEACHER list type. prepareSearchBarView must run before the keyword methods, and the adapter
 * listener must be set before any filter finishes.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.beyondz.android.library.BZUtils;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.utils.SearchBar;

import java.util.ArrayList;
import java.util.List;

public class LessonRowAdapter extends BaseAdapter implements SearchBar.OnTextChangedListener {

    public static final String DEBUG_TAG = LessonRowAdapter.class.getSimpleName();

    /**
     * Position 0 reports the search-bar type and all other positions the lesson-row type.
     * getView's switch has only a default branch, so both types are drawn the same way.
     */
    private static final int TYPE_LESSON_ROW = 1;
    private static final int TYPE_SEARCH_BAR = 0;

    private Context mContext;

    private LessonRow.LessonRowListener mLessonRowListener;
    private LessonListFragment.Type mListType;
    /**
     * mRawLessonList holds everything loaded. mDisplayLessonList is replaced wholesale after each
     * filter, never edited in place.
     */
    private List<LessonCellData> mRawLessonList = new ArrayList<LessonCellData>();
    private List<LessonCellData> mDisplayLessonList = new ArrayList<LessonCellData>();

    private String mLastSearchString = "";
    /**
     * The text filterLessons reads. It is written directly by onTextChanged, and through the
     * keyword methods.
     */
    private String mCurrentSearchString = "";

    private SearchBar mSearchBar;

    private LessonRowAdapterListener mLessonRowAdapterListener;

    public interface LessonRowAdapterListener {

        public abstract void onLessonFilteringStart(String searchString);

        public abstract void onLessonFilteringFinished(String searchString, int resultCount);

    }

    public LessonListFragment.Type getListType() {
        return mListType;
    }

    public void setListType(LessonListFragment.Type type) {
        mListType = type;
    }

    public void setLessonRowListener(LessonRow.LessonRowListener listener) {
        mLessonRowListener = listener;
    }

    public void setLessonRowAdapterListener(
            LessonRowAdapterListener lessonRowAdapterListener) {
        mLessonRowAdapterListener = lessonRowAdapterListener;
    }

    public SearchBar getSearchBar() {
        return mSearchBar;
    }

    /**
     * The raw list is empty here, so filterLessons returns at once without touching mContext.
     */
    public LessonRowAdapter() {
        filterLessons();
    }

    public LessonRowAdapter(Context context) {
        // mContext is set only after this() returns. This works because the constructor's filter
        // run never reaches the code that uses it.
        this();

        mContext = context;
    }

    public void prepareSearchBarView(SearchBar searchBar) {
        mSearchBar = searchBar;
        mSearchBar.setTextChangedListener(this);
    }

    /**
     * Needs prepareSearchBarView first. Setting both strings to empty makes the next filter copy
     * the whole raw list.
     */
    public void resetSearchKeyword() {
        mSearchBar.getEditText().setText("");
        mLastSearchString = "";
        mCurrentSearchString = "";
        filterLessons();
    }

    public void setSearchKeyword(String keyword) {
        // Null or empty keywords are ignored. Otherwise the text is put in the search field, and a
        // refilter happens only if the keyword differs from the current text.
        if (!BZUtils.isNullOrEmptyString(keyword)) {
            mSearchBar.getEditText().setText(keyword);
            updateSearchKeywordRecord(keyword);
        }
    }

    /**
     * Replaces the raw data, while addRawCellDataList appends to it. Both refilter with the
     * current search text, so the list shown stays consistent with the search field.
     */
    public void updateRowCellDataList(List<LessonCellData> rowCellDataList) {
        if (mRawLessonList == null) {
            mRawLessonList = new ArrayList<LessonCellData>();
        }
        mRawLessonList.clear();
        mRawLessonList.addAll(rowCellDataList);
        notifyKeywordOrLessonDataSetChanged();
    }

    public void addRawCellDataList(List<LessonCellData> rowCellDataList) {
        if (mRawLessonList == null) {
            mRawLessonList = new ArrayList<LessonCellData>();
        }
        mRawLessonList.addAll(rowCellDataList);
        notifyKeywordOrLessonDataSetChanged();
    }

    @Override
    public int getCount() {
            return mDisplayLessonList.size();
    }

    @Override
    public LessonCellData getItem(int position) {
            return mDisplayLessonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        LessonCellData data = getItem(position);

        // The lesson id serves as the item id. A null item gives 0.
        return data != null ? data.getLesson().getLessonId() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_SEARCH_BAR : TYPE_LESSON_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        View toReturn = null;
        switch (type) {
        default:
            // TOBETEACHER lists use the compact BeATeacherRow; every other type uses the full
            // LessonRow.
            if (mListType != LessonListFragment.Type.TOBETEACHER) {
                LessonRow lessonRow = null;
                // A recycled view of the other row class is not reused, since the list type may
                // have changed since that view was made.
                if (convertView == null || convertView instanceof BeATeacherRow) {
                    lessonRow = new LessonRow(mContext);
                } else {
                    lessonRow = (LessonRow) convertView;
                }

                lessonRow.setListener(mLessonRowListener);

                LessonCellData lessonData = getItem(position);
                Lesson lesson = lessonData.getLesson();
                int lessonId = lesson.getLessonId();

                // Each row's icon wrapper, buy button and details button are tagged with the
                // lesson id, so a handler can tell which lesson a view belongs to.
                lessonRow.getIconWrapperView().setTag(lessonId);
                lessonRow.getBuyButton().setTag(lessonId);
                lessonRow.getDetailsButton().setTag(lessonId);

                // updateViews clears both images first, so these downloads replace blanks rather
                // than another lesson's pictures.
                lessonRow.updateViews(lessonData);

                lessonRow.loadVideoThumbImage(lessonData.getLesson().getLessonId());

                lessonRow.loadCelebrityImage(lessonData.getCelebrityId());

                // Must follow updateViews, which makes the buy button visible or invisible again.
                if (mListType == LessonListFragment.Type.PACKAGE) {
                    lessonRow.hideBuyButton();
                }

                toReturn = lessonRow;
            } else {
                LessonCellData lessonData = getItem(position);
                Lesson lesson = lessonData.getLesson();

                BeATeacherRow beATeacherRow = null;
                if (convertView == null || convertView instanceof LessonRow) {
                    beATeacherRow = new BeATeacherRow(mContext);
                } else {
                    beATeacherRow = (BeATeacherRow) convertView;
                }

                beATeacherRow.setTitle(AppManager.getInstance(mContext).getLocalizedString(lesson.getTitle()));
                beATeacherRow.setDuration(lesson.getFormattedTotalDuration(mContext));

                beATeacherRow.loadVideoThumbImage(lesson.getLessonId(), true);

                // A price of 0 or less counts as free, the same rule LessonRow.setLessonPrice
                // uses.
                if (lesson.getPrice() > 0) {
                    beATeacherRow.setIsNotFree();
                } else {
                    beATeacherRow.setIsFree();
                }

                if (lessonData.isPurchased()) {
                    beATeacherRow.showPurchasedMark();
                } else {
                    beATeacherRow.hidePurchasedMark();
                }

                toReturn = beATeacherRow;
            }

            break;
        }

        return toReturn;
    }

    private void updateSearchKeywordRecord(String newString) {
        // Both strings take the new keyword, and filtering reruns only on a change. For example,
        // setting "piano" twice in a row filters once.
        if (!newString.equals(mCurrentSearchString)) {
            mLastSearchString = new String(newString);
            mCurrentSearchString = new String(mLastSearchString);

            notifyKeywordOrLessonDataSetChanged();
        }
    }

    @Override
    public void onTextChanged(String newString) {
        mCurrentSearchString = newString;
        notifyKeywordOrLessonDataSetChanged();
    }

    private void notifyKeywordOrLessonDataSetChanged() {
        filterLessons();
    }

    /**
     * With no lessons the displayed list is emptied. Does nothing if the search string is null.
     * In both cases the listener is left as it is.
     */
    private void filterLessons() {
        if (mRawLessonList == null || mRawLessonList.size() == 0) {
            if (mDisplayLessonList.size() > 0) {
                mDisplayLessonList = new ArrayList<LessonCellData>();
                notifyDataSetChanged();
            }
            return;
        }
        if (mCurrentSearchString == null) {
            return;
        }

        // The raw list is copied here, on the calling thread, so later edits to mRawLessonList
        // don't reach this task. The search text, by contrast, is read only when doInBackground
        // runs.
        AsyncTask<Void, Void, Void> mFilterLessonAsyncTask = new AsyncTask<Void, Void, Void>() {

            String finalSearchString;
            List<LessonCellData> displayLessonList;
            final List<LessonCellData> rawLessonList = new ArrayList<LessonCellData>(mRawLessonList);

            @Override
            protected Void doInBackground(Void... params) {
                finalSearchString = mCurrentSearchString;
                if (BZUtils.isNullOrEmptyString(finalSearchString)) {
                    displayLessonList = new ArrayList<LessonCellData>(rawLessonList);
                } else {
                    List<LessonCellData> filteredAndRankedLessons = new ArrayList<LessonCellData>();
                    // Prefixes are checked case-sensitively in this order. replaceAll strips every
                    // occurrence of the prefix, so "Category: Piano" becomes "Piano". Any other
                    // text goes to the keyword search.
                    if (finalSearchString.startsWith("Category: ")) {
                        String categoryName = finalSearchString.replaceAll("Category: ", "");
                        filteredAndRankedLessons = AppManager.getInstance(mContext).getFilteredLessonsByCategory(categoryName, rawLessonList);
                    } else if (finalSearchString.startsWith("Course: ")) {
                        String courseTitle = finalSearchString.replaceAll("Course: ", "");
                        filteredAndRankedLessons = AppManager.getInstance(mContext).getFilteredLessonsByCourseTitle(courseTitle, rawLessonList);
                    } else if (finalSearchString.startsWith("Lesson: ")) {
                        String lessonTitle = finalSearchString.replaceAll("Lesson: ", "");
                        filteredAndRankedLessons = AppManager.getInstance(mContext).getFilteredLessonsByLessonTitle(lessonTitle, rawLessonList);
                    } else {
                        filteredAndRankedLessons = AppManager.getInstance(mContext).getFilteredLessonsByKeywords(finalSearchString, rawLessonList);
                    }
                    displayLessonList = new ArrayList<LessonCellData>(filteredAndRankedLessons);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread, so the list swap and the notification happen together
                // there. The listener receives the search text this task used, which may differ
                // from the current text.
                mDisplayLessonList = displayLessonList;
                notifyDataSetChanged();
                mLessonRowAdapterListener.onLessonFilteringFinished(finalSearchString, mDisplayLessonList.size());
            }
        };

        mFilterLessonAsyncTask.execute();
    }
}
