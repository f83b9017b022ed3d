/*
 * A payload type whose instance on the queue makes MessageQueueThread stop.
 */
package com.elvazo.driver;

final class StopMarker {
	private ShimmerDriver driver; 
	StopMarker(ShimmerDriver driver){
		this.driver = driver;
	}
}
