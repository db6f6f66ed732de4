/*
 * Image entry built from a URL alone; the constructor sets only imgUrl, leaving the other strings
 * null and showType zero.
 */
package com.daltalia.model;

public class GuidImgInfo {

	public GuidImgInfo(String imgurl) {
		imgUrl = imgurl;
	}

	
		public String params;
		public int showType;
		public String link;
		public String adType;
		public String imgUrl;
		
	@Override
	public String toString() {
		return "GuidImgInfo [params=" + params + ", showType=" + showType
				+ ", link=" + link + ", adType=" + adType + ", imgUrl="
				+ imgUrl + "]";
	}

	

}
