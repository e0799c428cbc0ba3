package com.galribex;

import android.util.SparseArray;

import com.galribex.adapters.AdBaiduAdapter;
import com.galribex.adapters.AdChinaAdapter;
import com.galribex.adapters.AdFillAdapter;
import com.galribex.adapters.AdMobAdapter;
import com.galribex.adapters.AdViewBIDAdapter;
import com.galribex.adapters.AdViewDirectAdapter;
import com.galribex.adapters.AdViewExchangeAdapter;
import com.galribex.adapters.AdlantisAdapter;
import com.galribex.adapters.AduuAdapter;
import com.galribex.adapters.AdwoAdapter;
import com.galribex.adapters.AirAdAdapter;
import com.galribex.adapters.AppMediaAdapter;
import com.galribex.adapters.DomobAdapter;
import com.galribex.adapters.EventAdapter;
import com.galribex.adapters.FractalAdapter;
import com.galribex.adapters.GdtAdapter;
import com.galribex.adapters.GreystripeAdapter;
import com.galribex.adapters.InmobiAdapter;
import com.galribex.adapters.IzpAdapter;
import com.galribex.adapters.LmMobAdapter;
import com.galribex.adapters.MdotMAdapter;
import com.galribex.adapters.MediaVAdapter;
import com.galribex.adapters.MillennialAdapter;
import com.galribex.adapters.JallaTixAdapter;
import com.galribex.adapters.MomarkAdapter;
import com.galribex.adapters.O2omobiAdapter;
import com.galribex.adapters.PunchboxAdapter;
import com.galribex.adapters.SmaatoAdapter;
import com.galribex.adapters.SmartAdAdapter;
import com.galribex.adapters.TinmooAdapter;
import com.galribex.adapters.UmengAdapter;
import com.galribex.adapters.VponAdapter;
import com.galribex.adapters.WiyunAdapter;
import com.galribex.adapters.WqAdapter;
import com.galribex.adapters.YijifenAdapter;
import com.galribex.adapters.ZestADZAdapter;
import com.galribex.adapters.ZhiDianAdapter;
import com.galribex.screen.interstitial.adapters.AdWakerAdapter;
import com.galribex.screen.interstitial.adapters.InMobiAdapter;
import com.galribex.screen.interstitial.adapters.MixAdapter;
import com.galribex.screen.interstitial.adapters.PunchBoxAdapter;
import com.galribex.screen.interstitial.adapters.SmartMadAdapter;
import com.galribex.screen.interstitial.adapters.WapsAdapter;
import com.galribex.screen.interstitial.adapters.YouMiAdapter;
import com.galribex.screen.spreadscreen.adapters.AdBaiduSpreadAdapter;
import com.galribex.screen.spreadscreen.adapters.AdFillSpreadAdapter;
import com.galribex.screen.spreadscreen.adapters.AdViewBIDSpreadAdapter;

public final class AdapterRegistry {

