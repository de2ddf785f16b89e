/*
 * Business-area model, with an optional list of SubArea children and a fixed static table of
 * areas. Each area carries an id, a display name, a parent id, an icon and an idx priority. The
 * three SP_ constants are string keys for storing an area's id, idx and name.
 */
package com.dalvadex.paijinbao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用商圈
 */
public class Area extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String SP_AREA_ID = "_sp_area_id";
	public static final String SP_AREA_IDX = "_sp_area_idx";
	public static final String SP_AREA_NAME = "_sp_area_name";
	private long id;// 区ID
	private String name;// 区域名称
	private long parent_id;// 父类ID
	private String icon;// 图标
	/**
	 * In the static table, idx equals the entry's position in the list, from 0 to 17.
	 */
	private int idx;// 优先级
	private List<SubArea> subAreas;
	/**
	 * Filled once when the class loads. Entry 0 has id 0 and the name "全城", and the other entries
	 * carry fixed area ids. The list is public and can be changed, so any caller changes it for
	 * all users.
	 */
	public static List<Area> areas = new ArrayList<Area>();
	static {
		areas.add(new Area(0, 0L, "全城"));
		areas.add(new Area(1, 3084L, "石岐"));
		areas.add(new Area(2, 3085L, "东区"));
		areas.add(new Area(3, 3086L, "西区"));
		areas.add(new Area(4, 3087L, "南区"));
		areas.add(new Area(5, 3088L, "五桂山"));
		areas.add(new Area(6, 3089L, "小榄"));
		areas.add(new Area(7, 3090L, "古镇"));
		areas.add(new Area(8, 3091L, "三乡"));
		areas.add(new Area(9, 3092L, "港口"));
		areas.add(new Area(10, 3093L, "火炬开发区"));
		areas.add(new Area(11, 3094L, "大涌"));
		areas.add(new Area(12, 3095L, "黄圃"));
		areas.add(new Area(13, 3096L, "南头"));
		areas.add(new Area(14, 3097L, "沙溪"));
		areas.add(new Area(15, 8422L, "三角"));
		areas.add(new Area(16, 8423L, "北区"));
		areas.add(new Area(17, 8424L, "板芙"));
	}

	public Area() {
	}

	public Area(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Area(int idx, long id, String name) {
		this.idx = idx;
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getParent_id() {
		return parent_id;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	/**
	 * Adds no fields. It only gives child areas their own type inside subAreas.
	 */
	public static class SubArea extends Area {
		private static final long serialVersionUID = 1L;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<SubArea> getSubAreas() {
		return subAreas;
	}

	public void setSubAreas(List<SubArea> subAreas) {
		this.subAreas = subAreas;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}
}
