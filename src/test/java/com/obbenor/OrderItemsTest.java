/*
 * Tests a member's Order screen: the item list with plus and minus counters, the summary text,
 * submitting, deleting an item by long press and adding one through AddItem. order seeds member u1
 * of ACME01 with items whose description is the name plus ' hot'. It then builds Order from the
 * Intent Start fires, so the screen gets what Start sets up, and returns the controller so tests
 * can recreate, pause and resume it. delete long-presses a row and confirms the dialog it raises.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/** Jobs 10 and 11: a member's items, ordering, deleting and adding an item. */
public class OrderItemsTest extends AppRun {

    /** Member u1 (Ann, Sales, company ACME01) with these items, signed in and routed to Order. */
    static ActivityController<Order> order(String... items) {
        member("u1", "ACME01", "user", "Ann", "Sales");
        for (String item : items) {
            // Items are keyed by name, so adding the same name twice overwrites it.
            put("allMembers/u1/items/" + item, map("item", item, "description", item + " hot"));
        }
        signIn("u1", "Ann");
        ActivityController<Order> c = Robolectric.buildActivity(Order.class,
                shadowOf(start(Start.class)).getNextStartedActivity()).setup();
        idle();
        return c;
    }

    @Test
    public void plusAndMinusSumUpAndSubmitStoresTheOrderTwice() {
        Order o = order("Coffee", "Tea", "Milk").get();
        // Rows follow the sorted item keys, so Milk sits between Coffee and Tea and Tea is row 2.
        assertEquals("Coffee", text(row(o, 0), R.id.raw_des_id));
        assertEquals("Tea hot", text(row(o, 2), R.id.raw_des_id2));
        // Three pluses and one minus leave Tea at 2; Coffee gets 1.
        click(row(o, 2), R.id.addButt);
        click(row(o, 2), R.id.addButt);
        click(row(o, 2), R.id.addButt);
        click(row(o, 2), R.id.delBut);
        click(row(o, 0), R.id.addButt);
        assertEquals("2", text(row(o, 2), R.id.Qty));
        // The summary lists picked items in row order, one '-ITEM' line each.
        assertEquals("-ITEM: Coffee,  QTY: 1,  DES: Coffee hot.\n-ITEM: Tea,  QTY: 2,  DES: Tea hot.",
                text(o, R.id.TotalOrderText));
        click(o, R.id.SubmitIt);
        // nowOrders is keyed by the submit time in milliseconds, as a string.
        Map<?, ?> now = (Map<?, ?>) get("companies/ACME01/nowOrders");
        String time = (String) now.keySet().iterator().next();
        Map<String, Object> lines = map("1", map("itemName", "Coffee", "qty", "1", "desc", "Coffee hot"),
                "2", map("itemName", "Tea", "qty", "2", "desc", "Tea hot"));
        assertEquals(map("name", "Ann", "department", "Sales", "userUID", "u1", "order", lines), now.get(time));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(Long.parseLong(time));
        // The same lines are also stored under the member's orders by year and month; MONTH is
        // zero-based, hence the + 1.
        assertEquals(lines, get("allMembers/u1/orders/" + at.get(Calendar.YEAR) + "/"
                + (at.get(Calendar.MONTH) + 1) + "/" + time));
    }

    @Test
    public void orderWithoutItsSessionAfterARestoredProcessGoesToStart() {
        put("allMembers/u1/items/Tea", map("item", "Tea", "description", "Tea hot"));
        signIn("u1", "Ann");
        // Order started directly, without passing through Start, finishes and sends the user to
        // Start.
        Order o = start(Order.class);
        assertTrue(o.isFinishing());
        next(o, Start.class);
    }

