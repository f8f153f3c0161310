/*
 * Gson fills the course, its groups and their lessons by matching keys to field names. The lesson,
 * watch-stat and teacher classes also implement Parcelable: a lesson writes its own fields, then
 * its watch stats and teacher, into a Parcel, and its Parcel constructor reads them back in the
 * same order through the nested CREATOR objects. The course and group classes are not Parcelable,
 * so only lessons and their parts can be placed in a Bundle.
 */
package com.dallario.show.muse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One course with its lesson groups, read with Gson. A priceAmount of 0 means the course is free.
 * Lessons are Parcelable so that a group can be handed to CoursePagerFragment in its arguments.
 */
public class CoursePagerBean {

    private String title;
    private String coverImg;
    private String isNewTitle;
    private String totalStudentsTitle;
    /**
     * Held as a float, so a price such as 9.99 is stored only approximately; a missing key reads
     * as 0, which the class comment treats as free.
     */
    private float priceAmount;
    private String priceCurrency;
    /**
     * Null when the key is absent; the getter returns this same list, so changes made through it
     * show here.
     */
    private List<LessonGroupsBean> lessonGroups;

    public String getTitle() {
        return title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getIsNewTitle() {
        return isNewTitle;
    }

    public String getTotalStudentsTitle() {
        return totalStudentsTitle;
    }

    public float getPriceAmount() {
        return priceAmount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public List<LessonGroupsBean> getLessonGroups() {
        return lessonGroups;
    }

    public static class LessonGroupsBean {
        private String title;
        private List<LessonsBean> lessons;

        public String getTitle() {
            return title;
        }

        public List<LessonsBean> getLessons() {
            return lessons;
        }

        public static class LessonsBean implements Parcelable {
            private int id;
            private String title;
            private String thumb;
            private String videoDurationTime;
            private int viewsTotal;
            private int likesTotal;
            private int commentsTotal;
            private boolean isNew;
            private boolean isLockedToUser;
            private List<UserWatchStatBean> userWatchStat;
            private TeacherBean teacher;

            /**
             * Declaring the Parcel constructor drops Java's implicit no-argument one, so this one
             * keeps a no-argument constructor for Gson and for plain new calls.
             */
            public LessonsBean() {
            }

            /**
             * Reads in exactly the order writeToParcel writes: id, three strings, three counts,
             * two flag bytes, the watch-stat list, then the teacher. Changing the order or type on
             * one side shifts every later read, so reading likesTotal before viewsTotal would swap
             * the two counts.
             */
            protected LessonsBean(Parcel in) {
                id = in.readInt();
                title = in.readString();
                thumb = in.readString();
                videoDurationTime = in.readString();
                viewsTotal = in.readInt();
                likesTotal = in.readInt();
                commentsTotal = in.readInt();
                // Each flag travels as one byte, 1 for true and 0 for false; any non-zero byte
                // reads back as true.
                isNew = in.readByte() != 0;
                isLockedToUser = in.readByte() != 0;
                // Rebuilds the list with the UserWatchStatBean CREATOR; a list written as null
                // comes back null rather than empty.
                userWatchStat = in.createTypedArrayList(UserWatchStatBean.CREATOR);
                // Uses TeacherBean's class loader so the teacher's class can be found when
                // unparcelling; a null teacher written by writeToParcel reads back as null.
                teacher = in.readParcelable(TeacherBean.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(title);
                dest.writeString(thumb);
                dest.writeString(videoDurationTime);
                dest.writeInt(viewsTotal);
                dest.writeInt(likesTotal);
                dest.writeInt(commentsTotal);
                dest.writeByte((byte) (isNew ? 1 : 0));
                dest.writeByte((byte) (isLockedToUser ? 1 : 0));
                // Writes each element through its own writeToParcel, matched by
                // createTypedArrayList on the read side.
                dest.writeTypedList(userWatchStat);
                // Writes the teacher's class name ahead of its fields, which readParcelable uses
                // to find the CREATOR.
                dest.writeParcelable(teacher, flags);
            }

            /**
             * 0 because none of the fields is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Android looks up this static field by name to rebuild lessons from a Parcel, such as
             * from fragment arguments; newArray serves typed arrays of lessons.
             */
            public static final Creator<LessonsBean> CREATOR = new Creator<LessonsBean>() {
                @Override
                public LessonsBean createFromParcel(Parcel in) {
                    return new LessonsBean(in);
                }

                @Override
                public LessonsBean[] newArray(int size) {
                    return new LessonsBean[size];
                }
            };

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getThumb() {
                return thumb;
            }

            public String getVideoDurationTime() {
                return videoDurationTime;
            }

            public int getViewsTotal() {
                return viewsTotal;
            }

            public int getLikesTotal() {
                return likesTotal;
            }

            public int getCommentsTotal() {
                return commentsTotal;
            }

            public boolean isIsNew() {
                return isNew;
            }

            public boolean isIsLockedToUser() {
                return isLockedToUser;
            }

            public List<UserWatchStatBean> getUserWatchStat() {
                return userWatchStat;
            }

            /**
             * Null when the lesson has no teacher.
             */
            public TeacherBean getTeacher() {
                return teacher;
            }

            /**
             * Parcelable only so it can travel inside a lesson's parcel; its one int is the whole
             * payload.
             */
            public static class UserWatchStatBean implements Parcelable {
                private int watchProgress;

                /**
                 * Kept for Gson for the same reason as the lesson's no-argument constructor.
                 */
                public UserWatchStatBean() {
                }

                protected UserWatchStatBean(Parcel in) {
                    watchProgress = in.readInt();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(watchProgress);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<UserWatchStatBean> CREATOR = new Creator<UserWatchStatBean>() {
                    @Override
                    public UserWatchStatBean createFromParcel(Parcel in) {
                        return new UserWatchStatBean(in);
                    }

                    @Override
                    public UserWatchStatBean[] newArray(int size) {
                        return new UserWatchStatBean[size];
                    }
                };

                public int getWatchProgress() {
                    return watchProgress;
                }
            }

            /**
             * Parcelable so the lesson can carry it; readParcelable finds its CREATOR from the
             * class name written ahead of it.
             */
            public static class TeacherBean implements Parcelable {
                private int id;
                private String name;
                private String avatar;

                public TeacherBean() {
                }

                /**
                 * Reads id, name and avatar in the order writeToParcel writes them.
                 */
                protected TeacherBean(Parcel in) {
                    id = in.readInt();
                    name = in.readString();
                    avatar = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(id);
                    dest.writeString(name);
                    dest.writeString(avatar);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<TeacherBean> CREATOR = new Creator<TeacherBean>() {
                    @Override
                    public TeacherBean createFromParcel(Parcel in) {
                        return new TeacherBean(in);
                    }

                    @Override
                    public TeacherBean[] newArray(int size) {
                        return new TeacherBean[size];
                    }
                };

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }
    }
}
