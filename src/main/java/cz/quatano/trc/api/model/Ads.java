/*
 * Holds ad and banner image locations plus card images, and turns each location into an absolute
 * URL when it is read.
 */
package cz.quatano.trc.api.model;

import java.util.List;

public class Ads {

    /**
     * Used as a prefix test, so values starting with https also pass through unchanged.
     */
    public final static String HTTP = "http";

    private String bannerRight;
    private String bannerLeft;
    private String ad;
    private List<CardImage> cardImages;

    public Ads() {
    }

    public Ads(String bannerRight, String bannerLeft, String ad, List<CardImage> cardImages) {
        this.bannerRight = bannerRight;
        this.bannerLeft = bannerLeft;
        this.ad = ad;
        this.cardImages = cardImages;
    }

    public List<CardImage> getCardImages() {
        return cardImages;
    }

    /**
     * A relative value such as /img/r.png gets the fixed base address put in front; a value
     * starting with http is returned as is.
     */
    public String getBannerRight() {
        if (bannerRight.startsWith(HTTP)) return bannerRight;
        else return "https://macs.example" + bannerRight;
    }

    public String getBannerLeft() {
        if (bannerLeft.startsWith(HTTP)) return bannerLeft;
        else return "https://macs.example" + bannerLeft;
    }

    public String getAd() {
        if (ad.startsWith(HTTP)) return ad;
        else return "https://macs.example" + ad;
    }
}
