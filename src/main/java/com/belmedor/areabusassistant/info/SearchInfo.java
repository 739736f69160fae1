package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * 搜索结果及搜索历史（FinalDb 实体）。type 0 线路，1 地点（name 为 PoiInfo 的 JSON），2 站点
 */
public class SearchInfo implements Serializable {
	private int id;
	private int type;
	private String name;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
