package com.jalvedex.social;

import android.content.Context;

import com.jalvedex.si.ChallengeManager;
import com.jalvedex.si.SocialManager;

/**
 * The service to send challenges and be notified of challenge records.
 */
public class PPYSocialChallengeService {
	
	/** Challenge success status. */
	public static final int STATUS_SUCCESS = 2;
	/** Challenge fail status. */
	public static final int STATUS_FAILED = 3;
	
	/**
	 * Created eagerly; the private constructor makes getInstance the only way to obtain it.
	 */
	private static PPYSocialChallengeService instance = new PPYSocialChallengeService();
	private PPYSocialChallengeService() {}
	public static PPYSocialChallengeService getInstance() {
		return instance;
	}
	
	/*-------------------------------------------------------------------------------*/
	public interface Delegate {
		public void onChallengeAccepted(PPYSocialChallengeRecord challengeRecord);
	}
	/*-------------------------------------------------------------------------------*/
	
	/**
	 * Add a delegate which will be notified of challenges.
	 * @param delegate
	 */
	public void addDelegate(Delegate delegate) {
		ChallengeManager.instance().addDelegate(delegate);
	}
	
	/**
	 * Remove a previously added delegate.
	 * @param delegate
	 */
	public void removedelegate(Delegate delegate) {
		// Apps call this public method by its lower-case "removedelegate" name.
		ChallengeManager.instance().removeDelegate(delegate);
	}
	
	/**
	 * Send one challenge request to server.
	 * 
	 * @param context
	 * @param record created  by user
	 * @param delegate query result will be notified to the delegate.
	 * @return <code>PPYSocialQuery</code> instance.
	 */
	public PPYSocialQuery sendChallenge(Context context, PPYSocialChallengeRecord record, PPYSocialQuery.QueryDelegate delegate) {
		// Unlike PPYSocial methods, this is not gated by checkInitialized and has no catch, so
		// exceptions reach the caller.
		return SocialManager.getInstance().sendChallenge(context, record, delegate);
	}
	 
	
	 /**
   * Update the status of a challenge on the server.
   * @param recordID the challenge record you received.
   * @param status the new challenge status.
   * @param delegate query result will be notified to the delegate.
   * @return <code>PPYSocialQuery</code> instance.
   */
	public PPYSocialQuery updateChallengeStatus(int recordID, int status, PPYSocialQuery.QueryDelegate delegate) {
		// status is expected to be STATUS_SUCCESS (2) or STATUS_FAILED (3). It is forwarded
		// without checking.
		return SocialManager.getInstance().updateChallengeStatus(recordID, status, delegate);
	}
}
