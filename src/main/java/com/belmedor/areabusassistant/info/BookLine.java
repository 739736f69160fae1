/*
 * Serializable bookable route with public string fields, so it can travel in Intent extras.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * 可预约的班线。startTime 为空时由乘客选择出发时间
 */
public class BookLine implements Serializable {
	public String id;
	public String start;
	public String end;
	public String length;
	public String price;
	public String startTime;
	public String editTime;
}
