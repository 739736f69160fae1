/*
 * Booking record; getOrderState maps state 0 to the cancelled label and any other value to the
 * cancel-booking action.
 */
package com.belmedor.areabusassistant.info;

/**
 * 我的预约。state 0 已取消，1 已预约
 */
public class BookLineOrder {
	public String id;
	public String lineId;
	public String startTime;
	public String orderTime;
	public int state;

	public String getOrderState() {
		return state == 0 ? "已取消" : "取消预约";
	}
}
