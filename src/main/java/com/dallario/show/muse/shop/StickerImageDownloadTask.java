/*
 * Sets up the generic ImageDownloadTask with a cache path and a request path for sticker images:
 * one of a product's images chosen by a type constant, or a single sticker's image. The paths come
 * from AppManager or from the product itself. The caller then sets display options on the task and
 * runs execute, as StickerDetailsActivity does.
 */
package com.dallario.show.muse.shop;

import android.content.Context;

import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ImageDownloadTask;

public class StickerImageDownloadTask extends ImageDownloadTask {

    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_MAIN = 1;
    public static final int TYPE_PREVIEW = 2;
    public static final int TYPE_TAB = 3;

    private StickerProduct mStickerProduct;
    private Sticker mSticker;

    public StickerImageDownloadTask(Context context) {
        super(context);
    }

    /**
     * TYPE_UNDEFINED or any unlisted type matches no case, so both paths stay as the base
     * constructor left them.
     */
    public StickerImageDownloadTask(Context context, StickerProduct stickerProduct, int type) {
        this(context);

        mStickerProduct = stickerProduct;

        switch (type) {
            case TYPE_MAIN:
                mCachePath = AppManager.getInstance(context).getStickerMainImageCachePath(stickerProduct);
                mRequestPath = stickerProduct.getMainImg();
                break;
            case TYPE_PREVIEW:
                mCachePath = null; // 不缓存预览图
                mRequestPath = stickerProduct.getPreviewImg();
                break;
            case TYPE_TAB:
                mCachePath = AppManager.getInstance(context).getStickerTabImageCachePath(stickerProduct);
                mRequestPath = stickerProduct.getTabImg();
                break;
        }
    }

    /**
     * This form stores only the sticker, so mStickerProduct stays null unless setStickerProduct is
     * called.
     */
    public StickerImageDownloadTask(Context context, Sticker sticker) {
        this(context);

        mSticker = sticker;

        mCachePath = AppManager.getInstance(context).getStickerImageCachePath(mSticker);
        mRequestPath = AppManager.getInstance(context).getStickerImageRequestPath(mSticker);
    }

    public StickerProduct getStickerProduct() {
        return mStickerProduct;
    }

    public void setStickerProduct(StickerProduct stickerProduct) {
        this.mStickerProduct = stickerProduct;
    }

    public Sticker getSticker() {
        return mSticker;
    }

    public void setSticker(Sticker sticker) {
        this.mSticker = sticker;
    }

}
