package com.galribex.adapters;

import com.galribex.c.a;

/**
 * 
 * @Description 显示AD逻辑处理类    
 * 
 * @File DisplaySuizongADRunnable.java 
 *
 */
class DisplaySuizongADRunnable implements Runnable {
	private SuizongInterfaceAdapter suizongADAdapter;

	public DisplaySuizongADRunnable(SuizongInterfaceAdapter suizongADAdapter) {
		this.suizongADAdapter = suizongADAdapter;
	}
	@Override
	public void run() {
		a.e("DisplaySuizongADRunnable");
		suizongADAdapter.displaySuizongAD();
	}
}
