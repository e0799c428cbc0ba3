/*
 * Routes queued actions to slots on one Handler thread. pushJallaTixAction posts a message whose
 * what is the slot id. handleMessage then hands it to the JallaTixSlot registered under that id in
 * slotMap, which subclasses fill. A message whose what equals JallaTixCode.Cancel_AD_Action is
 * instead offered to every slot that holds the action.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;

public abstract class JallaTixLogicModule implements Handler.Callback {
	/**
	 * Bound to the constructing thread's looper, so processMessage and cancel handling run there
	 * whichever thread pushes.
	 */
	protected Handler handler = new Handler(Looper.myLooper(), this);
    protected ConcurrentHashMap<Integer, JallaTixSlot> slotMap = new ConcurrentHashMap<Integer, JallaTixSlot>();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        slotMap.clear();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // cancel request: offered to every slot that holds the action
        if (msg.what == JallaTixCode.Cancel_AD_Action) {
            for (JallaTixSlot slot : slotMap.values()) {
                if (slot.hasAction((JallaTixAction) msg.obj)) {
                    slot.processCancelJallaTixAction((JallaTixAction) msg.obj);
                }
            }

            // Returns false even after cancelling, the same as for an unknown slot.
            return false;
        }

        // A message for an unregistered slot id is dropped. Because the cancel check comes first,
        // a slot whose id equals the cancel code never reaches processMessage.
        if (slotMap.containsKey(msg.what)) {
            slotMap.get(msg.what).processMessage(msg);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Asynchronous: the action is handled later on the handler's looper, not inside this call.
     */
    public final void pushJallaTixAction(int slotId, JallaTixAction action) {
        Message message = handler.obtainMessage(slotId);
        message.obj = action;
        message.sendToTarget();
    }
}
