/*
 * A one-flag message whose finish field starts false and changes only through setFinish.
 */
package com.example.nagoya.bean;

/**
 * Posted on RxBus when the farm-adding steps are done, so the earlier step screens close.
 */
public class FinishDemonstrationFarmsBean {

    private boolean finish;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
