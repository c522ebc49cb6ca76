/*
 * Drives the purchase screen and the purchased flag under Robolectric. Each test starts
 * PaidActivity or MainActivity, clicks views and runs queued main-thread work with idle(), then
 * reads the latest toast, the finishing state and app.isPurchased(). Whether a click sells
 * anything depends on what BillingClient offers: the test that calls setProductForSale gets a
 * sale, and the others end in a cancellation. The start-up tests show that MainActivity sets the
 * flag from the owned purchases rather than keeping the stored value.
 */
package com.dalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.example.util.PaidUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The purchase screen and the owned purchase at start. */
public class PurchaseTest extends AppTestBase {

    @Test
    public void listsFeaturesAndNeedsNetwork() {
        PaidActivity paid = start(PaidActivity.class, null);
        RecyclerView features = paid.findViewById(R.id.rvFeature);
        // The adapter holds one row per entry of the full_version_feature array, and the child
        // count shows the rows were also laid out.
        assertEquals(paid.getResources().getStringArray(R.array.full_version_feature).length, features.getAdapter().getItemCount());
        assertTrue(features.getChildCount() > 0);

        // With the default network marked inactive, the buy button must show the internet_on toast
        // and leave the screen open.
        shadowOf((ConnectivityManager) paid.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        paid.findViewById(R.id.button).performClick();
        idle();
        assertEquals(paid.getString(R.string.internet_on), ShadowToast.getTextOfLatestToast());
        assertFalse(paid.isFinishing());
    }

    @Test
    public void storeThatSellsNothingCancels() {
        PaidActivity paid = start(PaidActivity.class, null);
        paid.findViewById(R.id.button).performClick();
        idle();
        // Nothing was put up for sale in this test, so the click ends with this toast and the flag
        // stays false.
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isPurchased());
        assertFalse(paid.isFinishing());
    }

    @Test
    public void purchaseIsAcknowledgedAndKeptAtNextStart() {
        // Only WORD_SKU is offered, and it is offered before the screen starts; after the click
        // the screen finishes and the flag is set.
        BillingClient.setProductForSale(PaidUtil.WORD_SKU);
        PaidActivity paid = start(PaidActivity.class, null);
        paid.findViewById(R.id.button).performClick();
        idle();
        assertEquals("successful purchase", ShadowToast.getTextOfLatestToast());
        assertTrue(paid.isFinishing());
        assertTrue(app.isPurchased());

        // A new start asks the store for owned purchases: the acknowledged one is there.
        app.setIsPurchased(false);
        startMain();
        assertTrue(app.isPurchased());
    }

    @Test
    public void startWithNothingOwnedResetsTheFlag() {
        // The flag is set by hand, and a start that finds no owned purchase must clear it again.
        app.setIsPurchased(true);
        startMain();
        assertFalse(app.isPurchased());
    }

    @Test
    public void closeFinishes() {
        PaidActivity paid = start(PaidActivity.class, null);
        paid.findViewById(R.id.imageClose).performClick();
        assertTrue(paid.isFinishing());
    }
}
