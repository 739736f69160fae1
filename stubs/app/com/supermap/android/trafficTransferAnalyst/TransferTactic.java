// Stand-in for the SuperMap SDK's TransferTactic: transfer query preference.
package com.supermap.android.trafficTransferAnalyst;

public enum TransferTactic {
	LESS_TIME, LESS_TRANSFER, LESS_WALK, MIN_DISTANCE
}
