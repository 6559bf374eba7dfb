/*
 * Reports an offer click finishing with its offer, or failing with a message.
 */
package com.obvitix.ad;

public interface AdLewaClickListener {
    public void onClickEnd(AdOffer mAd);
    public void onClickError(String message);
}
