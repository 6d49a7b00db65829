/*
 * Bean holding a single product-line string; its toString returns that string alone.
 */
package com.custom.musi.network.bean.response;

public class DeviceResponseBean {
    private String productline;

    public String getProductline() {
        return productline;
    }

    public void setProductline(String productline) {
        this.productline = productline;
    }

    @Override
    public String toString() {
        // Returns null when no product line was set.
        return productline;
    }
}
