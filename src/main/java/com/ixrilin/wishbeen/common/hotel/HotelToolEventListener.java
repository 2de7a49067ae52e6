/*
 * Callbacks that fire when the stay dates or the room details change.
 */
package com.ixrilin.wishbeen.common.hotel;

public interface HotelToolEventListener {

    public void onChangedCheckInOutDate();
    public void onChangedRoomInfo();
    public void updatedInfo();
}
