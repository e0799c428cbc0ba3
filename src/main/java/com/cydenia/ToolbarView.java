/*
 * Builds a horizontal toolbar of image buttons and turns taps into action strings for a listener.
 * addButtons clears the bar, adds a toggle button first and then one button for each recognised
 * name in the given order, each centred in its own FrameLayout slot of equal weight and drawn from
 * pressed and normal icon files under the app's toolbaricon directory. One shared click listener
 * matches the tapped view against the button fields, so those fields must point at the buttons
 * currently shown. The toggle slides every other button out or back in, flips the collapsed flag
 * and reports switch.
 */
package com.cydenia;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;

public final class ToolbarView extends LinearLayout {
    private ImageButton previousButton;
    private ImageButton toggleButton;
    private ImageButton nextButton;
    private ImageButton closeButton;
    private ImageButton refreshButton;
    private ImageButton shareButton;
    private ImageButton browserButton;
    /**
     * One params object shared by every button and one shared by every slot, both built once in
     * the constructor.
     */
    private FrameLayout.LayoutParams buttonParams;
    private LinearLayout.LayoutParams containerParams;
    /**
     * False while the optional buttons are visible; flipped on each toggle tap and reset by
     * addButtons.
     */
    private boolean collapsed = false;
    /**
     * May be null, in which case taps still animate but no action is reported.
     */
    private ToolbarListener listener;

