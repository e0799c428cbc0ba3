/*
 * Robolectric tests, run with native graphics so drawing can be sampled, of small view classes
 * built on the activity that setUp sets as AppContext. draw measures a view to an exact size, lays
 * it out and renders it into a new ARGB bitmap so that single pixels can be checked. The tests
 * drive a badge, a loading mask with a timed message, a progress dialog, an image button that
 * fires one action or lists several, and a pausable adapter's change notices.
 */
package com.jalvedex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalvedex.si.AppContext;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The widgets an app or the social screens place, drawn from their resources. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    AppContext.setApplicationContext(activity);
  }

  private static Bitmap draw(View view, int width, int height) {
    // Exact specs on both axes make the view take exactly width by height whatever its layout
    // params, so pixel positions are fixed.
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void badgeViewShowsItsCountOnTheBadgeAndHidesWhenEmpty() {
    BadgeView badge = new BadgeView(activity);
    // The badge is placed in a parent before the checks; with no value set it starts invisible.
    new FrameLayout(activity).addView(badge);
    assertEquals(View.INVISIBLE, badge.getVisibility());
    badge.setBadgeValue("12");
    assertEquals("12", badge.getText().toString());
    assertEquals(View.VISIBLE, badge.getVisibility());
    // OR-ing in 0xFF000000 forces full alpha, so the centre pixel of the 20x20 drawing is compared
    // on its colour alone.
    assertEquals(Color.rgb(0xD3, 0x2F, 0x2F), draw(badge, 20, 20).getPixel(10, 10) | 0xFF000000);
    // An empty string hides the badge again.
    badge.setBadgeValue("");
    assertEquals(View.INVISIBLE, badge.getVisibility());
  }

  @Test
  public void maskLoadingViewCoversItsParentAndTimesOutToItsMessage() {
    FrameLayout parent = new FrameLayout(activity);
    MaskLoadingView mask = new MaskLoadingView(activity);
    // showInView adds the mask to parent and makes it clickable, so it takes the touches meant for
    // the views beneath it.
    mask.showInView(parent, true);
    assertSame(parent, mask.getParent());
    assertTrue(mask.isClickable());
    // At 9 seconds the text is still the loading one and one more second changes it, so the slow
    // message appears between 9 and 10 seconds after showing.
    ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
    assertEquals("Loading…", mask.getLoadingView().getTextView().getText().toString());
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals("The network is slow, still loading…", mask.getLoadingView().getTextView().getText().toString());
    // hide removes the mask from its parent.
    mask.hide(true);
    assertEquals(0, parent.getChildCount());
  }

  @Test
  public void overlayProgressDialogShowsItsMessageAndLoading() {
    // The message is set before show and must be visible once the dialog shows.
    OverlayProgressDialog dialog = new OverlayProgressDialog(activity);
    dialog.setMessage("Saving");
    dialog.show();
    assertSame(dialog, ShadowDialog.getLatestDialog());
    assertEquals("Saving", dialog.getMessageView().getText().toString());
    assertTrue(dialog.getMessageView().isShown());
    dialog.showLoading();
    assertTrue(dialog.isLoading());
    dialog.hideLoading();
    assertFalse(dialog.isLoading());
  }

  @Test
  public void actionsImageButtonFiresOneActionOrListsSeveral() {
    final ArrayList<Action> fired = new ArrayList<Action>();
    ActionsImageButton.Delegate delegate = new ActionsImageButton.Delegate() {
      public void onActionSelected(ActionsImageButton button, Action action) {
        fired.add(action);
      }
    };
    ActionsImageButton button = new ActionsImageButton(activity);
    button.setActionDelegate(delegate);
    // With no actions the button is invisible; one action makes its icon the button's drawable,
    // and a click fires that action directly.
    assertEquals(View.INVISIBLE, button.getVisibility());
    Action chat = new Action(new ColorDrawable(Color.BLUE), "Chat");
    button.addAction(chat);
    assertSame(chat.icon, button.getDrawable());
    button.performClick();
    assertEquals(1, fired.size());
    assertSame(chat, fired.get(0));

    Action mail = new Action(new ColorDrawable(Color.GREEN), "Mail");
    // With a second action a click fires nothing and instead opens a dialog that lists the titles.
    button.addAction(mail);
    button.performClick();
    assertEquals(1, fired.size());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Reaches the ListView by child index: content, its first child, that child's second child,
    // then its first child; any change to the dialog's layout breaks this path.
    ListView list = (ListView) ((ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content))
        .getChildAt(0)).getChildAt(1)).getChildAt(0);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("Mail", list.getAdapter().getItem(1));
    // Position 1 picks Mail, which fires as the second action, and the choice dismisses the
    // dialog.
    list.performItemClick(null, 1, 1);
    assertSame(mail, fired.get(1));
    assertFalse(dialog.isShowing());
  }

  @Test
  public void basePausableAdapterDropsNoticesWhilePausedAndCatchesUp() {
    // An anonymous subclass with empty data, since only the base class's pause behaviour is under
    // test.
    BasePausableAdapter adapter = new BasePausableAdapter() {
      public int getCount() { return 0; }
      public Object getItem(int position) { return null; }
      public long getItemId(int position) { return position; }
      public View getView(int position, View convertView, ViewGroup parent) { return null; }
    };
    final int[] changes = { 0 };
    adapter.registerDataSetObserver(new DataSetObserver() {
      public void onChanged() { changes[0]++; }
    });
    // While paused, two notifications reach no observer; unpausing sends exactly one, and after
    // that each notify passes straight through.
    adapter.setPaused(true);
    adapter.notifyDataSetChanged();
    adapter.notifyDataSetChanged();
    assertEquals(0, changes[0]);
    adapter.setPaused(false);
    assertEquals(1, changes[0]);
    adapter.notifyDataSetChanged();
    assertEquals(2, changes[0]);
  }
}
