/*
 * Resolves a place name or a coordinate pair into an Address holding coordinates, country, city
 * and full address text. Each getAddress call first queries the platform Geocoder on a new thread.
 * If that throws, finds nothing or gives an incomplete result, the call falls back to server
 * requests through CommonRequester. Platform results reach the listener through mHandler on the
 * main looper, while server results and failures (null) go to the listener directly from the
 * request callbacks. A name lookup that falls back first resolves coordinates on the server and
 * then chains into the coordinate lookup.
 */
package com.ixrilin.wishbeen.common.utils;

import android.content.Context;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.CommonRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GeocoderHelper {

    /**
     * Value holder that can be serialized; the constructor stores any null string as an empty one.
     */
    public static class Address implements Serializable {

        public double latitude = -1.0;
        public double longitude = -1.0;
        public String countryCode = "";
        public String countryName = "";
        public String city = "";
        public String address = "";

        public Address(double latitude, double longitude, String countryCode, String countryName, String city, String address){
            this.latitude = latitude;
            this.longitude = longitude;
            this.countryCode = StringUtils.defaultString(countryCode);
            this.countryName = StringUtils.defaultString(countryName);
            this.city = StringUtils.defaultString(city);
            this.address = StringUtils.defaultString(address);
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public String getCountryName() {
            return countryName;
        }
    }

    public interface OnAddressResultListener {
        void onResult(Address result);
    }
    
    public OnAddressResultListener mListener;
    public Geocoder mGeocoder;
    public Handler mHandler;

    public GeocoderHelper(Context context, OnAddressResultListener listener) {
        // The handler runs on the main looper, so platform results reach the listener on that
        // thread; mListener is only read when a message arrives, after the constructor has set it.
        mHandler = HandlerProvider.newHandler(new HandlerProvider.HandleMessageListener() {
            @Override
            public void handleMessage(Message msg) {
                Address result =  (Address) msg.obj;
                mListener.onResult(result);
            }
        });
        mGeocoder = new Geocoder(context);
        mListener = listener;
    }

    /**
     * Converts a platform address, returning null when the country code, country name, city or
     * address text is empty, so callers fall back to the server.
     */
    private Address makeAddress(android.location.Address addr) {
        double latitude = addr.getLatitude();
        double longitude = addr.getLongitude();
        String countryCode = StringUtils.defaultString(addr.getCountryCode());
        String countryName = StringUtils.defaultString(addr.getCountryName());
        // City is the admin area, or the sub-admin area when the admin area is empty.
        String city = StringUtils.defaultString(addr.getAdminArea());
        if(StringUtils.isEmpty((CharSequence) city)) {
            city = StringUtils.defaultString(addr.getSubAdminArea());
        }
        int idx = addr.getMaxAddressLineIndex();
        String address = "";
        for(int i = 0; i < idx + 1; i++) {
            address = address + addr.getAddressLine(i) + " ";
        }

        if(StringUtils.isEmpty((CharSequence) countryCode) || StringUtils.isEmpty((CharSequence) countryName)
                || StringUtils.isEmpty((CharSequence) city) || StringUtils.isEmpty((CharSequence) address)) {
            return null;
        }
        return new Address(latitude, longitude, countryCode, countryName, city, address);
    }

    /**
     * Reverse lookup on the server; request errors and a response missing address, cc or city
     * report null to the listener.
     */
    private void requestGeodata(LatLng latlng) {
        Map<UUID, Object> param = new HashMap<>();
        param.put(CommonRequester.GeoDataGetterFromLatLng.PARAM_LATITUDE, latlng.latitude);
        param.put(CommonRequester.GeoDataGetterFromLatLng.PARAM_LONGITUDE, latlng.longitude);
        new CommonRequester.GeoDataGetterFromLatLng(null, param).req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onError(Exception err) {
                Log.w(BaseWishBeenApplication.packageName, err);
                mListener.onResult(null);
            }

            @Override
            public void onSuccess(Response response) {
                JsonNode data = response.nodeData;
                // The coordinates are read back from the request's own parameters, so the result
                // carries the queried point; the put calls above stored them as boxed doubles.
                double latitude = (Double) response.httpQuery.getParam().get(CommonRequester.GeoDataGetterFromLatLng.PARAM_LATITUDE);
                double longitude = (Double) response.httpQuery.getParam().get(CommonRequester.GeoDataGetterFromLatLng.PARAM_LONGITUDE);

                if(data.get("address") == null || data.get("cc") == null || data.get("city") == null) {
                    mListener.onResult(null);
                    return;
                }

                String address = data.get("address").asText();
                String countryCode = data.get("cc").asText();

                Initializer init = Initializer.getInstance();
                // The country name is looked up by code in the Initializer instance's country
                // table.
                String countryName = init.countries.getCountryName(countryCode);
                String city = data.get("city").asText();

                Address result = new Address(latitude, longitude, countryCode, countryName, city, address);
                mListener.onResult(result);
            }
        });
    }

    /**
     * Forward lookup on the server, used as the fallback for getAddress(String); it takes the
     * first match's location and passes it on to requestGeodata.
     */
    private void requestLatLng(String query) {
        Map<UUID, Object> param = new HashMap<>();
        param.put(CommonRequester.GeoLatLngFromAddress.PARAM_ADDRESS, query);
        new CommonRequester.GeoLatLngFromAddress(null, param).req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onError(Exception err) {
                Log.w(BaseWishBeenApplication.packageName, err);
                mListener.onResult(null);
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // A missing node makes a JsonNode get return null and the chained call throw,
                    // and the catch then reports null to the listener.
                    JsonNode location = response.nodeData.get(0).get("geometry").get("location");
                    double latitude = location.get("lat").asDouble();
                    double longitude = location.get("lng").asDouble();
                    LatLng latlng = new LatLng(latitude, longitude);
                    requestGeodata(latlng);
                } catch (Exception e) {
                    mListener.onResult(null);
                }
            }
        });
    }

    /**
     * Runs the blocking platform lookup on a new thread and asks for at most one match.
     */
    public void getAddress(final String addr) {
        new Thread() {
            @Override
            public void run() {
                List<android.location.Address> list = null;
                try {
                    list = mGeocoder.getFromLocationName(addr, 1);
                } catch (IOException e) {
                    Log.w(BaseWishBeenApplication.packageName, e);
                }
                if(list == null || list.size() == 0) {
                    requestLatLng(addr);
                } else {
                    android.location.Address nativeResult = list.get(0);
                    Address result = makeAddress(nativeResult);
                    if(result == null) {
                        requestLatLng(addr);
                    } else {
                        // Posting through mHandler delivers the result to the listener on the main
                        // looper thread.
                        Message message = new Message();
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }
                }
            }
        }.start();
    }
   
    /**
     * Same flow as the name lookup, but it falls back straight to requestGeodata.
     */
    public void getAddress(final LatLng latlng) {
        new Thread() {
            @Override
            public void run() {
                List<android.location.Address> list = null;
                try {
                    list = mGeocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
                } catch (IOException e) {
                    Log.w(BaseWishBeenApplication.packageName, e);
                }
                if(list == null || list.size() == 0) {
                    requestGeodata(latlng);
                } else {
                    android.location.Address nativeResult = list.get(0);
                    // Overwriting the coordinates makes the result report the requested point
                    // rather than the one the geocoder matched.
                    nativeResult.setLatitude(latlng.latitude);
                    nativeResult.setLongitude(latlng.longitude);
                    Address result = makeAddress(nativeResult);
                    if(result == null) {
                        requestGeodata(latlng);
                    } else {
                        Message message = new Message();
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }
                }
            }
        }.start();
    }
}
