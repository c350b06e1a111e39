/*
 * Stand-in for the plug-in host's payment order (not part of this code): what the host asks the
 * plug-in to pay, and the result code the plug-in sets.
 */
package cn.peltevan.yesdk.controllers.entity;

public class PayInfo {
    private String productId;
    private String productName;
    private double productPrice;
    private String yesdkOrderId;
    private int errorCode;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getYesdkOrderId() {
        return yesdkOrderId;
    }

    public void setYesdkOrderId(String yesdkOrderId) {
        this.yesdkOrderId = yesdkOrderId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
