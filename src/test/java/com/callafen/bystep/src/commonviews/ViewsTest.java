/*
 * Builds ErrorView, ContactView and BystepNavigationView in code, from attribute sets made by
 * Robolectric, and checks their visibility, colours, started intents, selection and measured
 * width. AppHost hosts the app before each test and releases it afterwards.
 */
package com.callafen.bystep.src.commonviews;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callafen.bystep.src.commonviews.model.ContactItem;
import com.callafen.bystep.src.commonviews.view.BystepNavigationView;
import com.callafen.bystep.src.commonviews.view.ContactView;
import com.callafen.bystep.src.commonviews.view.ErrorView;
import com.callafen.eplaygames.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AppHost;

import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ErrorView, ContactView and BystepNavigationView on an AppCompat-themed screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    Activity activity;

    @Before
    public void setUp() {
        AppHost.host();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppHost.release();
    }

    @Test
    public void errorViewShowsMessageAndIconInErrorColourWhileSet() {
        // errorColor is set to red here; the plain view below gets null attributes and must not
        // turn red.
        ErrorView view = new ErrorView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.errorColor, "#ff0000").build());
        assertEquals(View.GONE, view.getTextViewError().getVisibility());
        assertEquals(View.GONE, view.getImageViewError().getVisibility());

        view.setErrorWithIcon("No content", R.drawable.bgnothing);
        assertEquals(View.VISIBLE, view.getTextViewError().getVisibility());
        assertEquals(Color.RED, view.getTextViewError().getCurrentTextColor());
        assertEquals(View.VISIBLE, view.getImageViewError().getVisibility());

        // An exception without a message keeps the earlier text, while one with a message replaces
        // it.
        view.setErrorFromException(new Exception());
        assertEquals("No content", view.getTextViewError().getText().toString());
        view.setErrorFromException(new Exception("Offline"));
        assertEquals("Offline", view.getTextViewError().getText().toString());

        // An empty text with icon 0 hides both views again.
        view.setErrorWithIcon("", 0);
        assertEquals(View.GONE, view.getTextViewError().getVisibility());
        assertEquals(View.GONE, view.getImageViewError().getVisibility());

        ErrorView plain = new ErrorView(activity, null);
        plain.setErrorWithIcon("No content", R.drawable.bgnothing);
        assertNotEquals(Color.RED, plain.getTextViewError().getCurrentTextColor());
        // Without the attribute the icon still shows, so only the text colour depends on
        // errorColor.
        assertEquals(View.VISIBLE, plain.getImageViewError().getVisibility());
    }

    /**
     * Joins the scheme and the scheme-specific part with a colon, so the expected string is the
     * scheme, a colon and the row text.
     */
    void tap(ContactView view, int row, String action, String uri) {
        view.getChildAt(row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void contactRowsDialMailAndOpenTheWeb() {
        ContactView view = new ContactView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.contactCenterItems, "true").build());
        // Six items but four rows are expected: the one with icon 0 and the phone item with empty
        // text make none.
        view.setItems(Arrays.asList(new ContactItem(R.drawable.contactview_phone, "123"),
                new ContactItem(R.drawable.contactview_email, "a@b.pl"), new ContactItem(R.drawable.contactview_web, "b.pl"),
                new ContactItem(R.drawable.contactview_web, "https://b.pl"), new ContactItem(0, "x"),
                new ContactItem(R.drawable.contactview_phone, "")));
        assertEquals(4, view.getChildCount());
        // contactCenterItems centres the rows, and only the horizontal gravity bits are compared;
        // the row text starts in colorPrimary.
        assertEquals(Gravity.CENTER_HORIZONTAL, view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) view.getChildAt(0).findViewById(R.id.textView)).getCurrentTextColor());
        tap(view, 0, Intent.ACTION_DIAL, "tel:123");
        tap(view, 1, Intent.ACTION_SENDTO, "mailto:a@b.pl");
        // A web text without a scheme is expected to open as http, and one with https stays as
        // given.
        tap(view, 2, Intent.ACTION_VIEW, "http://b.pl");
        tap(view, 3, Intent.ACTION_VIEW, "https://b.pl");

        // Changing the primary colour keeps the same four rows and recolours their text.
        view.setColorPrimary(Color.RED);
        assertEquals(4, view.getChildCount());
        assertEquals(Color.RED, ((TextView) view.getChildAt(0).findViewById(R.id.textView)).getCurrentTextColor());
        assertNotEquals(Gravity.CENTER_HORIZONTAL, new ContactView(activity).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void drawerListsTheMenuUnderItsHeaderAndSelectsTappedItems() {
        // The menu comes from the main menu resource, and the header reuses the drawer item
        // layout.
        BystepNavigationView view = new BystepNavigationView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bystepmenu, "@menu/main").addAttribute(R.attr.bystepheaderLayout, "@layout/bystep_drawer_item").build());
        List<MenuItem> selected = new ArrayList<>();
        // Each reported MenuItem is collected in order, so selections can be counted and
        // inspected.
        view.setListener(selected::add);
        // A sub-menu added after construction, followed by notifyDataSetChanged, becomes a second
        // group.
        view.getMenuBuilder().addSubMenu("More").add("Child");
        view.getAdapter().notifyDataSetChanged();
        activity.setContentView(view);
        AppHost.idle(Duration.ofSeconds(1));
        ExpandableListView list = (ExpandableListView) view.getChildAt(0);
        // Two header views come before the groups, so child 2 is the first group, Search.
        assertEquals(2, list.getHeaderViewsCount());
        TextView search = (TextView) list.getChildAt(2);
        assertEquals("Search", search.getText().toString());
        ColorStateList colors = search.getTextColors();
        // The text colours depend on state: a fixed default, colorPrimary when activated and
        // colorAccent when pressed.
        assertEquals(0xff292929, colors.getDefaultColor());
        assertEquals(activity.getColor(R.color.colorPrimary), colors.getColorForState(new int[]{android.R.attr.state_activated}, 0));
        assertEquals(activity.getColor(R.color.colorAccent), colors.getColorForState(new int[]{android.R.attr.state_pressed}, 0));

        list.performItemClick(search, 2, 0);
        assertEquals(R.id.search, selected.get(0).getItemId());
        assertTrue(search.isActivated());

        // Tapping the More group expands it and reports nothing, so there is still one selection;
        // its child then sits at position 4.
        list.performItemClick(list.getChildAt(3), 3, 1);
        AppHost.idle(Duration.ofSeconds(1));
        assertTrue(list.isGroupExpanded(1));
        assertEquals(1, selected.size());
        list.performItemClick(list.getChildAt(4), 4, 0);
        assertEquals("Child", selected.get(1).getTitle());
        assertTrue(list.getChildAt(4).isActivated());
        // Selecting the child deactivates Search, so only one row is active at a time.
        assertFalse(list.getChildAt(2).isActivated());

        // setSelectedMenu finds a row by title, for a group and for a child inside an expanded
        // group alike.
        view.setSelectedMenu("Search");
        assertTrue(list.getChildAt(2).isActivated());
        assertFalse(list.getChildAt(4).isActivated());
        view.setSelectedMenu("Child");
        assertTrue(list.getChildAt(4).isActivated());
    }

    @Test
    public void drawerTakesItemColourFromAttributeAndCapsItsWidth() {
        BystepNavigationView view = new BystepNavigationView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bystepmenu, "@menu/main").addAttribute(R.attr.bystepitemColor, "#ff0000").build());
        assertEquals(Color.RED, ((TextView) view.getAdapter().getGroupView(0, false, null, view)).getCurrentTextColor());

        // The width cap is 320 dp in pixels, rounded: 320 at density 1 and 640 at density 2.
        int max = Math.round(320 * activity.getResources().getDisplayMetrics().density);
        // AT_MOST 2000 and an unspecified spec, 0, are both capped, while EXACTLY 2000 is
        // honoured.
        view.measure(makeMeasureSpec(2000, View.MeasureSpec.AT_MOST), 0);
        assertEquals(max, view.getMeasuredWidth());
        view.measure(0, 0);
        assertEquals(max, view.getMeasuredWidth());
        view.measure(makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), 0);
        assertEquals(2000, view.getMeasuredWidth());
    }
}