    static void delete(Order o, int position) {
        row(o, position).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void longPressDeleteRemovesTheItemForGood() {
        ActivityController<Order> c = order("Coffee", "Tea");
        delete(c.get(), 0);
        assertNull(get("allMembers/u1/items/Coffee"));
        assertEquals(1, count(c.get()));
        // Recreating reloads the list from the database, and the deleted Coffee stays gone.
        c.recreate();
        idle();
        assertEquals(1, count(c.get()));
        assertEquals("Tea", text(row(c.get(), 0), R.id.raw_des_id));
    }

    @Test
    public void addItemFromTheFabShowsInTheReloadedList() {
        ActivityController<Order> c = order("Coffee");
        click(c.get(), R.id.fab);
        // Order is paused while AddItem is on top; resuming it reloads, and Milk sorts in as row 1
        // after Coffee.
        c.pause();
        AddItem add = next(c.get(), AddItem.class);
        ((EditText) add.findViewById(R.id.itemNameID)).setText("Milk");
        ((EditText) add.findViewById(R.id.itemDescriptionID)).setText("cold");
        click(add, R.id.addItemButt);
        assertTrue(add.isFinishing());
        assertEquals(map("item", "Milk", "description", "cold"), get("allMembers/u1/items/Milk"));
        c.resume();
        idle();
        assertEquals(2, count(c.get()));
        assertEquals("Milk", text(row(c.get(), 1), R.id.raw_des_id));
    }

    @Test
    public void submitNeedsAnItemAboveZero() {
        Order o = order("Tea").get();
        rows(o);
        click(o, R.id.SubmitIt);
        assertEquals("Please select at least one item!", toast());
        ShadowToast.reset();
        click(row(o, 0), R.id.addButt);
        // Two minuses from 1 stop at 0 rather than -1 and empty the summary, so the submit is
        // refused again and nowOrders is never written.
        click(row(o, 0), R.id.delBut);
        click(row(o, 0), R.id.delBut);
        assertEquals("0", text(row(o, 0), R.id.Qty));
        assertEquals("", text(o, R.id.TotalOrderText));
        click(o, R.id.SubmitIt);
        assertEquals("Please select at least one item!", toast());
        assertNull(get("companies/ACME01/nowOrders"));
    }

    @Test
    public void orderTakesTwentyItemsThenRefusesAndRowsPastTwentyWork() {
        String[] items = new String[22];
        for (int i = 0; i < items.length; i++) {
            // Zero-padded names I00 to I21 keep the sort order numeric, so row i is item Ii.
            items[i] = String.format("I%02d", i);
        }
        Order o = order(items).get();
        for (int i = 21; i >= 2; i--) {
            // Pluses on rows 21 down to 2 pick 20 different items without any toast.
            click(row(o, i), R.id.addButt);
        }
        assertNull(toast());
        // A 21st different item is refused and stays at 0, while raising the quantity of an item
        // already picked still works; the limit counts items, not quantity.
        click(row(o, 1), R.id.addButt);
        assertEquals("Sorry.Order is limited by 20 Orders!", toast());
        assertEquals("0", text(row(o, 1), R.id.Qty));
        click(row(o, 21), R.id.addButt);
        assertEquals("2", text(row(o, 21), R.id.Qty));
        assertEquals(20, text(o, R.id.TotalOrderText).split("\n").length);
    }

    @Test
    public void deletingAnItemForgetsThePicksAndReloadsTheScreen() {
        ActivityController<Order> c = order("Coffee", "Tea", "Water");
        // Tea is picked and then Coffee is deleted: the screen reloads, and the pick is gone, with
        // both rows at 0.
        click(row(c.get(), 1), R.id.addButt);
        delete(c.get(), 0);
        Order o = c.get();
        assertEquals("Tea 0", text(row(o, 0), R.id.raw_des_id) + " " + text(row(o, 0), R.id.Qty));
        assertEquals("Water 0", text(row(o, 1), R.id.raw_des_id) + " " + text(row(o, 1), R.id.Qty));
        assertEquals("", text(o, R.id.TotalOrderText));
        click(row(o, 0), R.id.addButt);
        // Tea is picked and then deleted, so only Water, picked afterwards, ends up in the
        // submitted order.
        delete(o, 0);
        o = c.get();
        click(row(o, 0), R.id.addButt);
        assertEquals("-ITEM: Water,  QTY: 1,  DES: Water hot.", text(o, R.id.TotalOrderText));
        click(o, R.id.SubmitIt);
        Map<?, ?> now = (Map<?, ?>) get("companies/ACME01/nowOrders");
        assertEquals(map("1", map("itemName", "Water", "qty", "1", "desc", "Water hot")),
                ((Map<?, ?>) now.values().iterator().next()).get("order"));
        // After submitting, the latest dialog is no longer showing and the controller holds a new
        // Order instance.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(o, c.get());
    }
}
