/*
 * Holds a point as two doubles plus a name and address parts, and serializes them through
 * SimpleBuffer with both coordinates written as decimal strings. createSpanObject yields an
 * ActionSpan that takes none of these values, and applySpan adds nothing to the base class.
 * getFullAddress joins the address parts into one string.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.SpannableString;

import com.selnotec.main.chatMsg.span.ActionSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class LocationSpanData extends BaseSpanData {
    private double longitude = 0.0;
    private double latitude = 0.0;
    private String name = "";
    private String address = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String number = "";


    public LocationSpanData() {
        super(15);
    }

    @Override
    protected void writeTo(SimpleBuffer simpleBuffer) {
        // String.valueOf gives a decimal that parses back to the same double, so 116.397 is
        // written as "116.397" and Double.valueOf in readFrom restores the exact value.
        simpleBuffer.writeString(String.valueOf(longitude));
        simpleBuffer.writeString(String.valueOf(latitude));
        simpleBuffer.writeString(name);
        simpleBuffer.writeString(address);
        simpleBuffer.writeString(city);
        simpleBuffer.writeString(district);
        simpleBuffer.writeString(street);
        simpleBuffer.writeString(number);
    }

    @Override
    protected void readFrom(SimpleBuffer simpleBuffer) {
        // A string that is not a number makes Double.valueOf throw NumberFormatException, which
        // stops the read partway through the record.
        longitude = Double.valueOf(simpleBuffer.readString());
        latitude = Double.valueOf(simpleBuffer.readString());
        name = simpleBuffer.readString();
        address = simpleBuffer.readString();
        city = simpleBuffer.readString();
        district = simpleBuffer.readString();
        street = simpleBuffer.readString();
        number = simpleBuffer.readString();
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        return new ActionSpan(mainApp);
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString spannable) {
        super.applySpan(mainApp, spannable);
    }

    public double getLongitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.latitude = longitude;
    }

    public double getLatitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.longitude = latitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Concatenates address, city, district and street with no separator, treating null as empty;
     * name and number are left out. For address "No. 5 ", city "X" and the rest empty, the result
     * is "No. 5 X".
     */
    public String getFullAddress(){
        StringBuilder builder = new StringBuilder();
        builder.append(address == null ? "" : address).append(city == null ? "" : city).append(district == null ? "" : district).append(street == null ? "" : street);
        return builder.toString();
    }
}
