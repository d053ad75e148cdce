/*
 * Covers the Purchase screen, where the billing stub answers every call with BILLING_UNAVAILABLE,
 * and the helper classes from Constants and Services, which it uses directly. The stub never
 * reports a purchase, so the purchase test feeds one through onPurchasesUpdated itself. It then
 * follows the relaunch through Start into Order to see the paid banner and the hidden purchase
 * item. Host is a bare activity that takes DatePickerFragment's date callback. The service test
 * moves the main looper's clock to control when CheckRunningServices may toast.
 */
package com.obbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import com.obbenor.Constants.DatePickerFragment;
import com.obbenor.Constants.DynamicViews;
import com.obbenor.Constants.MyCustomProgressDialog;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Services.CheckRunningServices;
import com.obbenor.Services.LestiningService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/** The purchase screen and the helper classes. */
public class PurchaseHelpersTest extends AppRun {

    /** No screen hosts DatePickerFragment; this minimal host implements the listener it needs. */
    public static class Host extends FragmentActivity implements DatePickerDialog.OnDateSetListener {
        /**
         * Holds "year-month-day" with the month zero-based as DatePicker reports it, so 15 March
         * 2024 is "2024-2-15".
         */
        String picked;

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            picked = year + "-" + month + "-" + day;
        }
    }

    /**
     * Assumes the toast's view background is a ColorDrawable; any other drawable makes the cast
     * throw.
     */
    static int toastColor() {
        return ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor();
    }

    @Test
    public void purchaseReportsUnpaidBillingAndAPurchaseUpdateMakesTheNextLaunchPaid() {
        member("a1", "acme01", "admin", "Ann", "Sales");
        Purchase p = MembersOrdersTest.nav(home("a1", Order.class), R.id.PurchaseID, Purchase.class);
        // The stub's setup answer BILLING_UNAVAILABLE shows as this toast on arrival, and the
        // later click then finds isReady() false.
        assertEquals("BillingResponse.error!", toast());
        p.findViewById(R.id.purchase).performClick();
        assertEquals("Billing Not Ready!", toast());
        assertNull(get("PaidComanies"));

        // Response code 0 is BillingResponse.OK.
        p.onPurchasesUpdated(0, Collections.singletonList(new com.android.billingclient.api.Purchase("sku")));
        idle();
        // The purchase is stored under the member's company ID, and its one public getter becomes
        // the "sku" key.
        assertEquals(map("sku", "sku"), get("PaidComanies/acme01"));
        assertTrue(p.isFinishing());
        // The finished Purchase screen relaunches Start, which again routes this admin to Order.
        Order o = next(next(p, Start.class), Order.class);
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Calendar end = Calendar.getInstance();
        String today = day.format(end.getTime());
        // Calendar.add clamps to the month's last day, so a registration on 31/01 ends on 28/02 or
        // 29/02, not in March.
        end.add(Calendar.MONTH, 1);
        assertEquals("Full Version\nRegistration Date: " + today + "\nRegistration End: " + day.format(end.getTime()),
                text(o, R.id.thisVersionID));
        Menu menu = ((NavigationView) o.findViewById(R.id.nav_view_id)).getMenu();
        // Called by hand on the drawer's menu, because nothing in the test drives the options
        // menu.
        o.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.PurchaseID).isVisible());
    }

    @Test
    public void helpersShowLoadingDialogToastsDatePickerAndViews() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MyUtil util = new MyUtil(host);
        util.ShowDialog();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof MyCustomProgressDialog && loading.isShowing());
        util.DismissDialog();
        assertFalse(loading.isShowing());

        util.showText("Bad");
        assertEquals("Bad", toast());
        int error = toastColor();
        util.showTextGood("Good");
        assertEquals("Good", toast());
        // Only checks that the error and success toasts differ in colour, not which colours they
        // use.
        assertTrue(error != toastColor());

        new DatePickerFragment().show(host.getSupportFragmentManager(), null);
        // The fragment transaction commits and the dialog appears only after the looper runs.
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        DatePicker picker = dialog.getDatePicker();
        // Both sides use zero-based months, so the picker opens on today's date.
        assertEquals(today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DAY_OF_MONTH),
                picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        // Month 2 is March.
        picker.updateDate(2024, 2, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2024-2-15", host.picked);

        // TextView1 pads the text with one space on each side.
        assertEquals(" Tea ", new DynamicViews(host).TextView1(host, "Tea").getText().toString());
    }

    @Test
    public void checkRunningServicesToastsOnlyWhileListeningServiceRunsUntilDestroyed() {
        Context app = RuntimeEnvironment.getApplication();
        ServiceController<CheckRunningServices> c = Robolectric.buildService(CheckRunningServices.class).create();
        // Ten milliseconds pass with no listening service registered, and no toast appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertNull(toast());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LestiningService.class);
        // The shadow ActivityManager now lists LestiningService as running, which is what the
        // repeating check looks for.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Eight seconds on the looper clock let the next check run, and its toast text is the
        // service's class name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(LestiningService.class.getName(), toast());
        // Clears the recorded toasts, so the final null check sees only toasts made after destroy.
        ShadowToast.reset();
        c.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        // LestiningService is still listed as running, so the missing toast shows that destroy
        // stops the repeating check.
        assertNull(toast());
    }
}
