package com.renvinor.funny.photo.frame;

import com.renvinor.promotion.lib.BaseResponse;

/**
 * One photo from the photo service. The service sends its numbers as strings.
 */
public class PhotoResponse extends BaseResponse {
	/**
	 * The index to ask for next.
	 */
	public String id;
	public String thumbnailUrl;
	public String middleImageUrl;
	public String fullImageUrl;
	public String imageName;

	public final String getId() {
		return id;
	}

	public final String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public final String getMiddleImageUrl() {
		return middleImageUrl;
	}

	public final String getFullImageUrl() {
		return fullImageUrl;
	}

	public final String getImageName() {
		return imageName;
	}
}
