/*
 * Wraps one boolean flag, which stays false unless setUpdate(true) is called.
 */
package com.example.nagoya.bean;

/**
 * Event posted on RxBus when a farm's details changed and its screen should reload.
 */
public class UpdateDemonstrationFarmsBean {

    private boolean isUpdate;

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
