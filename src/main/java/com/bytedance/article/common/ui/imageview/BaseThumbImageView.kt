/*
 * An image view that takes a thumbnail and a large image at the same index from two lists,
 * displays one of them, and derives its size and watermark from the large image. Each display path
 * stores the images, sizes the view through the overridable getBoundSize, sets the watermark, and
 * only then hands the image to the parent class. The view is hidden whenever either computed
 * dimension is zero.
 */
package com.bytedance.article.common.ui.imageview

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import com.bytedance.common.utility.UIUtils
import com.facebook.drawee.controller.BaseControllerListener
import com.ss.android.article.base.ui.WatermarkImageView
import com.ss.android.image.Image
import com.ss.android.uiview.R

open class BaseThumbImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkImageView(context, attrs, defStyleAttr) {

    protected lateinit var mContext: Context

    var eventBundle: Bundle? = null
    var mThumbImages: List<Image>? = null
    var mLargeImages: List<Image>? = null
    /**
     * The value is -1 until setImageList runs, which clamps negative indexes to 0.
     */
    var mIndex: Int = -1

    protected var mViewWidth: Int = 0
    protected var mViewHeight: Int = 0
    private var mImage: Image? = null
    private var mLargeImage: Image? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        mContext = context
    }

    /**
     * By default the view keeps the large image's own pixel size. Overrides must set both
     * mViewWidth and mViewHeight, because updateBounds reads them right after this call.
     */
    protected open fun getBoundSize(originWidth: Int, originHeight: Int) {
        mViewWidth = originWidth
        mViewHeight = originHeight
    }

    /**
     * The checks run in order and each later match overwrites the text, so an image that is both a
     * GIF and long shows the long-image label. Without a large image, only the flag is reset.
     */
    protected open fun updateWaterMark() {
        setWatermarkFlag(0)
        val largeImage = mLargeImage ?: return
        if (largeImage.isGif()) {
            setWatermarkFlag(2)
            setWatermarkText("GIF")
        }

        if (ImageMeasure.isLongImage(mLargeImage)) {
            setWatermarkFlag(2)
            setWatermarkText(mContext.resources.getString(R.string.large_image_overlay))
        }

        if (ImageMeasure.isHorizontalLongImage(mLargeImage)) {
            setWatermarkFlag(2)
            setWatermarkText(mContext.resources.getString(R.string.horizontal_large_image_overlay))
        }
    }

    fun hideWaterMark() {
        setWatermarkFlag(0)
        setWatermarkText("")
    }

    @JvmOverloads
    fun setImageList(thumbImageList: List<Image>?, largeImageList: List<Image>?, index: Int = 0) {
        mLargeImage = null
        mImage = null
        mThumbImages = thumbImageList
        mLargeImages = largeImageList
        mIndex = if (index < 0) 0 else index

        // An index beyond either list leaves that image null instead of failing.
        if (mThumbImages != null && mIndex < mThumbImages!!.size) {
            mImage = mThumbImages!![mIndex]
        }
        if (mLargeImages != null && mIndex < mLargeImages!!.size) {
            mLargeImage = mLargeImages!![mIndex]
        }
        // When the large image is a GIF, it is displayed in place of the thumbnail.
        if (mLargeImage != null && mLargeImage!!.isGif()) {
            mImage = mLargeImage
        }
        // If no thumbnail exists at the index and the large image is not a GIF, nothing is
        // displayed, and the previous bounds and watermark remain.
        if (mImage != null) {
            if (mImage!!.isLocal()) {
                setImageForLocal(mImage, mImage?.width ?: 0, mImage?.height ?: 0)
            } else {
                setImage(mImage, mLargeImage)
            }
        }
    }

    override fun setImage(image: Image?) {
        // Routes the parent's single-image setter through the two-image path, so the image also
        // serves as its own large image for sizing and watermark.
        setImage(image, largeImage = null)
    }

    @JvmOverloads
    fun setImage(image: Image?, largeImage: Image?, listener: BaseControllerListener<*>? = null) {
        mImage = image
        // Falling back to the displayed image gives bounds and the watermark a source whenever an
        // image is given.
        mLargeImage = largeImage ?: image
        updateBounds()
        updateWaterMark()
        super.setImage(image, listener)
    }

    override fun setImageForLocal(image: Image?, imageWidth: Int, imageHeight: Int) {
        mImage = image
        mLargeImage = image
        updateBounds()
        updateWaterMark()
        super.setImageForLocal(image, imageWidth, imageHeight)
    }

    private fun updateBounds() {
        getBoundSize(mLargeImage?.width ?: 0, mLargeImage?.height ?: 0)
        // Example: a 0x300 large image gives a width of 0 under the default getBoundSize, so the
        // view becomes GONE, and updateLayout still receives 0 and 300.
        setVisibility(if (mViewWidth == 0 || mViewHeight == 0) View.GONE else View.VISIBLE)
        UIUtils.updateLayout(this, mViewWidth, mViewHeight)
    }
}
