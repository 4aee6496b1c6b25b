/*
 * A mutable holder for one grid or list entry, with public fields. Each string constructor fills
 * the leading fields in order and leaves the rest null. The int constructor sets only drawableId,
 * which the other constructors leave at 0. ImageTextGrid shows text as the cell title, loads
 * imgUrl, and uses id as the key into its live image maps.
 */
package com.quabera.ui.util;

public class ContentItem {
	public String text = null;
	public String imgUrl = null;
	public String description = null;
	public String poster = null;
	public String id = null;
	public int drawableId;

	public ContentItem(){}

	public ContentItem(final String text, final String imgUrl){
		this.text = text;
		this.imgUrl = imgUrl;
	}

	public ContentItem(final String text, final String imgUrl, final String description){
		this.text = text;
		this.imgUrl = imgUrl;
		this.description = description;
	}


	public ContentItem(final String text, final String imgUrl, final String description, final String poster){
		this.text = text;
		this.imgUrl = imgUrl;
		this.description = description;
		this.poster = poster;
	}

	public ContentItem(final String text, final String imgUrl, final String description, final String poster,final String id){
		this.text = text;
		this.imgUrl = imgUrl;
		this.description = description;
		this.poster = poster;
		this.id = id;
	}

	public ContentItem(final int drawableId){
		this.drawableId = drawableId;
	}
}
