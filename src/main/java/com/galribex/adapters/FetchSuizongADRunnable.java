package com.galribex.adapters;

import com.galribex.AdViewLayout;
import com.galribex.b.b;
import com.galribex.c.a;

/**
 * 
 * @Description 载入AD逻辑处理类    
 * 
 * @File FetchSuizongADRunnable.java 
 *
 */
class FetchSuizongADRunnable implements Runnable {
	private SuizongInterfaceAdapter suizongADAdapter;
	private b ration;

	public FetchSuizongADRunnable(SuizongInterfaceAdapter suizongADAdapter, b ration) {
		this.suizongADAdapter = suizongADAdapter;
		this.ration = ration;
	}

	@Override
	public void run() {
		a.e("FetchSuizongADRunnable");
		// The layout is held weakly; if it is gone, nothing is fetched or retried.
		AdViewLayout adViewLayout = suizongADAdapter.adViewLayoutReference.get();
		if (adViewLayout != null) {
			suizongADAdapter.requestSuizongAD(adViewLayout, ration.u);
			// Only status "1" counts as success.
			if(suizongADAdapter.suizongAD.status.equals("1")) {
				adViewLayout.handler.post(new DisplaySuizongADRunnable(suizongADAdapter));
			}else {
				a.e("FetchSuizongAD failure");
				// On failure, reset the rollover priority before rotating.
				adViewLayout.adViewManager.resetRollover_pri();
				adViewLayout.rotateThreadedPri();
			}
		}
	}
}
