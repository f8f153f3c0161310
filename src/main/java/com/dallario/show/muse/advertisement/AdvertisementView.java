/*
 * An ImageView subclass that adds only a context-only constructor.
 */
package com.dallario.show.muse.advertisement;

import android.content.Context;
import android.widget.ImageView;

public class AdvertisementView extends ImageView {
    public AdvertisementView(Context context) {
        super(context);
    }
}
