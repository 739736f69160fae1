/*
 * Serializable shared-bus trip offer: date, start and end places, length, per-person fare and head
 * count. getStartStationName and getEndStationName return startPlace and endPlace, so each pair
 * always agrees. id and dateTime have no setters, so they stay null unless set from outside these
 * accessors.
 */
package com.belmedor.areabusassistant.info;

import java.io.Serializable;

/**
 * 共享巴士（拼车）线路。起终点即上下车站点，startPlace 与 startStationName 是同一个值
 */
public class GongXiangInfo implements Serializable {
	private String id;
	private String dateTime;
	private String startPlace;
	private String endPlace;
	private String lineLength;
	// 每人票价
	private double money;
	private int people;

	public String getId() {
		return id;
	}
	public String getDateTime() {
		return dateTime;
	}
	public String getStartPlace() {
		return startPlace;
	}
	public void setStartPlace(String startPlace) {
		this.startPlace = startPlace;
	}
	public String getEndPlace() {
		return endPlace;
	}
	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}
	public String getStartStationName() {
		return startPlace;
	}
	public String getEndStationName() {
		return endPlace;
	}
	public String getLineLength() {
		return lineLength;
	}
	public void setLineLength(String lineLength) {
		this.lineLength = lineLength;
	}
	public double getMoney() {
		return money;
	}
	/**
	 * setPrice stores into money, which getMoney reads back; there is no separate price field.
	 */
	public void setPrice(double money) {
		this.money = money;
	}
	public int getPeople() {
		return people;
	}
	public void setPeople(int people) {
		this.people = people;
	}
}
