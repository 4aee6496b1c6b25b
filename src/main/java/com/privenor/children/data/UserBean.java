package com.privenor.children.data;

import java.io.Serializable;

/**
 * 报名用户(参赛作品)信息
 */
public class UserBean implements Serializable {
	/**
	 * Fixed UID. Fields are matched by name, so renames break previously serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Public field with no getter or setter. It is read and written directly, unlike the other
	 * members.
	 */
	public int id;
	private int number;
	private String userId;
	private String mediaId;
	private int columnId;
	private String name;
	private String birthday;
	private String parentName;
	private String tell;
	private String image;
	private String idCard;
	private int state;
	private String explanation;
	private int likes;
	private int voteds;
	private int voteState;
	private int visits;
	private long createUtc;
	private String stateReason;
	private String marked;
	private String title;

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getMediaId() {
		return mediaId;
	}
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}
	public int getColumnId() {
		return columnId;
	}
	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getTell() {
		return tell;
	}
	public void setTell(String tell) {
		this.tell = tell;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getIdCard() {
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getExplanation() {
		return explanation;
	}
	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public int getVoteds() {
		return voteds;
	}
	public void setVoteds(int voteds) {
		this.voteds = voteds;
	}
	public int getVoteState() {
		return voteState;
	}
	public void setVoteState(int voteState) {
		this.voteState = voteState;
	}
	public int getVisits() {
		return visits;
	}
	public void setVisits(int visits) {
		this.visits = visits;
	}
	public long getCreateUtc() {
		return createUtc;
	}
	public void setCreateUtc(long createUtc) {
		this.createUtc = createUtc;
	}
	public String getStateReason() {
		return stateReason;
	}
	public void setStateReason(String stateReason) {
		this.stateReason = stateReason;
	}
	public String getMarked() {
		return marked;
	}
	public void setMarked(String marked) {
		this.marked = marked;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Prints only id, number, name, mediaId and state. Contact and identity fields (tell, idCard,
	 * birthday, parentName) never appear in its output.
	 */
	@Override
	public String toString() {
		return "UserBean [id=" + id + ", number=" + number + ", name=" + name
				+ ", mediaId=" + mediaId + ", state=" + state + "]";
	}
}
