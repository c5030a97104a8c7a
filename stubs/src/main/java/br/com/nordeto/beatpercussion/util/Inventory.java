/*
 * Answers ownership from the set it is given, and gives a fixed title and price for three
 * products, else null.
 */
package br.com.nordeto.beatpercussion.util;

import java.util.Set;

/**
 * Stand-in billing inventory (see IabHelper): the products owned and the store's details of the
 * app's three products.
 */
public class Inventory {
    private final Set<String> ownedProducts;

    Inventory(Set<String> ownedProducts) {
        this.ownedProducts = ownedProducts;
    }

    public boolean hasPurchase(String sku) {
        return ownedProducts.contains(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        switch (sku) {
            case "br.com.nordeto.beatpercussion.hybrid_1":
                return new SkuDetails("Hybrid Pack 1", "$1.99");
            case "br.com.nordeto.beatpercussion.hybrid_2":
                return new SkuDetails("Hybrid Pack 2", "$1.99");
            case "br.com.nordeto.beatpercussion.premium_1":
                return new SkuDetails("Premium Pack", "$3.99");
            default:
                return null;
        }
    }
}
