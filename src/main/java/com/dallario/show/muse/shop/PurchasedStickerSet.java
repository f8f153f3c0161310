/*
 * Pairs a sticker product with its sticker set configuration as one value. Both fields start null
 * and change only through the setters, which do no cross-checking.
 */
package com.dallario.show.muse.shop;

public class PurchasedStickerSet {

    private StickerProduct mStickerProduct;
    private StickerSetConfig mStickerSetConfig;

    public StickerProduct getStickerProduct() {
        return mStickerProduct;
    }

    public void setStickerProduct(StickerProduct stickerProduct) {
        this.mStickerProduct = stickerProduct;
    }

    public StickerSetConfig getStickerSetConfig() {
        return mStickerSetConfig;
    }

    public void setStickerSetConfig(StickerSetConfig stickerSetConfig) {
        this.mStickerSetConfig = stickerSetConfig;
    }
}
