// Stand-in for com.baidu.location.Address (Baidu location SDK, a device service not available
// here): the address part of a reported location.
package com.baidu.location;

public class Address {
    public final String address;
    public final String city;
    public final String cityCode;

    Address(String address, String city, String cityCode) {
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
    }
}