    private static AdapterRegistry instance = null;
    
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
	    try { AdViewDirectAdapter.load(instance); } catch (Error e) {}
	    try { AdViewExchangeAdapter.load(instance); } catch (Error e) {}
	    try { AdViewExchangeAdapter.loadOld(instance); } catch (Error e) {}	
	    try { AdBaiduAdapter.load(instance); } catch (Error e) {}
	    try { O2omobiAdapter.load(instance); } catch (Error e) {}
            try { AdChinaAdapter.load(instance); } catch (Error e) {}
            try { AdlantisAdapter.load(instance); } catch (Error e) {}
	    try { AdMobAdapter.load(instance); } catch (Error e) {}
	    try { FractalAdapter.load(instance); } catch (Error e) {}
	    try { AduuAdapter.load(instance); } catch (Error e) {}
            try { AdwoAdapter.load(instance); } catch (Error e) {}
	    try { AirAdAdapter.load(instance); } catch (Error e) {}
	    try { AppMediaAdapter.load(instance); } catch (Error e) {}
	    try { DomobAdapter.load(instance); } catch (Error e) {}
	    try { EventAdapter.load(instance); } catch (Error e) {}
	    try { GdtAdapter.load(instance); } catch (Error e) {}
	    try { GreystripeAdapter.load(instance); } catch (Error e) {}
	    try { InmobiAdapter.load(instance); } catch (Error e) {}
	    try { IzpAdapter.load(instance); } catch (Error e) {}
	    try { LmMobAdapter.load(instance); } catch (Error e) {}
	    try { MdotMAdapter.load(instance); } catch (Error e) {}
	    try { MillennialAdapter.load(instance); } catch (Error e) {}
	    try { JallaTixAdapter.load(instance); } catch (Error e) {}
	    try { MomarkAdapter.load(instance); } catch (Error e) {}
	    try { SmaatoAdapter.load(instance); } catch (Error e) {}
	    try { SmartAdAdapter.load(instance); } catch (Error e) {}
	    try { TinmooAdapter.load(instance); } catch (Error e) {}
	    try { UmengAdapter.load(instance); } catch (Error e) {}
	    try { VponAdapter.load(instance); } catch (Error e) {}
	    try { WiyunAdapter.load(instance); } catch (Error e) {}
	    try { WqAdapter.load(instance); } catch (Error e) {}
	    try { ZestADZAdapter.load(instance); } catch (Error e) {}
	    try { PunchboxAdapter.load(instance); } catch (Error e) {}
            try { AdFillAdapter.load(instance); } catch (Error e) {}                
            try { ZhiDianAdapter.load(instance); } catch (Error e) {}    
            try { MediaVAdapter.load(instance); } catch (Error e) {}
            try { YijifenAdapter.load(instance); } catch (Error e) {}
            try { AdViewBIDAdapter.load(instance); } catch (Error e) {}

            // interstitialClass
            try { com.galribex.screen.interstitial.adapters.AdChinaAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.AdwoAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.DomobAdapter.load(instance); } catch (Error e) {}
            try { InMobiAdapter.load(instance); } catch (Error e) {}
            try { SmartMadAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.YijifenAdapter.load(instance); } catch (Error e) {}           
            try { com.galribex.screen.interstitial.adapters.AdMobAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.JallaTixAdapter.load(instance); } catch (Error e) {}
            try { PunchBoxAdapter.load(instance); } catch (Error e) {}           
            try { YouMiAdapter.load(instance); } catch (Error e) {}
            try { WapsAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.AdFillAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.ZhiDianAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.LmMobAdapter.load(instance); } catch (Error e) {}
            try { MixAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.AduuAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.WqAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.AdBaiduAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.AdViewBIDAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.GdtAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.O2omobiAdapter.load(instance); } catch (Error e) {}
            try { com.galribex.screen.interstitial.adapters.EventAdapter.load(instance); } catch (Error e) {}                
            try { AdWakerAdapter.load(instance); } catch (Error e) {}    
            try { com.galribex.screen.interstitial.adapters.MediaVAdapter.load(instance); } catch (Error e) {} 
            try { com.galribex.screen.interstitial.adapters.EventAdapter.load(instance); } catch (Error e) {} 
            try { com.galribex.screen.interstitial.adapters.AdViewExchangeAdapter.load(instance); } catch (Error e) {} 
            try { com.galribex.screen.interstitial.adapters.AdViewDirectAdapter.load(instance); } catch (Error e) {}            
            // spreadScreenClass
            try { AdViewBIDSpreadAdapter.load(instance); } catch (Error e) {}
            try { AdFillSpreadAdapter.load(instance); } catch (Error e) {}
            try { AdBaiduSpreadAdapter.load(instance); } catch (Error e) {}
        }
        return instance;
    }

    public final Class getAdapterClass(Integer adNetworkType) {
        return (Class)adapterClasses.get(adNetworkType);
    }

    public final void setAdapterClass(Integer adNetworkType, Class class1) {
    	adapterClasses.put(adNetworkType, class1);
    }

    public final Class getInterstitialClass(Integer adNetworkType) {
	return (Class)interstitialClasses.get(adNetworkType);
    }

    public final void setInterstitialClass(Integer adNetworkType, Class class1) {
    	interstitialClasses.put(adNetworkType, class1);
    }
    
    public final Class getSpreadClass(Integer adNetworkType) {
	return (Class)spreadClasses.get(adNetworkType);
    }

    public final void setSpreadClass(Integer adNetworkType, Class class1) {
    	spreadClasses.put(adNetworkType, class1);
    }
}
