/*
 * Lazily built singleton that maps integer ad network types to adapter classes in three separate
 * tables: banner adapters, interstitial adapters and spread-screen adapters. On the first
 * getInstance call, each listed adapter's static load method receives the new instance, which the
 * setters let it fill. Later callers read the tables through the getters, using the same
 * network-type key.
 */
package com.galribex;

import android.util.SparseArray;

import com.galribex.adapters.AdwoAdapter;
import com.galribex.adapters.MediaVAdapter;
import com.galribex.adapters.JallaTixAdapter;
import com.galribex.screen.spreadscreen.adapters.AdBaiduSpreadAdapter;
import com.galribex.screen.spreadscreen.adapters.AdFillSpreadAdapter;
import com.galribex.screen.spreadscreen.adapters.AdViewBIDSpreadAdapter;

public final class AdapterRegistry {

    private static AdapterRegistry instance = null;
    
    /**
     * Raw SparseArrays keyed by ad network type; values are Class objects, cast back to Class on
     * read.
     */
    private SparseArray adapterClasses = null;
    private SparseArray interstitialClasses = null;
    private SparseArray spreadClasses = null;

    private AdapterRegistry() {
    	adapterClasses = new SparseArray();
    	interstitialClasses = new SparseArray();
    	spreadClasses = new SparseArray();
    }
    
    public static AdapterRegistry getInstance() {
	if (instance == null) {
	    instance = new AdapterRegistry();
            // Each load runs in its own try, so an Error such as a missing class in one adapter
            // does not stop the others from loading; Exceptions are not caught here.
            try { AdwoAdapter.load(instance); } catch (Error e) {}
	    try { JallaTixAdapter.load(instance); } catch (Error e) {}
            try { MediaVAdapter.load(instance); } catch (Error e) {}

            // interstitialClass
            try { com.galribex.screen.interstitial.adapters.AdwoAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.JallaTixAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.AdFillAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.AdBaiduAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.AdViewBIDAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.AdViewDirectAdapter.load(instance); } catch (Error e) {}            
            // spreadScreenClass
            try { AdViewBIDSpreadAdapter.load(instance); } catch (Error e) {}
            try { AdFillSpreadAdapter.load(instance); } catch (Error e) {}
            try { AdBaiduSpreadAdapter.load(instance); } catch (Error e) {}
        }
        return instance;
    }

    /**
     * The Integer key is unboxed to int for the lookup, so a null key throws NullPointerException,
     * while an unregistered type returns null.
     */
    public final Class getAdapterClass(Integer adNetworkType) {
        return (Class)adapterClasses.get(adNetworkType);
    }

    /**
     * put replaces any class already stored under the same type, so the later registration wins.
     */
    public final void setAdapterClass(Integer adNetworkType, Class adapterClass) {
    	adapterClasses.put(adNetworkType, adapterClass);
    }

    public final Class getInterstitialClass(Integer adNetworkType) {
	return (Class)interstitialClasses.get(adNetworkType);
    }

    public final void setInterstitialClass(Integer adNetworkType, Class adapterClass) {
    	interstitialClasses.put(adNetworkType, adapterClass);
    }
    
    public final Class getSpreadClass(Integer adNetworkType) {
	return (Class)spreadClasses.get(adNetworkType);
    }

    public final void setSpreadClass(Integer adNetworkType, Class adapterClass) {
    	spreadClasses.put(adNetworkType, adapterClass);
    }
}
