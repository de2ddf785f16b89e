/*
 * Bean for one system or personal message as the server sends it; it has getters and setters only.
 */
package com.dalvadex.paijinbao.model;

/**
 * 消息（系统消息/个人消息）
 */
public class Message extends BaseModel {
	private static final long serialVersionUID = 1L;

	private long message_id;	// 消息id
	private String title;		// 标题
	private String content;		// 内容
	private String url;			// 详情页地址，空时打开默认页
	/**
	 * The send time is kept as a String exactly as received; nothing here parses it.
	 */
	private String add_time;	// 发送时间
	/**
	 * Defaults to 0, so a message built without a status counts as unread.
	 */
	private int status;			// 0 未读，1 已读

	public long getMessage_id() {
		return message_id;
	}
	public void setMessage_id(long message_id) {
		this.message_id = message_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
