// Stand-in for the Ewan channel SDK (cn.ewan.supersdk.open), a sign-in and billing service that is
// not rebuilt here; only the members the project calls.
package cn.ewan.supersdk.open;

public class PayInfo {
    private float price;
    private String serverId;
    private String productName;
    private int productNumber;
    private String customInfo;

    public void setPrice(float price) { this.price = price; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductNumber(int productNumber) { this.productNumber = productNumber; }
    public void setCutsomInfo(String customInfo) { this.customInfo = customInfo; }

    @Override
    public String toString() {
        return "price=" + price + " serverId=" + serverId + " product=" + productName + " x" + productNumber
                + " customInfo=" + customInfo;
    }
}
