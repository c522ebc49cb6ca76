/*
 * Shows a list of feature texts from a string-array resource and a button that starts an in-app
 * purchase. The button calls the billing client only when some network reports a connected state;
 * otherwise it shows a toast. The billing client reports back through onPurchaseCompletedForWords,
 * which stores the outcome on the application instance and closes the screen on success. The
 * client is created in onCreate and stopped in onDestroy, so its lifetime matches this activity.
 */
package com.dalvenex;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.util.InAppBillingClient;
import com.example.util.InAppBillingClientListener;
import com.example.util.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class PaidActivity extends AppCompatActivity implements InAppBillingClientListener {
    RecyclerView rvFeature;
    ArrayList<String> listFeature;
    private MyApplication AppC;
    FeatureAdapter featureAdapter;
    ImageView imageClose;
    private InAppBillingClient inAppBillingClient;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_paid);
        Button button = findViewById(R.id.button);
        imageClose = findViewById(R.id.imageClose);
        rvFeature = findViewById(R.id.rvFeature);
        AppC = MyApplication.getAppInstance();
        // The activity is passed as both context and listener, so purchase results arrive in
        // onPurchaseCompletedForWords below.
        inAppBillingClient = new InAppBillingClient(this, this);

        String[] feature = getResources().getStringArray(R.array.full_version_feature);
        listFeature = new ArrayList<>(Arrays.asList(feature));
        featureAdapter = new FeatureAdapter(listFeature);
        rvFeature.setAdapter(featureAdapter);

        button.setOnClickListener(view -> {
            // Connectivity is checked on each click, not once at start, so turning the network on
            // while the screen is open takes effect.
            if (isNetworkAvailable(this)) {
                inAppBillingClient.makePurchase("biblenamesandmeaningsbnamid");
            } else {
                Toast.makeText(this, getString(R.string.internet_on), Toast.LENGTH_SHORT).show();
            }
        });


        imageClose.setOnClickListener(view->{
            finish();
        });
    }

    @Override
    public void onPurchaseCompletedForWords(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(this, "successful purchase", Toast.LENGTH_SHORT).show();
            AppC.setIsPurchased(true);
            finish();
        } else {
            AppC.setIsPurchased(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each activity instance creates its own client in onCreate, so each stops its own here.
        inAppBillingClient.stopBillingClient();
    }

    /**
     * Returns true as soon as any network the connectivity service lists is CONNECTED; a missing
     * service, a null array or no connected entry all give false.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo[] netInfoArray = cm.getAllNetworkInfo();
        if (netInfoArray != null) {
            for (NetworkInfo netInfo : netInfoArray) {
                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
