package com.mividex.yunbox;

/**
 * A YunBox, known by its Bluetooth address.
 */
public class YunBox {

    private final String address;

    public YunBox(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
