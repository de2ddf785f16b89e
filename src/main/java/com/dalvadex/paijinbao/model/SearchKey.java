/*
 * A search entry with an id and content that start as empty strings; both setters return this so
 * calls can be chained.
 */
package com.dalvadex.paijinbao.model;

public class SearchKey{

	private String id = "";
	private String content = "";	// 搜索内容
	public String getId() {
		return id;
	}
	public SearchKey setId(String id) {
		this.id = id;
		return this;
	}
	public String getContent() {
		return content;
	}
	public SearchKey setContent(String content) {
		this.content = content;
		return this;
	}
	
	
}
