package br.com.nordeto.beatpercussion.util;

/**
 * Stand-in store details of one product (see IabHelper): its title and price.
 */
public class SkuDetails {
    private final String title;
    private final String price;

    SkuDetails(String title, String price) {
        this.title = title;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
