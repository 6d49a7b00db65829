package com.custom.musi.bean;

/**
 * Display settings stored as JSON under uiConfigBean.key.
 */
public class UiConfigBean {
    /**
     * 42 until it is set.
     */
    private int hotCompressTemp = 42;

    public int getHotCompressTemp() {
        return hotCompressTemp;
    }

    public void setHotCompressTemp(int hotCompressTemp) {
        this.hotCompressTemp = hotCompressTemp;
    }
}
