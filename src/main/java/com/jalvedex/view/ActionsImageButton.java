package com.jalvedex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows nothing with no actions, the single action's icon with one, and the combined drawable with
 * several. A tap fires a lone action directly; with several it opens a list dialog whose item
 * index maps back into actions.
 */
public class ActionsImageButton extends ImageButton implements DialogInterface.OnClickListener, View.OnClickListener
{
  private ArrayList<Action> actions = new ArrayList(4);
  /**
   * Held weakly so the button does not keep its delegate alive; once the delegate is collected,
   * selections are dropped.
   */
  private WeakReference<Delegate> actionDelegateRef;
  private Drawable combinedDrawable = null;
  public Object payload;

  public ActionsImageButton(Context paramContext)
  {
    super(paramContext);
    setOnClickListener(this);
    refreshSelf();
  }

  public ActionsImageButton(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    setOnClickListener(this);
    refreshSelf();
  }

  public ActionsImageButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    setOnClickListener(this);
    refreshSelf();
  }

  private void fireAction(Action paramAction) {
    Delegate localDelegate = getActionDelegate();
    if (localDelegate != null)
      localDelegate.onActionSelected(this, paramAction);
  }

  private void refreshSelf() {
    if (this.actions.isEmpty()) {
      // 4 is INVISIBLE, so an empty button keeps its layout space.
      setVisibility(4);
      return;
    }
    if (this.actions.size() == 1)
      setImageDrawable(((Action)this.actions.get(0)).icon);
    else
      setImageDrawable(this.combinedDrawable);
    setVisibility(0);
  }

  public void addAction(Action paramAction) {
    this.actions.add(paramAction);
    refreshSelf();
  }

  public void clearActions() {
    this.actions.clear();
    refreshSelf();
  }

  public Delegate getActionDelegate() {
    if (this.actionDelegateRef == null)
      return null;
    return (Delegate)this.actionDelegateRef.get();
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The index is the position in the list the dialog was built from, so actions must not change
    // while the dialog is open.
    fireAction((Action)this.actions.get(paramInt));
  }

  public void onClick(View paramView) {
    if (this.actions.size() == 1)
      fireAction((Action)this.actions.get(0));
    CharSequence[] arrayOfCharSequence;
    int i;
    // With zero or one action, stop here; a single action was already fired above.
    while (this.actions.size() <= 1)
      return;
    arrayOfCharSequence = new CharSequence[this.actions.size()];
    for (i = 0; ; i++) {
      if (i >= this.actions.size()) {
        new CustomDialog.Builder(getContext()).setItems(arrayOfCharSequence, this).create().show();
        return;
      }
      arrayOfCharSequence[i] = ((Action)this.actions.get(i)).label;
    }
  }

  public void setActionDelegate(Delegate paramDelegate)
  {
    this.actionDelegateRef = new WeakReference(paramDelegate);
  }

  public void setCombinedDrawable(Drawable paramDrawable) {
    this.combinedDrawable = paramDrawable;
    refreshSelf();
  }

  public static abstract interface Delegate
  {
    public abstract void onActionSelected(ActionsImageButton paramActionsImageButton, Action paramAction);
  }
}
