/*
 * Immutable holder of one identifier string per ad network, passed to InitAds and from there to
 * the loader.
 */
package com.ixribex.norbwhirl;

public class IdsForTheAds {
    public final String ADMOB_ID;
    public final String MOBFOX_ID;
    public final String MOPUB_ID;
    public final String ADFONIC_ID;

    public IdsForTheAds(String admobId, String mobfoxId, String mopubId, String adfonicId) {
        ADMOB_ID = admobId;
        MOBFOX_ID = mobfoxId;
        MOPUB_ID = mopubId;
        ADFONIC_ID = adfonicId;
    }
}
