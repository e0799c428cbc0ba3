/*
 * Shows a button that offers one or more actions and reports the chosen one to a delegate. Adding
 * actions, clearing them or setting the combined image each calls refreshSelf, which hides the
 * button when there are no actions, shows the single action's icon for one, and shows the combined
 * drawable for several. A tap fires the lone action directly, or opens a dialog of labels whose
 * chosen index maps back to the action list. The delegate is held only weakly, so events are
 * dropped once it has been collected.
 */
package com.jalvedex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActionsImageButton extends ImageButton implements DialogInterface.OnClickListener, View.OnClickListener
{
  private ArrayList<Action> actions = new ArrayList(4);
  /**
   * Weak, so the button does not keep its delegate alive; getActionDelegate returns null when it
   * is unset or collected.
   */
  private WeakReference<Delegate> actionDelegateRef;
  private Drawable combinedDrawable = null;
  public Object payload;

  public ActionsImageButton(Context context)
  {
    super(context);
    setOnClickListener(this);
    refreshSelf();
  }

  public ActionsImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
    refreshSelf();
  }

  public ActionsImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOnClickListener(this);
    refreshSelf();
  }

  private void fireAction(Action action) {
    Delegate delegate = getActionDelegate();
    if (delegate != null)
      delegate.onActionSelected(this, action);
  }

  private void refreshSelf() {
    if (this.actions.isEmpty()) {
      // An empty button keeps its layout space.
      setVisibility(View.INVISIBLE);
      return;
    }
    // Two or more actions share combinedDrawable; if it was never set, the button shows no image
    // but still becomes visible.
    if (this.actions.size() == 1)
      setImageDrawable(this.actions.get(0).icon);
    else
      setImageDrawable(this.combinedDrawable);
    setVisibility(View.VISIBLE);
  }

  public void addAction(Action action) {
    this.actions.add(action);
    refreshSelf();
  }

  public void clearActions() {
    this.actions.clear();
    refreshSelf();
  }

  public Delegate getActionDelegate() {
    if (this.actionDelegateRef == null)
      return null;
    return this.actionDelegateRef.get();
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // which is a list position, because onClick(View) builds the labels in list order.
    fireAction(this.actions.get(which));
  }

  public void onClick(View view) {
    if (this.actions.size() == 1)
      fireAction(this.actions.get(0));
    CharSequence[] labels;
    int i;
    if (this.actions.size() <= 1)
      return;
    labels = new CharSequence[this.actions.size()];
    for (i = 0; ; i++) {
      if (i >= this.actions.size()) {
        new CustomDialog.Builder(getContext()).setItems(labels, this).create().show();
        return;
      }
      labels[i] = this.actions.get(i).label;
    }
  }

  public void setActionDelegate(Delegate delegate)
  {
    this.actionDelegateRef = new WeakReference(delegate);
  }

  public void setCombinedDrawable(Drawable drawable) {
    this.combinedDrawable = drawable;
    refreshSelf();
  }

  public static interface Delegate
  {
    public void onActionSelected(ActionsImageButton button, Action action);
  }
}
