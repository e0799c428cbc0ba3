package com.jallatix.android;

import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One slot of a JallaTixLogicModule: each action pushed to its id (the message's obj) is sent as the
 * message createMessage makes, with the action's params, run on a thread of its own; the slot holds the
 * action until that message finished, when the action's callback, if any, hears it with the message's
 * result (finished on status 200, an error otherwise), or until the action is cancelled.
 */
abstract class JallaTixSlot implements IJallaTixMessageCallback {

	private final ConcurrentHashMap<JallaTixMessage, JallaTixAction> running = new ConcurrentHashMap<JallaTixMessage, JallaTixAction>();

	abstract JallaTixMessage createMessage(JallaTixAction action);

	boolean hasAction(JallaTixAction action) {
		return running.containsValue(action);
	}

	void processCancelJallaTixAction(JallaTixAction action) {
		running.values().remove(action);
	}

	void processMessage(Message msg) {
		JallaTixAction action = (JallaTixAction) msg.obj;
		JallaTixMessage message = createMessage(action);
		message.callback = this;
		message.params = action.params;
		running.put(message, action);
		new Thread(message.createMessageRunnable()).start();
	}

	@Override
	public void onJallaTixMessageFinish(JallaTixMessage message) {
		JallaTixAction action = running.remove(message);
		if (action != null && action.callback != null) {
			action.result = message.result;
			if (message.result.getInt("StatusCode") == 200) {
				action.callback.onJallaTixActionFinish(action);
			} else {
				action.callback.onJallaTixActionError(action);
			}
		}
	}
}
