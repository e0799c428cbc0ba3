/*
 * Keeps the challenge delegates and, for an accepted challenge, asks the social server for its
 * record, builds a PPYSocialChallengeRecord from the JSON answer and hands it to each delegate
 * registered at that moment; a failed query is only logged.
 */
package com.jalvedex.si;

import android.util.Base64;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialChallengeService;
import com.jalvedex.social.PPYSocialQuery;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The challenge delegates, which hear a challenge once the user accepts it on a page (the page's
 * ppy.acceptChallenge(recordID)). The record is the one the server keeps, a binary payload in
 * Base64.
 */
public class ChallengeManager {
  private static final ChallengeManager instance = new ChallengeManager();
  private final ArrayList<PPYSocialChallengeService.Delegate> delegates = new ArrayList<PPYSocialChallengeService.Delegate>();

  public static ChallengeManager instance() {
    return instance;
  }

  public void addDelegate(PPYSocialChallengeService.Delegate delegate) {
    // Adding a delegate already listed does nothing, so none hears a record twice.
    if (!delegates.contains(delegate)) delegates.add(delegate);
  }

  public void removeDelegate(PPYSocialChallengeService.Delegate delegate) {
    delegates.remove(delegate);
  }

  public void acceptChallenge(final int recordID) {
    // The "challenge" query carries the record id under "recordid"; the record is built only once
    // the server answers.
    SocialManager.getInstance().submitQuery(new PPYSocialQuery("challenge", new PPYSocialQuery.QueryDelegate() {
      public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
        PPYSocialChallengeRecord record = new PPYSocialChallengeRecord();
        record.setRecordID(response.optInt("recordid"));
        record.setChallengeDefinitionID(response.optInt("definitionid"));
        record.setSenderUserID(response.optInt("senderid"));
        record.setReceiverUserID(response.optInt("receiverid"));
        record.setMessage(JsonUtils.getJsonString(response, "message"));
        // A binary payload comes as Base64 text and is decoded to bytes; any other type stays
        // text.
        if (response.optInt("payloadtype") == PPYSocialChallengeRecord.PAYLOAD_BINARY)
          record.setPayloadBinary(Base64.decode(response.optString("payload"), Base64.DEFAULT));
        else record.setPayload(JsonUtils.getJsonString(response, "payload"));
        // Looping over a copy lets a delegate add or remove delegates while it hears the record.
        for (PPYSocialChallengeService.Delegate delegate : new ArrayList<PPYSocialChallengeService.Delegate>(delegates))
          delegate.onChallengeAccepted(record);
      }

      public void onQueryFailed(PPYSocialQuery query, String error) {
        Logger.w("Failed to accept challenge %d: %s", recordID, error);
      }
    }).put("recordid", recordID));
  }
}
