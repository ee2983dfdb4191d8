/*
 * Mutable region entry for the address picker. Id and name have getters and setters, and baiduCode
 * has a setter only.
 */
package com.example.nagoya.bean;

/**
 * One region entry (id, name, Baidu city code) in the address picker grid.
 */
public class NoCustomer {

    /**
     * The id is kept as a string rather than a number.
     */
    private String id;
    private String name;
    private String baiduCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBaiduCode(String baiduCode) {
        this.baiduCode = baiduCode;
    }
}
