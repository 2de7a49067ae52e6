/*
 * Pairs a row kind from Type with its payload object and, where the row belongs to a day, that
 * day's DayInfo, for a plan detail list.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

public class PlanListItem {
	public final int type;
	public final Object object;
	public final DayInfo dayInfo;

	public PlanListItem(int type, Object object, DayInfo dayInfo){
		this.type = type;
		this.object = object;
		this.dayInfo = dayInfo;
	}

	/**
	 * Row kind codes; each value is distinct, from PLAN_INFO 0 to AD_MOB_BANNER 8.
	 */
	public static class Type {
		public static final int S_PLAN = 4;
		public static final int POST = 3;
		public static final int EVENT = 2;
		public static final int DATE = 1;
		public static final int PLAN_INFO = 0;
		public static final int SOCIAL = 5;
		public static final int BOTTOM = 6;
		public static final int SPONSOR_BANNER = 7;
		public static final int AD_MOB_BANNER = 8;
	}
}
