// Stands in for the image library fork's TTSimpleDraweeView: a Fresco GenericDraweeView that loads
// a uri through a controller builder, as Fresco's SimpleDraweeView does, but whose
// getControllerBuilder() answers the SimpleDraweeControllerBuilder type that subclasses override.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.generic.TTGenericDraweeHierarchy;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;

public class TTSimpleDraweeView extends GenericDraweeView {
    private static Supplier<? extends AbstractDraweeControllerBuilder> sControllerBuilderSupplier;
    private SimpleDraweeControllerBuilder mControllerBuilder;

    /** Must run before the first view is made. */
    public static void initialize(Supplier<? extends AbstractDraweeControllerBuilder> supplier) {
        sControllerBuilderSupplier = supplier;
    }

    public TTSimpleDraweeView(Context context) {
        super(context);
        init();
    }

    public TTSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TTSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TTSimpleDraweeView(Context context, TTGenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    private void init() {
        if (sControllerBuilderSupplier == null && Fresco.hasBeenInitialized()) {
            // The fork's Fresco.initialize readies this view, as Fresco's readies SimpleDraweeView.
            sControllerBuilderSupplier = Fresco.getDraweeControllerBuilderSupplier();
        }
        if (!isInEditMode()) {
            mControllerBuilder = Preconditions.checkNotNull(sControllerBuilderSupplier,
                    "TTSimpleDraweeView was not initialized!").get();
        }
    }

    protected SimpleDraweeControllerBuilder getControllerBuilder() {
        return mControllerBuilder;
    }

    public void setImageURI(Uri uri) {
        setImageURI(uri, null);
    }

    public void setImageURI(Uri uri, Object callerContext) {
        setController(mControllerBuilder.setCallerContext(callerContext).setUri(uri)
                .setOldController(getController()).build());
    }
}
