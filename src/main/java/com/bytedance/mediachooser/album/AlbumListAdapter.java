/*
 * Adapter for the album picker list: each row shows a bucket's name, its item count, a thumbnail
 * of its image path and a check mark on the selected album. Thumbnails are square, 57 dp turned
 * into pixels once at construction, and load from a file URI with auto-rotation and resizing.
 * Selection is one index held here; setSelectedAlbumIndex stores it and redraws the list.
 */
package com.bytedance.mediachooser.album;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.common.adapter.BaseListAdapter;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.image.FrescoUtils;

import java.io.File;

public class AlbumListAdapter extends BaseListAdapter<AlbumHelper.BucketInfo> {

    private int mImageWidth;
    /**
     * Starts at -1, which matches no position, so no row shows the check mark until an album is
     * selected.
     */
    private int mSelectedAlbumIndex = -1;

    public AlbumListAdapter(){
        Context context = AbsApplication.getAppContext();
        mImageWidth = (int)UIUtils.dip2Px(context, 57);
    }

    /**
     * Holds a row's child views so binding does not repeat findViewById.
     */
    class ViewHolder extends com.ss.android.common.adapter.ViewHolder {
        SimpleDraweeView mImage;
        TextView mTitle;
        TextView mSubTitle;
        ImageView mSelectedFlag;

        private ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The int argument is named parent and the ViewGroup viewType; the ViewGroup only supplies the
     * inflater's context, and the row is inflated without a root.
     */
    @Override
    protected com.ss.android.common.adapter.ViewHolder onCreateViewHolder(int parent, ViewGroup viewType) {
        View layout = LayoutInflater.from(viewType.getContext()).inflate(R.layout.new_item_album_listview, null);
        ViewHolder viewHolder = new ViewHolder(layout);
        viewHolder.mImage = (SimpleDraweeView) layout.findViewById(R.id.album_preview);
        viewHolder.mTitle = (TextView) layout.findViewById(R.id.album_name);
        viewHolder.mSubTitle = (TextView) layout.findViewById(R.id.image_num);
        viewHolder.mSelectedFlag = (ImageView) layout.findViewById(R.id.selected_flag);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(int parent, com.ss.android.common.adapter.ViewHolder viewType) {
        ViewHolder holder = (ViewHolder) viewType;
        AlbumHelper.BucketInfo item = getItem(parent);

        holder.mItemView.getResources();
        holder.mTitle.setText(item.getName());
        // The empty-string concatenation turns the count into text, since setText with a bare int
        // is read as a string resource id.
        holder.mSubTitle.setText("" + item.getCount());

        if (parent == mSelectedAlbumIndex) {
            holder.mSelectedFlag.setVisibility(View.VISIBLE);
        } else {
            holder.mSelectedFlag.setVisibility(View.GONE);
        }

        String imgPath = item.getImgPath();
        // The controller built below is set on the same view afterwards and replaces the view's
        // current controller.
        FrescoUtils.displayImage(holder.mImage, Uri.fromFile(new File(imgPath)).toString(), mImageWidth, mImageWidth);

        String uri = Uri.fromFile(new File(imgPath)).toString();
        if((holder.mImage == null) || StringUtils.isEmpty(uri) || mImageWidth <= 0) {
            return;
        }

        // Auto-rotate applies the photo's EXIF orientation, and ResizeOptions decodes near
        // thumbnail size instead of full resolution.
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(
                Uri.parse(uri))
                .setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(mImageWidth, mImageWidth));

        // Passing the old controller lets Fresco reuse it when a recycled row is bound again.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequestBuilder.build())
                .setOldController(holder.mImage.getController())
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    // On load failure the placeholder drawable is shown; the other callbacks do
                    // nothing.
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        holder.mImage.setImageDrawable(holder.mImage.getResources().getDrawable(R.drawable.default_image_publisher));
                    }

                    @Override
                    public void onRelease(String id) {

                    }
                }).build();
        holder.mImage.setController(controller);
    }

    /**
     * Redraws every row so the old and new selected rows both update their check marks.
     */
    public void setSelectedAlbumIndex(int selectedAlbumIndex) {
        mSelectedAlbumIndex = selectedAlbumIndex;
        notifyDataSetChanged();
    }

}
