/*
 * Data for one adapter entry: either text and image resource ids, or a text string and image URL,
 * used while the ids stay zero.
 */
package com.quabera.ui.home;

public class ImgTextItem
{
	public int imgId = 0;
	public String imgUrl = null;
	public int textId = 0;
	public String text = null;
	
	public ImgTextItem()
	{
		
	}
	
	public ImgTextItem(int textId, int imgId)
	{
		this.textId = textId;
		this.imgId = imgId;
	}

	public ImgTextItem(String text, String imgUrl)
	{
		this.text = text;
		this.imgUrl = imgUrl;
	}
}
