// Stand-in for the SuperMap SDK's GetFeaturesResult: a plain feature list.
package com.supermap.android.data;

import com.supermap.services.components.commontypes.Feature;

import java.io.Serializable;

public class GetFeaturesResult implements Serializable {
	public int featureCount;
	public Feature[] features;
}
