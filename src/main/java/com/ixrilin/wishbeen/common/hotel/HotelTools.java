/*
 * Holds app-wide static hotel search state: check-in and check-out dates, a JSON tree of rooms and
 * guests, and the listener to notify. The date getters first call initCheckInCheckOut, which
 * replaces a missing or invalid pair with a one-night stay a week from today. The setters ignore
 * past dates and move the time to noon. openCheckIn and openCheckOut show a calendar dialog
 * limited to a day range; on OK they adjust both dates so the stay keeps at least one night, then
 * call the stored listener. openRoomInfo launches RoomInfoActivity, which reports room edits to
 * that same stored listener.
 */
package com.ixrilin.wishbeen.common.hotel;

import android.content.Intent;
import android.content.res.Resources;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.CalendarDialog;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HotelTools {
	static public boolean gIsInit;
	static public boolean isShowEnableReservation = true;
	static public Date checkIn;
	static public Date checkOut;

	static public ObjectNode roomInfos;

	static public HotelToolEventListener currentHotelToolListener;

	static public void toggleEnableResvation() {
		isShowEnableReservation = !isShowEnableReservation;
	}

	static public boolean getEnableResvation() {
		return isShowEnableReservation;
	}

	static public boolean isInit() {
		return gIsInit;
	}

	/**
	 * The pair is valid only when both dates are set, check-in is not before today, and check-out
	 * falls at least one calendar day after check-in.
	 */
	static public boolean checkCheckInCheckout() {
		if (checkIn == null || checkOut == null) {
			return false;
		}

		// The comparison uses calendar days, so a check-in earlier today gives 0 and still counts
		// as valid.
		long days = daysBetweenDate(Calendar.getInstance().getTime(), checkIn);
		if (days < 0) {
			return false;
		}
		days = daysBetweenDate(checkIn, checkOut);
		return days > 0;
	}

	public static Date addDay(int day, Date targetDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(targetDate);
		cal.add(Calendar.DATE, day);
		return cal.getTime();
	}

	static public void initCheckInCheckOut() {
		// A valid existing pair is kept; otherwise both dates are replaced, even if only one was
		// wrong.
		if (checkCheckInCheckout()) return;

		gIsInit = true;

		Date today = Calendar.getInstance().getTime();
		// If today is the 10th, check-in becomes the 17th and check-out the 18th, both at the
		// current time of day rather than at noon.
		checkIn = addDay(7, today);
		checkOut = addDay(8, today);
	}

	static public void initCheckInCheckOutWithToday() {
		// Only fills in the dates when either one is null; an existing pair is not checked for
		// validity.
		if (checkIn != null && checkOut != null)
			return;

		gIsInit = true;

		Calendar calendar = Calendar.getInstance();
		checkIn = calendar.getTime();
		checkOut = addDay(1, checkIn);
	}

	static public void setCheckIn(Date checkIn) {
		// A date before today is ignored silently and the stored check-in stays unchanged.
		long days = daysBetweenDate(Calendar.getInstance().getTime(), checkIn);
		if (days < 0) return;

		Calendar cal = Calendar.getInstance();
		cal.setTime(checkIn);
		// Fixing the time at noon keeps day differences stable no matter when in the day the date
		// was picked.
		cal.set(Calendar.HOUR_OF_DAY, 12);
		HotelTools.checkIn = cal.getTime();
		if (checkIn != null && checkOut != null) {
			gIsInit = true;
		}
	}

	static public void setCheckOut(Date checkOut) {
		long days = daysBetweenDate(Calendar.getInstance().getTime(), checkOut);
		if (days < 0) return;

		Calendar cal = Calendar.getInstance();
		cal.setTime(checkOut);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		HotelTools.checkOut = cal.getTime();
		if (checkOut != null && HotelTools.checkOut != null) {
			gIsInit = true;
		}
	}

	static public String setDateToYYYYMMDD(Date date) {
		// A null date formats as the current date.
		if (date == null) {
			date = Calendar.getInstance().getTime();
		}
		SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormatYear.format(date);
	}

	static public String setDateFormatString(Date date) {
		if (date == null) {
			date = Calendar.getInstance().getTime();
		}
		// The "(E)" part is the day-of-week name in the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MM. dd (E)");
		return dateFormat.format(date);
	}

	static public String getCheckInLabel() {
		// Reading a label or date string can overwrite both stored dates through
		// initCheckInCheckOut.
		initCheckInCheckOut();

		return setDateFormatString(checkIn);
	}

	static public String getCheckIn() {
		initCheckInCheckOut();
		return setDateToYYYYMMDD(checkIn);
	}

	static public String getCheckOutLabel() {
		initCheckInCheckOut();

		return setDateFormatString(checkOut);
	}

	static public String getCheckOut() {
		initCheckInCheckOut();
		return setDateToYYYYMMDD(checkOut);
	}

	/**
	 * Returns whole days from d2 minus d1, positive when d2 is later. Both dates are cut to their
	 * yyyy-MM-dd form and parsed back as midnight. Rounding absorbs DST shifts: a 23-hour day
	 * gives 23/24, which rounds to 1. A parse failure returns 0.
	 */
	public static long daysBetweenDate(Date d1, Date d2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String d1Str = setDateToYYYYMMDD(d1);
		String d2Str = setDateToYYYYMMDD(d2);
		try {
			Date date1 = sdf.parse(d1Str);
			Date date2 = sdf.parse(d2Str);

			long diff = date2.getTime() - date1.getTime();

			return Math.round((double) diff / TimeUnit.DAYS.toMillis(1));
		} catch (ParseException e) {
			return 0;
		}
	}

	static public void openCheckIn(final BaseActivity activity, HotelToolEventListener listener) {
		final CalendarDialog calCheckIn = new CalendarDialog(activity, -1);
		calCheckIn.setOnOkClickListener(new OnDialogBtnClickListener() {

			@Override
			public void onClick() {
				final Date date = calCheckIn.getDate();
				// If setCheckIn rejects a past date, checkIn keeps its old value, and check-out is
				// then set to the day after that old value.
				HotelTools.setCheckIn(date);
				Date checkInTmp = HotelTools.checkIn;
				HotelTools.setCheckOut(HotelTools.addDay(1, checkInTmp));

				currentHotelToolListener.onChangedCheckInOutDate();
			}
		});
		// Check-in can be picked from today up to 365 days ahead, and check-out from 1 to 366 days
		// ahead, so check-out always allows a day after any check-in.
		setCheckInCheckOutMinMaxDate(calCheckIn, 0, 365);
		calCheckIn.setDate(HotelTools.checkIn);
		calCheckIn.show();

		currentHotelToolListener = listener;
	}

	static public void openCheckOut(final BaseActivity activity, HotelToolEventListener listener) {
		final CalendarDialog calCheckOut = new CalendarDialog(activity, -1);
		calCheckOut.setOnOkClickListener(new OnDialogBtnClickListener() {

			@Override
			public void onClick() {
				HotelTools.setCheckOut(calCheckOut.getDate());
				long days = HotelTools.daysBetweenDate(HotelTools.checkIn, HotelTools.checkOut);
				// A stay of zero or negative nights, or one over 31 nights, is reset to one night
				// ending on the chosen check-out. For example, choosing the same day as check-in
				// moves check-in back one day.
				if (days <= 0 || days > 31) {
					HotelTools.setCheckIn(HotelTools.addDay(-1, HotelTools.checkOut));
				}

				currentHotelToolListener.onChangedCheckInOutDate();
			}
		});

		setCheckInCheckOutMinMaxDate(calCheckOut, 1, 366);
		calCheckOut.setDate(HotelTools.checkOut);
		calCheckOut.show();

		currentHotelToolListener = listener;
	}

	/**
	 * The minimum is midnight, minDate days from today. The maximum is computed from cal1, which
	 * is already shifted, so it lands minDate plus maxDate days from today at 23:59:59. For (1,
	 * 366), that is tomorrow at 00:00:00 through today plus 367 days.
	 */
	public static void setCheckInCheckOutMinMaxDate(CalendarDialog dialog, int minDate, int maxDate) {
		Calendar cal1 = Calendar.getInstance();
		Date one = addDay(minDate, cal1.getTime());
		cal1.setTime(one);
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);

		Calendar cal2 = Calendar.getInstance();
		Date two = addDay(maxDate, cal1.getTime());
		cal2.setTime(two);
		cal2.set(Calendar.HOUR_OF_DAY, 23);
		cal2.set(Calendar.MINUTE, 59);
		cal2.set(Calendar.SECOND, 59);

		long mintime = cal1.getTimeInMillis();
		long maxtime = cal2.getTimeInMillis();
		dialog.getCalendarView().setMaxDate(maxtime);
		dialog.getCalendarView().setMinDate(mintime);
	}

	static public void openRoomInfo(final BaseActivity activity, HotelToolEventListener listener) {
		final Intent intent = new Intent(activity, RoomInfoActivity.class);
		activity.startActivityForResult(intent, 38);

		// The stored listener is the one that RoomInfoActivity.onPause notifies when the rooms
		// change.
		currentHotelToolListener = listener;
	}

	/**
	 * A default room has 2 adults, 0 children, and an empty ages array.
	 */
	static public ObjectNode getInitRoomInfo() {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode roomInfo = mapper.createObjectNode();
		roomInfo.put("adults", 2);
		roomInfo.put("children", 0);
		roomInfo.put("ages", new ObjectMapper().createArrayNode());
		return roomInfo;
	}

	static public ArrayNode getRooms() {
		// The tree is created on first use with one default room under "rooms". Callers get that
		// same live array, so edits made through it change the shared state.
		if (roomInfos == null) {
			roomInfos = new ObjectMapper().createObjectNode();
			ArrayNode an = new ObjectMapper().createArrayNode();
			an.add(HotelTools.getInitRoomInfo());
			roomInfos.put("rooms", an);
		}
		return (ArrayNode) roomInfos.get("rooms");
	}

	static public String getRoomInfoLabel() {
		ArrayNode rooms = getRooms();
		int roomCount = rooms.size();
		int adultCount = 0;
		int childrenCount = 0;
		// Counts are summed over all rooms; two default rooms give rooms 2, adults 4, children 0.
		for (int i = 0; i < roomCount; i++) {
			JsonNode room = rooms.get(i);
			adultCount += room.get("adults").asInt();
			childrenCount += room.get("children").asInt();
		}

		Resources r = BaseWishBeenApplication.wishbeenApplication.getResources();
		return String.format(Locale.getDefault(), "%s %d, %s %d, %s %d",
				r.getString(R.string.rooms), roomCount,
				r.getString(R.string.adult), adultCount,
				r.getString(R.string.children), childrenCount);
	}

	static public void addRoom() {
		ArrayNode r = getRooms();
		r.add(HotelTools.getInitRoomInfo());
	}

	static public void removeRoom(int index) {
		ArrayNode r = getRooms();
		r.remove(index);
	}
}
