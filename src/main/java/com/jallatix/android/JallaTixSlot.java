package com.jallatix.android;

import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One slot of a JallaTixLogicModule: each action pushed to its id (the message's obj) is sent as the
 * message createMessage makes, run on a thread of its own; the slot holds the action until that
 * message finished. A cancelled action's answer goes unheard.
 */
abstract class JallaTixSlot implements IJallaTixMessageCallback {

	private final ConcurrentHashMap<JallaTixMessage, JallaTixAction> running = new ConcurrentHashMap<JallaTixMessage, JallaTixAction>();

	abstract JallaTixMessage createMessage(JallaTixAction action);

	boolean hasAction(JallaTixAction action) {
		return running.containsValue(action);
	}

	void processCancelJallaTixAction(JallaTixAction action) {
		running.keySet().removeAll(action.messageQueue);
		action.messageQueue.clear();
	}

	void processMessage(Message msg) {
		JallaTixAction action = (JallaTixAction) msg.obj;
		JallaTixMessage message = createMessage(action);
		message.callback = this;
		action.messageQueue.add(message);
		running.put(message, action);
		new Thread(message.createMessageRunnable()).start();
	}

	@Override
	public void onJallaTixMessageFinish(JallaTixMessage message) {
		JallaTixAction action = running.remove(message);
		if (action != null) {
			action.messageQueue.remove(message);
		}
	}
}
