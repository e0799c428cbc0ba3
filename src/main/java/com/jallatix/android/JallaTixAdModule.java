package com.jallatix.android;

import org.json.JSONObject;

/**
 * The ad request module of the word banner: the actions pushed to it go to the slot of their id.
 * Request_AD_Action posts the ad request (AdRequestMessage: AdSize, NetworkState, PublisherID, Keyword) to the
 * config's "desvr" address; Configure_Domain_Get_Action asks the config server at cfgurl for its "svrinfo",
 * the addresses of the servers, which requestAd makes the config (JallaTixConfigureModule) before the first
 * ad request. Cancel_AD_Action drops a pushed action. An action's callback hears its answer (result:
 * StatusCode, ResponseBody) or its error.
 */
public final class JallaTixAdModule extends JallaTixLogicModule {

	static JallaTixAdModule sInstance;

	private static String sConfigureUrl;

	private JallaTixAdModule() {
		slotMap.put(JallaTixCode.Request_AD_Action, new JallaTixSlot() {

			@Override
			JallaTixMessage createMessage(JallaTixAction action) {
				return new AdRequestMessage();
			}
		});
		slotMap.put(JallaTixCode.Configure_Domain_Get_Action, new JallaTixSlot() {

			@Override
			JallaTixMessage createMessage(JallaTixAction action) {
				return new JallaTixConfigureDomainMessage();
			}
		});
	}

	static synchronized JallaTixAdModule getInstance() {
		if (sInstance == null) {
			sInstance = new JallaTixAdModule();
		}
		return sInstance;
	}

	/**
	 * The address of the config server, which names the ad server.
	 */
	public static void setConfigureUrl(String url) {
		sConfigureUrl = url;
	}

	/**
	 * Requests the action's ad; while the config names no ad server, the config server is asked first, and its
	 * error is the action's.
	 */
	void requestAd(final JallaTixAction action) {
		if (JallaTixConfigureModule.getInstance().getSVRUrl("desvr") != null || sConfigureUrl == null) {
			pushJallaTixAction(JallaTixCode.Request_AD_Action, action);
			return;
		}
		JallaTixAction configure = new JallaTixAction();
		configure.params.putString("cfgurl", sConfigureUrl);
		configure.callback = new IJallaTixActionCallback() {

			@Override
			public void onJallaTixActionFinish(JallaTixAction answered) {
				try {
					byte[] svrinfo = answered.result.getByteArray("ResponseBody");
					JallaTixConfigureModule.getInstance().updateConfig(new JSONObject(new String(svrinfo, "UTF-8")));
				} catch (Exception e) {
					onJallaTixActionError(answered);
					return;
				}
				pushJallaTixAction(JallaTixCode.Request_AD_Action, action);
			}

			@Override
			public void onJallaTixActionError(JallaTixAction failed) {
				action.result = failed.result;
				action.callback.onJallaTixActionError(action);
			}
		};
		pushJallaTixAction(JallaTixCode.Configure_Domain_Get_Action, configure);
	}
}
