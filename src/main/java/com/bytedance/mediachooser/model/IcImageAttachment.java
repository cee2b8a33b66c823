package com.bytedance.mediachooser.model;

/**
 * An image found by the image search; the server sends small_img and medium_img, and the chosen
 * one is the medium image.
 */
public class IcImageAttachment extends ImageAttachment {
    public String small_img;
    public String medium_img;
    public boolean mIsSelect;

    @Override
    public String getAttachmentPath() {
        return medium_img;
    }
}
