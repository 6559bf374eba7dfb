/*
 * Receives a list of loaded offers, or an error message when loading fails.
 */
package com.obvitix.ad;

import java.util.List;

public interface AdLoadListener {
    public void onAdLoadSuccess(List<AdOffer> adOffers);
    public void onError(String message);
}
