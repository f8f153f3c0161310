/*
 * Gson fills a thread flag and a comment tree: each node wraps one comment and a list of child
 * nodes of the same type, so replies nest to whatever depth the answer gives and a walk over them
 * must recurse.
 */
package com.dallario.show.muse.bean;

import java.util.List;

/**
 * One comment thread read with Gson: top-level comments, each with its replies as children.
 */
public class DetailsCommentsBean {

    private ThreadBean thread;
    private List<CommentsBean> comments;

    public ThreadBean getThread() {
        return thread;
    }

    public List<CommentsBean> getComments() {
        return comments;
    }

    public static class ThreadBean {
        /**
         * Read from key isCommentable; false when the thread object lacks it.
         */
        private boolean isCommentable;

        public boolean isIsCommentable() {
            return isCommentable;
        }
    }

    public static class CommentsBean {
        private CommentBean comment;
        /**
         * Null or empty for a comment with no replies; same type as the top-level list.
         */
        private List<CommentsBean> children;

        public CommentBean getComment() {
            return comment;
        }

        public List<CommentsBean> getChildren() {
            return children;
        }

        public static class CommentBean {
            private int id;
            private String body;
            /**
             * Kept as the server's text; no date parsing happens here.
             */
            private String createdAt;
            private UserBean user;

            public int getId() {
                return id;
            }

            public String getBody() {
                return body;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public UserBean getUser() {
                return user;
            }

            public static class UserBean {
                private int id;
                private String name;
                private String avatar;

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
