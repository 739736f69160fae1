// Stand-in for the SuperMap SDK's Feature: parallel field name / value arrays.
package com.supermap.services.components.commontypes;

import java.io.Serializable;

public class Feature implements Serializable {
	public String[] fieldNames;
	public String[] fieldValues;
}
