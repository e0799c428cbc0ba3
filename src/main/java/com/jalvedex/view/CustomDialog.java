/*
 * Builds the dialog's view tree in code as one vertical column: a title view, a frame for the
 * content, and a row of three equal-width buttons. The constructor assembles the whole tree once,
 * and setTitle and setView each change only their own part. The Builder produces a dialog whose
 * content is a list of items.
 */
package com.jalvedex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvedex.si.BitmapUtils;

/**
 * A dialog of a title, a content view and a row of three buttons. The title shows once set; the
 * buttons stay hidden until a subclass shows them.
 */
public class CustomDialog extends Dialog {
  protected DynamicTextView titleView;
  protected Button positiveButton;
  protected Button negativeButton;
  protected Button neutralButton;
  private FrameLayout contentView;

  public CustomDialog(Context context) {
    super(context);
    // requestWindowFeature must come before setContentView. The platform title bar is turned off,
    // and titleView draws the title instead.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    titleView = new DynamicTextView(context);
    titleView.setTextSize(18.0F);
    titleView.setPadding(BitmapUtils.dpToPx(10), BitmapUtils.dpToPx(10), BitmapUtils.dpToPx(10),
        BitmapUtils.dpToPx(10));
    titleView.setVisibility(View.GONE);
    layout.addView(titleView);
    contentView = new FrameLayout(context);
    layout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    LinearLayout buttons = new LinearLayout(context);
    // The buttons are added as positive, neutral and negative, which fixes their left-to-right
    // order in the row.
    positiveButton = addButton(buttons);
    neutralButton = addButton(buttons);
    negativeButton = addButton(buttons);
    layout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    setContentView(layout);
  }

  private Button addButton(LinearLayout buttons) {
    Button button = new Button(getContext());
    button.setVisibility(View.GONE);
    // Zero width with weight 1 splits the row equally among the visible buttons, and buttons that
    // are gone take no space.
    buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
    return button;
  }

  @Override
  public void setTitle(CharSequence title) {
    titleView.setText(title);
    // Null or empty text hides the title again, so no empty padded row is left above the content.
    titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
  }

  public void setView(View view) {
    // Only one content view is kept, so each call replaces the one before.
    contentView.removeAllViews();
    contentView.addView(view);
  }

  public static class Builder {
    private Context context;
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemsListener;

    public Builder(Context context) {
      this.context = context;
    }

    /** A list of items; a tap dismisses the dialog and passes the item's index to listener. */
    public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
      this.items = items;
      this.itemsListener = listener;
      return this;
    }

    public CustomDialog create() {
      final CustomDialog dialog = new CustomDialog(context);
      if (items != null) {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dialog.dismiss();
            // The dialog is dismissed first. With a null listener a tap still closes the dialog,
            // and position is the index into items.
            if (itemsListener != null) itemsListener.onClick(dialog, position);
          }
        });
        dialog.setView(list);
      }
      return dialog;
    }
  }
}
