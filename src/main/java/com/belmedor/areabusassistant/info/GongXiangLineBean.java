/*
 * Read-only trip schedule nested in a shared-bus order: departure time, places, price, length,
 * vehicle and driver details. There are no setters or constructor, so a plain new instance holds
 * nulls and 0. Values can only arrive through reflection, such as JSON parsing, or through
 * deserialization.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * 拼车订单所属的班次
 */
public class GongXiangLineBean implements Serializable {
	private String startTime;
	private String startPlace;
	private String endPlace;
	private double price;
	private String lineLength;
	private String carNum;
	private String driverName;
	private String driverPhone;

	public String getStartTime() {
		return startTime;
	}
	public String getStartPlace() {
		return startPlace;
	}
	public String getEndPlace() {
		return endPlace;
	}
	public double getPrice() {
		return price;
	}
	public String getLineLength() {
		return lineLength;
	}
	public String getCarNum() {
		return carNum;
	}
	public String getDriverName() {
		return driverName;
	}
	public String getDriverPhone() {
		return driverPhone;
	}
}
