/*
 * Holds one in_app_product row: a row id, a product identifier string and a purchased flag, which
 * the one-argument constructor starts at false. premiumPack1 is a public non-final static
 * identifier string, so any code can reassign it.
 */
package br.com.nordeto.beatpercussion.model;

public class InAppProduct {

    // Static variables

    public static String premiumPack1 = "br.com.nordeto.beat.premium_pack_1";

    private long id;
    private String productID;
    private boolean purchased;

    public InAppProduct(String productID) {
        this.productID = productID;
        this.purchased = false;
    }

    public InAppProduct() {
    }

    public long getId() {
        return id;
    }

    public String getProductID() {
        return productID;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
