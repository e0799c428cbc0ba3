package com.galribex.common.model;

import java.io.Serializable;

/**
 * One ad network of a key's config ("rations"): its network type, which picks the adapter, its weight and
 * priority, and the keys the network's SDK takes. adType is the form the config is for (0 interstitial,
 * 1 splash, 2 banner). Rations sort by priority, the lowest first.
 */
public class AdRation implements Comparable, Serializable {
	public int type;
	public int weight;
	public int priority;
	public int adType;
	public String networkId;
	public String name;
	public String key;
	public String key2;
	public String key3;
	public String logo;

	public int compareTo(Object another) {
		return priority - ((AdRation) another).priority;
	}
}