    /**
     * Single handler for every button; it identifies the tapped button by reference against the
     * fields, so a view that no field points at falls through every branch and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Animation buttonAnimation;
            // When collapsed, each existing optional button is made visible and slides in;
            // otherwise each is set to GONE and slides out. Missing buttons are skipped by their
            // null checks.
            if (view == ToolbarView.this.toggleButton) {
                // The toggle button slides the other buttons in or out
                if (ToolbarView.this.collapsed) {
                    // Slides in from the left: the x offset runs from minus one parent width to
                    // zero over 500 ms, speeding up as it goes.
                    if (ToolbarView.this.previousButton != null) {
                        ToolbarView.this.previousButton.setVisibility(View.VISIBLE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.previousButton.startAnimation(buttonAnimation);
                    }

                    // Slides in from one parent width to the right.
                    if (ToolbarView.this.nextButton != null) {
                        ToolbarView.this.nextButton.setVisibility(View.VISIBLE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.nextButton.startAnimation(buttonAnimation);
                    }

                    // Drops in from one parent height above, the y offset running from -1 to 0.
                    if (ToolbarView.this.closeButton != null) {
                        ToolbarView.this.closeButton.setVisibility(View.VISIBLE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, -1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.closeButton.startAnimation(buttonAnimation);
                    }

                    // Comes in from the left, like the previous button.
                    if (ToolbarView.this.refreshButton != null) {
                        ToolbarView.this.refreshButton.setVisibility(View.VISIBLE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.refreshButton.startAnimation(buttonAnimation);
                    }

                    // Comes in from the right, like the next button.
                    if (ToolbarView.this.browserButton != null) {
                        ToolbarView.this.browserButton.setVisibility(View.VISIBLE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.browserButton.startAnimation(buttonAnimation);
                    }

                    // Also comes in from the right.
                    if (ToolbarView.this.shareButton != null) {
                        ToolbarView.this.shareButton.setVisibility(View.VISIBLE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.shareButton.startAnimation(buttonAnimation);
                    }
                } else {
                    // Collapsing mirrors the expand paths in reverse, here with the x offset
                    // running from zero to minus one parent width; only the button becomes GONE,
                    // its FrameLayout slot stays in the row.
                    if (ToolbarView.this.previousButton != null) {
                        ToolbarView.this.previousButton.setVisibility(View.GONE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, -1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.previousButton.startAnimation(buttonAnimation);
                    }

                    // Leaves toward the right, from zero to plus one parent width.
                    if (ToolbarView.this.nextButton != null) {
                        ToolbarView.this.nextButton.setVisibility(View.GONE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.nextButton.startAnimation(buttonAnimation);
                    }

                    // Leaves upward, the y offset running from zero to minus one parent height.
                    if (ToolbarView.this.closeButton != null) {
                        ToolbarView.this.closeButton.setVisibility(View.GONE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, -1.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.closeButton.startAnimation(buttonAnimation);
                    }

                    // Leaves to the left, like the previous button.
                    if (ToolbarView.this.refreshButton != null) {
                        ToolbarView.this.refreshButton.setVisibility(View.GONE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, -1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.refreshButton.startAnimation(buttonAnimation);
                    }

                    // Leaves to the right, like the next button.
                    if (ToolbarView.this.browserButton != null) {
                        ToolbarView.this.browserButton.setVisibility(View.GONE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.browserButton.startAnimation(buttonAnimation);
                    }

                    // Also leaves to the right.
                    if (ToolbarView.this.shareButton != null) {
                        ToolbarView.this.shareButton.setVisibility(View.GONE);
                        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 1.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F,
                                Animation.RELATIVE_TO_PARENT, 0.0F);
                        buttonAnimation.setDuration(500L);
                        buttonAnimation.setInterpolator(new AccelerateInterpolator());
                        ToolbarView.this.shareButton.startAnimation(buttonAnimation);
                    }
                }

                // Flipped only after the branch, so the branch acts on the state before the tap;
                // the listener hears switch on every toggle tap, in either direction.
                ToolbarView.this.collapsed = !ToolbarView.this.collapsed;
                if (ToolbarView.this.listener != null)
                    ToolbarView.this.listener.onAction("switch");
            } else if (view == ToolbarView.this.previousButton) {
                if (ToolbarView.this.listener != null)
                    ToolbarView.this.listener.onAction("previous");
            } else if (view == ToolbarView.this.nextButton) {
                if (ToolbarView.this.listener != null)
                    ToolbarView.this.listener.onAction("next");
            } else if (view == ToolbarView.this.closeButton) {
                if (ToolbarView.this.listener != null)
                    ToolbarView.this.listener.onAction("close");
            } else if (view == ToolbarView.this.refreshButton) {
                if (ToolbarView.this.listener != null)
                    ToolbarView.this.listener.onAction("refresh");
            } else if (view == ToolbarView.this.browserButton) {
                if (ToolbarView.this.listener != null)
                    ToolbarView.this.listener.onAction("browser");
            } else if (view == ToolbarView.this.shareButton) {
                if (ToolbarView.this.listener != null)
                    ToolbarView.this.listener.onAction("share");
            }
        }
    };

    public ToolbarView(Context context) {
        super(context);
        // Buttons are 36 dp square converted to pixels with the screen density; at density 2.0
        // that is 72 by 72, and the int cast drops any fraction, so 1.33 gives 47.
        int buttonSize = (int) (36.0F * getResources().getDisplayMetrics().density);
        this.buttonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        // The button sits centred in its slot.
        this.buttonParams.gravity = Gravity.CENTER;
        // With weight 1 every slot gets an equal share of the toolbar width.
        this.containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.containerParams.weight = 1.0F;
        this.containerParams.gravity = Gravity.CENTER;
    }

    /**
     * Rebuilds the toolbar from scratch: every field is cleared first so no button from an earlier
     * call can match a tap. A null or empty array leaves only the toggle; unrecognised names are
     * skipped; a repeated name adds another slot and the field then refers to the last one. For
     * {"previous", "next", "close"} the bar holds four equal slots: toggle, previous, next, close.
     */
    public final void addButtons(String[] buttons) {
        this.removeAllViews();
        this.toggleButton = null;
        this.previousButton = null;
        this.nextButton = null;
        this.closeButton = null;
        this.refreshButton = null;
        this.shareButton = null;
        this.browserButton = null;
        // The new buttons are all shown, so the next toggle tap hides them.
        this.collapsed = false;
        FrameLayout container = new FrameLayout(this.getContext());
        this.toggleButton = new ImageButton(this.getContext());
        // Icons are read as files from the app's internal files directory rather than from
        // resources, so they must be placed there before this runs.
        String iconPath = this.getContext().getFilesDir() + File.separator + "toolbaricon" + File.separator;
        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed entry must come
        // before the empty set, which matches every state.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                BitmapDrawable.createFromPath(iconPath + "actionbtn1.png"));
        stateDrawable.addState(new int[0],
                BitmapDrawable.createFromPath(iconPath + "actionbtn2.png"));
        this.toggleButton.setBackgroundDrawable(stateDrawable);
        this.toggleButton.setOnClickListener(this.clickListener);
        // The toggle always takes the first slot, ahead of any requested button.
        container.addView(this.toggleButton, this.buttonParams);
        this.addView(container, this.containerParams);

        if (buttons != null && buttons.length > 0) {
            // Slots are appended in array order, so the array sets the left-to-right order after
            // the toggle.
            for (String button : buttons) {
                // Drawn with close1.png when pressed and close2.png otherwise; each branch below
                // follows this pattern with its own icon pair and field.
                if ("close".equals(button)) {
                    FrameLayout buttonContainer = new FrameLayout(this.getContext());
                    this.closeButton = new ImageButton(this.getContext());
                    String buttonIconPath = this.getContext().getFilesDir() + File.separator + "toolbaricon" + File.separator;
                    StateListDrawable buttonDrawable = new StateListDrawable();
                    buttonDrawable.addState(new int[]{android.R.attr.state_pressed},
                            BitmapDrawable.createFromPath(buttonIconPath + "close1.png"));
                    buttonDrawable.addState(new int[0],
                            BitmapDrawable.createFromPath(buttonIconPath + "close2.png"));
                    this.closeButton.setBackgroundDrawable(buttonDrawable);
                    this.closeButton.setOnClickListener(this.clickListener);
                    buttonContainer.addView(this.closeButton, this.buttonParams);
                    this.addView(buttonContainer, this.containerParams);
                } else if ("previous".equals(button)) {
                    FrameLayout buttonContainer = new FrameLayout(this.getContext());
                    this.previousButton = new ImageButton(this.getContext());
                    String buttonIconPath = this.getContext().getFilesDir() + File.separator + "toolbaricon" + File.separator;
                    StateListDrawable buttonDrawable = new StateListDrawable();
                    buttonDrawable.addState(new int[]{android.R.attr.state_pressed},
                            BitmapDrawable.createFromPath(buttonIconPath + "back1.png"));
                    buttonDrawable.addState(new int[0],
                            BitmapDrawable.createFromPath(buttonIconPath + "back2.png"));
                    this.previousButton.setBackgroundDrawable(buttonDrawable);
                    this.previousButton.setOnClickListener(this.clickListener);
                    buttonContainer.addView(this.previousButton, this.buttonParams);
                    this.addView(buttonContainer, this.containerParams);
                } else if ("next".equals(button)) {
                    FrameLayout buttonContainer = new FrameLayout(this.getContext());
                    this.nextButton = new ImageButton(this.getContext());
                    String buttonIconPath = this.getContext().getFilesDir() + File.separator + "toolbaricon" + File.separator;
                    StateListDrawable buttonDrawable = new StateListDrawable();
                    buttonDrawable.addState(new int[]{android.R.attr.state_pressed},
                            BitmapDrawable.createFromPath(buttonIconPath + "forward1.png"));
                    buttonDrawable.addState(new int[0],
                            BitmapDrawable.createFromPath(buttonIconPath + "forward2.png"));
                    this.nextButton.setBackgroundDrawable(buttonDrawable);
                    this.nextButton.setOnClickListener(this.clickListener);
                    buttonContainer.addView(this.nextButton, this.buttonParams);
                    this.addView(buttonContainer, this.containerParams);
                } else if ("refresh".equals(button)) {
                    FrameLayout buttonContainer = new FrameLayout(this.getContext());
                    this.refreshButton = new ImageButton(this.getContext());
                    String buttonIconPath = this.getContext().getFilesDir() + File.separator + "toolbaricon" + File.separator;
                    StateListDrawable buttonDrawable = new StateListDrawable();
                    buttonDrawable.addState(new int[]{android.R.attr.state_pressed},
                            BitmapDrawable.createFromPath(buttonIconPath + "refresh1.png"));
                    buttonDrawable.addState(new int[0],
                            BitmapDrawable.createFromPath(buttonIconPath + "refresh2.png"));
                    this.refreshButton.setBackgroundDrawable(buttonDrawable);
                    this.refreshButton.setOnClickListener(this.clickListener);
                    buttonContainer.addView(this.refreshButton, this.buttonParams);
                    this.addView(buttonContainer, this.containerParams);
                } else if ("share".equals(button)) {
                    FrameLayout buttonContainer = new FrameLayout(this.getContext());
                    this.shareButton = new ImageButton(this.getContext());
                    String buttonIconPath = this.getContext().getFilesDir() + File.separator + "toolbaricon" + File.separator;
                    StateListDrawable buttonDrawable = new StateListDrawable();
                    buttonDrawable.addState(new int[]{android.R.attr.state_pressed},
                            BitmapDrawable.createFromPath(buttonIconPath + "share1.png"));
                    buttonDrawable.addState(new int[0],
                            BitmapDrawable.createFromPath(buttonIconPath + "share2.png"));
                    this.shareButton.setBackgroundDrawable(buttonDrawable);
                    this.shareButton.setOnClickListener(this.clickListener);
                    buttonContainer.addView(this.shareButton, this.buttonParams);
                    this.addView(buttonContainer, this.containerParams);
                } else if ("browser".equals(button)) {
                    FrameLayout buttonContainer = new FrameLayout(this.getContext());
                    this.browserButton = new ImageButton(this.getContext());
                    String buttonIconPath = this.getContext().getFilesDir() + File.separator + "toolbaricon" + File.separator;
                    StateListDrawable buttonDrawable = new StateListDrawable();
                    buttonDrawable.addState(new int[]{android.R.attr.state_pressed},
                            BitmapDrawable.createFromPath(buttonIconPath + "safari1.png"));
                    buttonDrawable.addState(new int[0],
                            BitmapDrawable.createFromPath(buttonIconPath + "safari2.png"));
                    this.browserButton.setBackgroundDrawable(buttonDrawable);
                    this.browserButton.setOnClickListener(this.clickListener);
                    buttonContainer.addView(this.browserButton, this.buttonParams);
                    this.addView(buttonContainer, this.containerParams);
                }
            }
        }
    }

    /**
     * Can be replaced or cleared at any time, since the click listener reads this field on every
     * tap.
     */
    public final void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    /**
     * Receives one of switch, previous, next, close, refresh, browser or share.
     */
    public interface ToolbarListener {
        void onAction(String action);
    }
}
