package com.jallatix.android;

import android.os.Message;

/**
 * One slot of a JallaTixLogicModule: it runs the actions pushed to its id (the message's obj) and
 * cancels those it holds.
 */
abstract class JallaTixSlot {

	abstract boolean hasAction(JallaTixAction action);

	abstract void processCancelJallaTixAction(JallaTixAction action);

	abstract void processMessage(Message msg);
}
