/*
 * Plain public fields for one live bus, with coordinates kept as strings.
 */
package com.belmedor.areabusassistant.info;

/**
 * 实时车辆：labelNo 为刚经过（或停靠）的站序号，onStation 1 表示在站内，fullRate 为满载等级
 */
public class BusState {
	public int labelNo;
	public int onStation;
	public int fullRate;
	public String lng;
	public String lat;
}
