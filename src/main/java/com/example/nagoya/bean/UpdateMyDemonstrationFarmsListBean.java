/*
 * Wraps one boolean flag, which stays false unless setUpdate(true) is called.
 */
package com.example.nagoya.bean;

/**
 * Event posted on RxBus when the list of my demonstration farms should reload.
 */
public class UpdateMyDemonstrationFarmsListBean {

    private boolean isUpdate;

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
