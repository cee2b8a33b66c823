/*
 * Serializable holder for one GIF result: a large image and a thumbnail.
 */
package com.bytedance.mediachooser.gif.model;

import com.bytedance.utils.commonutils.keep.SerializableCompat;
import com.ss.android.image.Image;

public class GifImageData implements SerializableCompat {
	public Image large_image;
	public Image thumb_image;
}
