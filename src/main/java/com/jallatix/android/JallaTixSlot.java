package com.jallatix.android;

import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One slot of a JallaTixLogicModule: each action pushed to its id (the message's obj) is sent as the
 * message createMessage makes, run on a thread of its own; the slot holds the action until that
 * message finished or the action is cancelled.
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
		running.put(message, action);
		new Thread(message.createMessageRunnable()).start();
	}

	@Override
	public void onJallaTixMessageFinish(JallaTixMessage message) {
		running.remove(message);
	}
}
