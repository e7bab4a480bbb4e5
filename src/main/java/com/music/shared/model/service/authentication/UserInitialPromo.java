/*
 * Serializable promo content made of a show flag, an image URL, a text and a title, each with a
 * getter. The flag is a primitive, so it reads false unless it is set.
 */
package com.music.shared.model.service.authentication;

import java.io.Serializable;

public class UserInitialPromo implements Serializable{
    private boolean ShowPromoVew;
    private String ImageUrl;
    private String PromoText;
    private String PromoTitle;

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getPromoText() {
        return PromoText;
    }

    public String getPromoTitle() {
        return PromoTitle;
    }

    public boolean getShowPromoVew() {
        return ShowPromoVew;
    }

}
