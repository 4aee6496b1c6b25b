package com.jalnotor.sdk.recommend;

import java.io.Serializable;

/**
 * RecommendItem
 *
 */
public class RecommendItem implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * These defaults only hold for items built in code. The parser always sets every field, so a
	 * missing JSON key gives 0 or "" instead of -1, "thumbnail" or "default".
	 */
	private int type = -1;
	private String imageUrl = "";
	private String icon = "";
	private String imageType = "thumbnail";
	private String title = "";
	private String subtitle = "";
	private int code;
	private String layout = "default";
	private ValuesDetail values = new ValuesDetail();
	
	/**
	 * @return the type
	 */
	public int getType() {
		return this.type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return this.imageUrl;
	}
	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * @return the icon
	 */
	public String getIcon() {
		return this.icon;
	}
	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * @return the imageType
	 */
	public String getImageType() {
		return this.imageType;
	}
	/**
	 * @param imageType the imageType to set
	 */
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return this.subtitle;
	}
	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	/**
	 * @return the code
	 */
	public int getCode() {
		return this.code;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(int code) {
		this.code = code;
	}
	/**
	 * @return the layout
	 */
	public String getLayout() {
		return this.layout;
	}
	/**
	 * @param layout the layout to set
	 */
	public void setLayout(String layout) {
		this.layout = layout;
	}
	/**
	 * @return the values
	 */
	public ValuesDetail getValues() {
		return this.values;
	}
	/**
	 * @param values the values to set
	 */
	public void setValues(ValuesDetail values) {
		this.values = values;
	}
	
	/**
	 * Two items are equal only when every field matches, including code and values.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RecommendItem other = (RecommendItem) obj;
		if (code != other.code)
			return false;
		// Each string field is null-checked because the setters accept null.
		if (icon == null) {
			if (other.icon != null)
				return false;
		} else if (!icon.equals(other.icon))
			return false;
		if (imageType == null) {
			if (other.imageType != null)
				return false;
		} else if (!imageType.equals(other.imageType))
			return false;
		if (imageUrl == null) {
			if (other.imageUrl != null)
				return false;
		} else if (!imageUrl.equals(other.imageUrl))
			return false;
		if (layout == null) {
			if (other.layout != null)
				return false;
		} else if (!layout.equals(other.layout))
			return false;
		if (subtitle == null) {
			if (other.subtitle != null)
				return false;
		} else if (!subtitle.equals(other.subtitle))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (type != other.type)
			return false;
		// Whether two values objects match is decided by ValuesDetail.equals.
		if (values == null) {
			if (other.values != null)
				return false;
		} else if (!values.equals(other.values))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RecommendItem [type=" + type + ", imageUrl=" + imageUrl
				+ ", icon=" + icon + ", imageType=" + imageType + ", title="
				+ title + ", subtitle=" + subtitle + ", code=" + code
				+ ", layout=" + layout + ", values=" + values + "]";
	}
}
