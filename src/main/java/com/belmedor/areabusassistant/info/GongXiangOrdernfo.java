/*
 * Read-only shared-bus order: its number, head count, status code, checked flag and the trip it
 * belongs to. Serializing it also serializes line, which works because GongXiangLineBean is
 * Serializable.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * 拼车订单。状态：0 待支付，1 已支付，2 申请退款，3 退款完成；checked 为已检票
 */
public class GongXiangOrdernfo implements Serializable {
	private String id;
	private String orderNo;
	private int people;
	private int status;
	private boolean checked;
	private GongXiangLineBean line;

	public String getId() {
		return id;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public int getPeople() {
		return people;
	}
	public int getStatus() {
		return status;
	}
	public boolean isChecked() {
		return checked;
	}
	public GongXiangLineBean getLine() {
		return line;
	}
}
