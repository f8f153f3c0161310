/*
 * Resolves incoming deep-link URI strings to the activity that should open them, using a fixed
 * table of DeepLinkEntry patterns that cannot be changed at runtime. parseUri walks the table from
 * the top and returns the first entry that matches. Because the first match wins, order matters: a
 * pattern placed after an overlapping one would never be reached. This is why the specific course,
 * shop, user, lesson and teacher paths come before the one-placeholder "page/{content}" entry.
 */
package com.dallario.show.muse;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.dallario.show.muse.activity.CoursePagerActivity;
import com.dallario.show.muse.activity.DetailsActivity;
import com.dallario.show.muse.activity.ShopActivity;
import com.dallario.show.muse.activity.TeacherActivity;
import com.dallario.show.muse.activity.UserLessonActivity;
import com.dallario.show.muse.activity.WebviewActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements the dispatch library's Parser so the dispatcher can ask it to resolve a URI. It holds
 * no instance state, only the static table.
 */
public final class AppDeepLinkModuleLoader implements Parser {
    // Deep link patterns and the activities that handle them, checked in order.
    public static final List<DeepLinkEntry> deepLinkEntries = Collections.unmodifiableList(
            Arrays.asList(
    new DeepLinkEntry(
        "showmuse://page/courses/{id}/lessons-group/{groupId}", 
        DeepLinkEntry.Type.CLASS, 
        CoursePagerActivity.class, 
        null
    ),
    new DeepLinkEntry(
        "showmuse://page/shop/subscriptions", 
        DeepLinkEntry.Type.CLASS, 
        ShopActivity.class, 
        null
    ),
    new DeepLinkEntry(
        "showmuse://page/user/badges", 
        DeepLinkEntry.Type.CLASS, 
        UserLessonActivity.class, 
        null
    ),
    new DeepLinkEntry(
        "showmuse://page/user/lessons", 
        DeepLinkEntry.Type.CLASS, 
        UserLessonActivity.class, 
        null
    ),
    new DeepLinkEntry(
        "showmuse://page/user/messages", 
        DeepLinkEntry.Type.CLASS, 
        WebviewActivity.class, 
        null
    ),
    new DeepLinkEntry(
        "showmuse://page/user/subscriptions", 
        DeepLinkEntry.Type.CLASS, 
        UserLessonActivity.class, 
        null
    ),
    new DeepLinkEntry(
        "showmuse://page/courses/{id}", 
        DeepLinkEntry.Type.CLASS, 
        CoursePagerActivity.class, 
        null
    ),
    new DeepLinkEntry(
        "showmuse://page/lessons/{id}", 
        DeepLinkEntry.Type.CLASS, 
        DetailsActivity.class, 
        null
    ),
    new DeepLinkEntry(
        "showmuse://page/teachers/{id}", 
        DeepLinkEntry.Type.CLASS, 
        TeacherActivity.class, 
        null
    ),
    new DeepLinkEntry(
        "showmuse://page/{content}", 
        DeepLinkEntry.Type.CLASS, 
        MainActivity.class, 
        null
    )
            )
    );

    @Override
    public DeepLinkEntry parseUri(String uri) {
        for(DeepLinkEntry entry : deepLinkEntries) {
            if(entry.matches(uri)) {
                return entry;
            }
        }
        // A URI that fits none of the patterns, for example one with another scheme, yields null,
        // so callers must handle a missing entry.
        return null;
    }
}
