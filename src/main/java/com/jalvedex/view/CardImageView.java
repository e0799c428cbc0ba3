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

/**
 * Card image with a small state badge in the bottom-right corner. For user and group cards it
 * reloads when the image version changes.
 */
public class CardImageView extends LazyImageView
  implements ImageVersionRegistry.ImageVersionListener
{
  private CardModel card;
  /**
   * type and id are -1 when not tracking image versions; 2 means a user and 4 a chat group.
   */
  private int type = -1;
  private int id = -1;
  private Drawable stateDrawable;

  public CardImageView(Context paramContext) {
    super(paramContext);
  }

  public CardImageView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public CardImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    if (this.stateDrawable != null) {
      int i = getWidth();
      int j = getHeight();
      // The badge side is 16 scaled px, capped at a third of the width; a 30px-wide view gets 10.
      int k = Math.min(BitmapUtils.dpToPx(16), i / 3);
      this.stateDrawable.setBounds(i - k, j - k, i, j);
      this.stateDrawable.draw(paramCanvas);
    }
  }

  /**
   * Ignores updates for other type and id pairs. A positive version builds a versioned URL, so
   * each new version loads a new image; version 0 for a user shows the default avatar. Always
   * returns true.
   */
  public boolean onImageUpdated(int paramInt1, int paramInt2, int paramInt3) {
    if ((this.type == paramInt1) && (this.id == paramInt2)) {
      if (paramInt1 == 2) {
        if (paramInt3 > 0)
          setImageUrl(StringUtils.format("getavatarhead?uid=%d&v=%d", new Object[] { Integer.valueOf(paramInt2), Integer.valueOf(paramInt3) }));
        else
          setDefaultDrawable(AppContext.getBitmapDrawable("avatar_default"));
      }
      else if ((paramInt1 == 4) && (paramInt3 > 0)) {
        setImageUrl(StringUtils.format("getgroupicon?cid=%d&v=%d", new Object[] { Integer.valueOf(paramInt2), Integer.valueOf(paramInt3) }));
      }
    }
    return true;
  }

  public void refreshWithCard(CardModel paramCardModel) {
    // The same card again refreshes only the state badge and grayscale, not the image.
    if (paramCardModel == this.card) {
      setStateDrawable(paramCardModel == null ? 1 : paramCardModel.getState());
      setGrayScaled((paramCardModel != null) && (paramCardModel.isGrayScaled()));
      return;
    }
    this.card = paramCardModel;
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

    setDefaultDrawable(paramCardModel.getDefaultDrawable());
    setImageUrl(paramCardModel.getImageUrl());
    setStateDrawable(paramCardModel.getState());

    // Cleared first so that cards of other kinds do not track versions.
    versions.removeDelegate(this, this.type, this.id);
    this.type = -1;
    this.id = -1;
    if ((paramCardModel instanceof UserCard)) {
      UserCard localUserCard = (UserCard)paramCardModel;
      // A user id of 0 skips version tracking and keeps the card's own image URL.
      if (localUserCard.getUserID() != 0)
        setUserID(localUserCard.getUserID());
    } else if ((paramCardModel instanceof ContactCard)) {
      ContactCard localContactCard = (ContactCard)paramCardModel;
      setUserID(localContactCard.userId);
    } else if ((paramCardModel instanceof FriendCard)) {
      FriendCard localFriendCard = (FriendCard)paramCardModel;
      setUserID(localFriendCard.userId);
    } else if ((paramCardModel instanceof MemberCard)) {
      MemberCard localMemberCard = (MemberCard)paramCardModel;
      setUserID(localMemberCard.userId);
    } else if ((paramCardModel instanceof ChatGroupCard)) {
      ChatGroupCard localChatGroupCard = (ChatGroupCard)paramCardModel;
      setChatGroupID(localChatGroupCard.groupId);
    }

    setGrayScaled(paramCardModel.isGrayScaled());
  }

  protected void setChatGroupID(int paramInt) {
    this.type = 4;
    this.id = paramInt;
    ImageVersionRegistry versions = AppServices.getImageVersions();
    // A positive version loads the versioned icon and -1 waits for an update; 0 keeps the card's
    // image.
    int j = versions.getVersion(this.type, this.id);
    if (j > 0)
      setImageUrl(StringUtils.format("getgroupicon?cid=%d&v=%d", new Object[] { Integer.valueOf(paramInt), Integer.valueOf(j) }));
    else if (j == -1)
      versions.addDelegate(this, this.type, this.id);
  }

  protected void setStateDrawable(int paramInt)
  {
    // Only states 2 and 3 have a badge; any other state clears it. It appears on the next draw.
    this.stateDrawable = null;
    if (paramInt == 3) {
      this.stateDrawable = AppContext.getDrawable("state_3");
    } else {
      if (paramInt != 2) {
        return;
      }
      this.stateDrawable = AppContext.getDrawable("state_2");
    }

  }

  protected void setUserID(int paramInt)
  {
    this.type = 2;
    this.id = paramInt;
    ImageVersionRegistry versions = AppServices.getImageVersions();
    int j = versions.getVersion(this.type, this.id);
    if (j > 0)
      setImageUrl(StringUtils.format("getavatarhead?uid=%d&v=%d", new Object[] { Integer.valueOf(paramInt), Integer.valueOf(j) }));
    else if (j == 0)
      setDefaultDrawable(AppContext.getBitmapDrawable("avatar_default"));
    else if (j == -1)
      versions.addDelegate(this, this.type, this.id);
  }
}
