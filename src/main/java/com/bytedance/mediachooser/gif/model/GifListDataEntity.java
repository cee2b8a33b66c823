/*
 * Serializable page of GIF results for a keyword, with paging offset, count and a has-more flag.
 */
package com.bytedance.mediachooser.gif.model;

import com.bytedance.utils.commonutils.keep.SerializableCompat;

import java.util.List;

public class GifListDataEntity implements SerializableCompat {
	public String keyword;
	public List<GifImageData> images;
	public long offset;
	public long count;
	public boolean has_more;
}
