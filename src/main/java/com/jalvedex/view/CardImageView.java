/*
 * Shows a card's picture with a small state badge in its bottom-right corner. refreshWithCard sets
 * the default image, URL, badge and grayscale from the card, and for user, contact, friend, member
 * and chat-group cards tracks a picture version by type and id: 2 for users, 4 for groups. A known
 * positive version loads a versioned URL at once, while version -1 registers this view with the
 * version registry so onImageUpdated loads it later. The previous type and id are unregistered
 * before each new card.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppServices;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.CardModel;
import com.jalvedex.si.ChatGroupCard;
import com.jalvedex.si.ContactCard;
import com.jalvedex.si.FriendCard;
import com.jalvedex.si.ImageVersionRegistry;
import com.jalvedex.si.MemberCard;
import com.jalvedex.si.StringUtils;
import com.jalvedex.si.UserCard;

public class CardImageView extends LazyImageView
  implements ImageVersionRegistry.ImageVersionListener
{
  private CardModel card;
  /**
   * type and id are -1 while no version is tracked.
   */
  private int type = -1;
  private int id = -1;
  private Drawable stateDrawable;

  public CardImageView(Context context) {
    super(context);
  }

  public CardImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CardImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.stateDrawable != null) {
      int width = getWidth();
      int height = getHeight();
      // The badge side is 16dp, capped at a third of the width; a 30px-wide view gets a 10px badge
      // whenever 16dp is more than 10px.
      int side = Math.min(BitmapUtils.dpToPx(16), width / 3);
      this.stateDrawable.setBounds(width - side, height - side, width, height);
      this.stateDrawable.draw(canvas);
    }
  }

  /**
   * Ignores updates for other types or ids. For users, a version of 0 or less falls back to the
   * default avatar; for groups, only positive versions change anything. Always returns true.
   */
  public boolean onImageUpdated(int type, int id, int version) {
    if ((this.type == type) && (this.id == id)) {
      if (type == 2) {
        if (version > 0)
          setImageUrl(StringUtils.format("getavatarhead?uid=%d&v=%d", id, version));
        else
          setDefaultDrawable(AppContext.getBitmapDrawable("avatar_default"));
      }
      else if ((type == 4) && (version > 0)) {
        setImageUrl(StringUtils.format("getgroupicon?cid=%d&v=%d", id, version));
      }
    }
    return true;
  }

  public void refreshWithCard(CardModel cardModel) {
    // Same card again: only the badge and grayscale are refreshed, leaving images and registration
    // alone.
    if (cardModel == this.card) {
      setStateDrawable(cardModel == null ? 1 : cardModel.getState());
      setGrayScaled((cardModel != null) && (cardModel.isGrayScaled()));
      return;
    }
    this.card = cardModel;
    ImageVersionRegistry versions = AppServices.getImageVersions();

    // No card: clears both images and the URL with its pending request, removes the badge (state 1
    // has none) and stops listening for the current type and id.
    if (this.card == null) {
      setDefaultDrawable(null);
      setImageUrl(null);
      setGrayScaled(false);
      setStateDrawable(1);
      versions.removeDelegate(this, this.type, this.id);
      return;
    }

    setDefaultDrawable(cardModel.getDefaultDrawable());
    setImageUrl(cardModel.getImageUrl());
    setStateDrawable(cardModel.getState());

    // Stops listening for the previous ids and resets them, so a card type below that sets no id
    // leaves nothing tracked.
    versions.removeDelegate(this, this.type, this.id);
    this.type = -1;
    this.id = -1;
    if ((cardModel instanceof UserCard)) {
      UserCard userCard = (UserCard)cardModel;
      // A user card with id 0 tracks nothing and keeps the card's own image.
      if (userCard.getUserID() != 0)
        setUserID(userCard.getUserID());
    } else if ((cardModel instanceof ContactCard)) {
      ContactCard contactCard = (ContactCard)cardModel;
      setUserID(contactCard.userId);
    } else if ((cardModel instanceof FriendCard)) {
      FriendCard friendCard = (FriendCard)cardModel;
      setUserID(friendCard.userId);
    } else if ((cardModel instanceof MemberCard)) {
      MemberCard memberCard = (MemberCard)cardModel;
      setUserID(memberCard.userId);
    } else if ((cardModel instanceof ChatGroupCard)) {
      ChatGroupCard chatGroupCard = (ChatGroupCard)cardModel;
      setChatGroupID(chatGroupCard.groupId);
    }

    setGrayScaled(cardModel.isGrayScaled());
  }

  protected void setChatGroupID(int groupID) {
    this.type = 4;
    this.id = groupID;
    ImageVersionRegistry versions = AppServices.getImageVersions();
    // Unlike users, a group with version 0 keeps the card's own default image.
    int version = versions.getVersion(this.type, this.id);
    if (version > 0)
      setImageUrl(StringUtils.format("getgroupicon?cid=%d&v=%d", groupID, version));
    else if (version == -1)
      versions.addDelegate(this, this.type, this.id);
  }

  protected void setStateDrawable(int state)
  {
    this.stateDrawable = null;
    // Only states 2 and 3 have badges; any other state clears it.
    if (state == 3) {
      this.stateDrawable = AppContext.getDrawable("state_3");
    } else {
      if (state != 2) {
        return;
      }
      this.stateDrawable = AppContext.getDrawable("state_2");
    }

  }

  protected void setUserID(int userID)
  {
    this.type = 2;
    this.id = userID;
    ImageVersionRegistry versions = AppServices.getImageVersions();
    int version = versions.getVersion(this.type, this.id);
    // Version 0 shows the default avatar; -1 means the version isn't known yet, so the view waits
    // for onImageUpdated.
    if (version > 0)
      setImageUrl(StringUtils.format("getavatarhead?uid=%d&v=%d", userID, version));
    else if (version == 0)
      setDefaultDrawable(AppContext.getBitmapDrawable("avatar_default"));
    else if (version == -1)
      versions.addDelegate(this, this.type, this.id);
  }
}
