/*
 * Describes a shop category with an id, name, parent id and drawable icon, plus an optional list
 * of child categories of the nested ShopSubClass type, which inherits all of this and adds a
 * position and its own p_id. Only setC_id derives the icon from the id. Every constructor writes
 * c_id directly, so their icons are either passed in or left at 0.
 */
package com.dalvadex.paijinbao.model;

import com.dalvadex.paijinbao.activity.R;

import java.util.List;

public class ShopClass extends BaseModel {

	private static final long serialVersionUID = 1L;
	public static final String CACHE_NAME = "/st.dat";// 缓存ShopType的文件名称
	protected long c_id;// 店铺类型Id
	protected String class_name;// 类型名称
	protected long parent_id;// 上级分类ID
	protected int class_icon;
	private List<ShopSubClass> subClasses;

	public ShopClass() {
	}

	public ShopClass(long c_id, String class_name) {
		this.c_id = c_id;
		this.class_name = class_name;
	}

	public ShopClass(long c_id, int class_icon, String class_name,
			long parent_id) {
		super();
		this.c_id = c_id;
		this.class_icon = class_icon;
		this.class_name = class_name;
		this.parent_id = parent_id;
	}

	public List<ShopSubClass> getSubClasses() {
		return subClasses;
	}

	public void setSubClasses(List<ShopSubClass> subClasses) {
		this.subClasses = subClasses;
	}

	public long getC_id() {
		return c_id;
	}

	public void setC_id(long c_id) {
		this.c_id = c_id;
		// The long id is cast to int before matching, so ids 1 to 6 pick fixed icons and anything
		// else, including 0 and negative ids, falls back to the hot icon; an id of 4294967297
		// truncates to 1 and gets the food icon.
		switch ((int) c_id) {
		case 1:
			this.class_icon = R.drawable.pg_food_small;
			break;
		case 2:
			this.class_icon = R.drawable.pg_film_small;
			break;
		case 3:
			this.class_icon = R.drawable.pg_shop_small;
			break;
		case 4:
			this.class_icon = R.drawable.pg_relaxation_small;
			break;
		case 5:
			this.class_icon = R.drawable.pg_serve_small;
			break;
		case 6:
			this.class_icon = R.drawable.pg_other_small;
			break;
		default:
			this.class_icon = R.drawable.pg_hot_small;
			break;
		}
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public long getParent_id() {
		return parent_id;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	public int getClass_icon() {
		return class_icon;
	}

	public void setClass_icon(int class_icon) {
		this.class_icon = class_icon;
	}

	public static class ShopSubClass extends ShopClass {
		private static final long serialVersionUID = 1L;
		private int position;
		private long p_id;

		public ShopSubClass() {
			super();
		}

		/**
		 * Like the parent's two-argument constructor, this leaves class_icon at 0, and position
		 * and p_id also stay 0.
		 */
		public ShopSubClass(long c_id, String class_name) {
			super();
			this.c_id = c_id;
			this.class_name = class_name;
		}

		public ShopSubClass(long c_id, String class_name, int position,
				long p_id) {
			super();
			this.c_id = c_id;
			this.class_name = class_name;
			this.position = position;
			this.p_id = p_id;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public long getP_id() {
			return p_id;
		}

		public void setP_id(long p_id) {
			this.p_id = p_id;
		}

	}
}
