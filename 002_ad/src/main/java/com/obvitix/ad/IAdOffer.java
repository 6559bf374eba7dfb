/*
 * Converts an object of any type into an AdOffer.
 */
package com.obvitix.ad;

public interface IAdOffer {
    public AdOffer toAdOffer(Object object);
}
