/*
 * Classifies a stream of float samples as rising or falling, ignoring moves smaller than a
 * threshold equal to 10dp converted to pixels. Callers pass each sample to check, then read the
 * latest direction, whether it has ever flipped, and whether it still matches the first direction
 * seen, and call reset before tracking a new stream.
 */
package com.ixrilin.wishbeen.common.utils;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

public class DirectionChecker {
	public static final int NONE = 0;
	public static final int ASCENDING = 1;
	public static final int DESCENDING = -1;
	
	/**
	 * 1E08F is a sentinel meaning no sample yet, so the first check adopts its value as the
	 * baseline.
	 */
	public float prevValue = 1E08F;			// Before Value
	public int prevDirection = NONE;
	public int initDirection = NONE;
	public int direction = NONE;
	
	public boolean isDirectionChanged = false;
	
	public int sensitivity = 0;
	
	public DirectionChecker(){
		this.sensitivity = Utils.getPixelFormDp(BaseWishBeenApplication.context, 10.0F);
	}
	
	public int check(float currentValue){
		// Init
		if (prevValue == 1E08F) {
			prevValue = currentValue;
		}

		// Small moves return early without updating prevValue, so slow drift adds up: with
		// sensitivity 20 and baseline 100, a sample of 110 is ignored but 125 counts as ascending
		// and becomes the new baseline.
		if (Math.abs(currentValue - prevValue) < sensitivity) {
			return direction;
		}
		
		prevDirection = direction;
		
		if(currentValue > prevValue) {
			direction = ASCENDING;
			
			if(initDirection == NONE) {
				initDirection = ASCENDING;
			}
		}
		else if(currentValue < prevValue) {
			direction = DESCENDING;
			
			if(initDirection == NONE) {
				initDirection = DESCENDING;
			}
		}
		
		// Once set, this flag stays true until reset clears it.
		if (prevDirection != NONE && prevDirection != direction)
			isDirectionChanged = true;

		prevValue = currentValue;
		
		return direction;
	}
	
	public int getDirection() {
		return direction;
	}
	public boolean isDirectionChanged() {
		return isDirectionChanged;
	}
	public boolean isDirectionSameWithFirst() {
		return initDirection == direction;
	}
	
	public void reset() {
		this.prevValue = 1E08F;			// Before Value
		this.direction = NONE;
		this.initDirection = NONE;
		this.prevDirection = NONE;
		this.isDirectionChanged = false;
	}
}
