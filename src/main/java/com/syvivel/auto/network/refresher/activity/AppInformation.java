/*
 * Shows the app's name, package, version code and version name, and offers rating, sharing,
 * privacy, license, consent-update and ad-removal purchase actions from tappable rows. onCreate
 * wires each row's click listener and opens a BillingClient connection with this activity as the
 * purchase listener. onResume checks consent when online, then asks the shared AdmobApplication to
 * load a native banner and an interstitial. A purchase goes from InAppDialog's BUY button through
 * querySkuDetailsAsync and launchBillingFlow to onPurchasesUpdated, whose handlePurchase stores
 * the purchased flag in Prefs and calls HideViews. The static appPackageName and sharingContext
 * are set in onCreate and read by the static ShareApp.
 */
package com.syvivel.auto.network.refresher.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.syvivel.auto.network.refresher.R;
import com.syvivel.auto.network.refresher.classes.AdmobApplication;
import com.syvivel.auto.network.refresher.classes.ConsentSDKInit;
import com.syvivel.auto.network.refresher.classes.InternetConnection;
import com.pixplicity.easyprefs.library.Prefs;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppInformation extends AppCompatActivity  implements RatingDialogListener,PurchasesUpdatedListener {

    RelativeLayout backLayout;
    ImageView appIcon;
    TextView appNameText,packageNameText,versionCodeText,versionNameText;
    /**
     * Rows tapped for actions; inAppLayout and adBannerLayout are the two views HideViews passes
     * to admobApp.HideAd once the ad-free item is owned.
     */
    RelativeLayout rateLayout,shareLayout,privacyLayout,licenseLayout,gdprLayout,inAppLayout,adBannerLayout;
    RelativeLayout shareTopLayout;
    View separatorView;
   /**
    * Application instance cast from getApplication, assigned in onCreate and again in onResume;
    * used to load ads, show ads and check the pro state.
    */
   private AdmobApplication admobApp;
   /**
    * Built and connected in onCreate with this activity as the PurchasesUpdatedListener, so every
    * purchase result arrives in onPurchasesUpdated.
    */
   private BillingClient mBillingClient;
    /**
     * Static because the static ShareApp builds its store link from it; set in onCreate from the
     * application context's package name.
     */
    static String appPackageName;
    /**
     * Static context that ShareApp starts its chooser from; assigned in onCreate and cleared in
     * onDestroy only if it still points at that instance, so a newer instance's value survives.
     */
    static Context sharingContext;

    /**
     * Closes the activity with no exit animation, because 0 is passed for both transition
     * resources.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Applied once the ad-free item is owned or admobApp reports the pro version: reveals the
     * share row that onCreate hides, and has admobApp hide the banner container and the purchase
     * row.
     */
    private void HideViews() {

        shareLayout.setVisibility(View.VISIBLE);

        admobApp.HideAd(adBannerLayout);
        admobApp.HideAd(inAppLayout);

    }


    private void LicenseApp() {

        Intent intent = new Intent(this, Activity_Licenser.class);
        startActivity(intent);
    }

    private void PrivacyApp() {

        Intent intent = new Intent(this, Activity_PPolicy.class);
        startActivity(intent);
    }

    /**
     * Sends the app name plus a store details link built from appPackageName (package a.b gives
     * ...details?id=a.b) through a chooser. It needs onCreate to have set both static fields; any
     * exception, including one from a null sharingContext, is caught and only printed.
     */
    public static void ShareApp()
    {
        try {

            String shareBody = sharingContext.getResources().getString(R.string.app_name)+" :";
            String shareSub = "https://play.google.com/store/apps/details?id="+appPackageName;
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");

            myIntent.putExtra(Intent.EXTRA_TEXT, shareBody+"\n"+shareSub);
            sharingContext.startActivity(Intent.createChooser(myIntent, "Share via"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Runs only when online and does nothing offline. It requests consent again, then on the
     * result rebuilds the consent helper, checks consent and reloads the native banner and
     * interstitial with it, so the ads follow the updated choice.
     */
    private void UpdateGDPR() {

        if (InternetConnection.isOnline(this)) {
            ConsentSDK consentSdk = ConsentSDKInit.ConsentSDKinit(this);
            consentSdk.requestConsent(new ConsentSDK.ConsentStatusCallback() {

                @Override
                public void onResult(boolean isConsentGiven, int consentStatus) {
                    final ConsentSDK consentSdk = ConsentSDKInit.ConsentSDKinit(AppInformation.this);
                    consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(final boolean isRequestLocationInEeaOrUnknown) {

                            loadNativeBanner(consentSdk);
                            loadInterstitial(consentSdk);

                        }
                    });

                }
            });
        }

    }

    /**
     * Acts only on a purchase in PURCHASED state whose sku equals Appinapp_product_code, so
     * pending purchases and other skus are ignored. Acknowledgement is sent only when the purchase
     * is not yet acknowledged, but the flag is stored and the views are hidden either way, so a
     * re-delivered owned purchase still restores the ad-free state.
     */
    private void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getSku().equals(AdmobApplication.Appinapp_product_code)) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // The acknowledgement is asynchronous; the Prefs flag below is written without
                // waiting for it.
                mBillingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
            // Persisted flag that onCreate reads, so later launches hide the ad views without a
            // new purchase.
            Prefs.putBoolean(AdmobApplication.purchased, true);
            HideViews();
        }
    }


    /**
     * Hands interstitial creation to admobApp with this activity and the consent helper;
     * onBackPressed shows the ad later if admobApp reports it loaded.
     */
    private void loadInterstitial(ConsentSDK consentSdk) {

        admobApp.createWallAd(this,consentSdk);
    }

    /**
     * Inflates a fresh native ad view with no parent and gives it, together with this layout's
     * native frame and banner container, to admobApp to fill.
     */
    private void loadNativeBanner(ConsentSDK sdk) {
        UnifiedNativeAdView unifiedNativeAdViewBanner = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
        admobApp.displayNativeBannerLoadedAd(this, (FrameLayout) findViewById(R.id.adnative_banner_view),(RelativeLayout) findViewById(R.id.adbanner_view),unifiedNativeAdViewBanner, sdk);

    }


    /**
     * Uses this activity as the RatingDialogListener, so Submit leads to onPositiveButtonClicked.
     * Because setCancelable and setCanceledOnTouchOutside are false, only the three buttons close
     * the dialog.
     */
    private void showDialog()
    {
        new AppRatingDialog.Builder()
                .setPositiveButtonText("Submit")
                .setNegativeButtonText("Cancel")
                .setNeutralButtonText("Later")
                .setNoteDescriptions(Arrays.asList("Very Bad", "Not good", "Quite ok", "Very Good", "Excellent !!!"))
                .setDefaultRating(4)
                .setTitle("Rate this application")
                .setDescription("Please select some stars and give your feedback")
                .setCommentInputEnabled(false)
                .setDefaultComment("This app is pretty cool !")
                .setStarColor(R.color.starColor)
                .setNoteDescriptionTextColor(R.color.noteDescriptionTextColor)
                .setTitleTextColor(R.color.titleTextColor)
                .setDescriptionTextColor(R.color.contentTextColor)
                .setHint("Please write your comment here ...")
                .setHintTextColor(R.color.hintTextColor)
                .setCommentTextColor(R.color.commentTextColor)
                .setCommentBackgroundColor(R.color.colorPrimaryDark)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create(AppInformation.this)
                .show();
    }

    /**
     * Builds a confirmation dialog whose texts are set in code. BUY queries the product's details
     * and starts the billing flow; Cancel only dismisses the dialog.
     */
    public void InAppDialog(Context context) {

        final Dialog dialog = new Dialog(context,R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inapp_dialog);
        Button btnYes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txtHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txtMsg = dialog.findViewById(R.id.dialog_conform_txt_message);
        txtHeader.setText("Confirm Your In-App Purchase");
        txtMsg.setText("With purchasing this item all ads from application will be removed.");
        btnYes.setText("BUY");
        btnNo.setText("Cancel");

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                // A single-item query for the ad-removal product as a one-time (INAPP) item.
                List<String> skuList = new ArrayList<>();
                skuList.add(AdmobApplication.Appinapp_product_code);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                // Asynchronous: the dialog is dismissed below before this callback runs, and the
                // purchase outcome comes back through onPurchasesUpdated, not here.
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // Process the result.

                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();

                                    // Only the detail whose sku equals the product code launches
                                    // the flow; any other returned sku is skipped.
                                    if (AdmobApplication.Appinapp_product_code.equals(sku)) {

                                        BillingFlowParams purchaseParams =
                                                BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetails)
                                                        .build();

                                        // Opens the purchase screen over this activity; whether
                                        // the item was bought is reported later in
                                        // onPurchasesUpdated.
                                        int responseCode = mBillingClient.launchBillingFlow(AppInformation.this, purchaseParams).getResponseCode();
                                    }
                                }
                            }
                        });

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * If an interstitial is loaded, it is shown and leaving is deferred until onAdClosed;
     * otherwise the activity leaves at once. The listener is set on admobApp's shared interstitial
     * and replaces the one it had.
     */
    @Override
    public void onBackPressed() {
        if(admobApp!=null && admobApp.isAdLoaded())
        {
            admobApp.displayLoadedAd();
            admobApp.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    BackScreen();
                }
            });
        }else
        {
            super.onBackPressed();
            BackScreen();
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_information);

        // Published for the static ShareApp and cleared in onDestroy.
        sharingContext = this;
        admobApp = (AdmobApplication) getApplication();

        // The billing library requires enablePendingPurchases before build. Pending purchases
        // still reach handlePurchase, which skips them until they are PURCHASED.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build();
        // Setup and disconnection results are not acted on; querySkuDetailsAsync,
        // acknowledgePurchase and queryPurchases later rely on this connection.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        backLayout = findViewById(R.id.back_rel);
        appIcon = findViewById(R.id.app_icon_img);
        appNameText = findViewById(R.id.txt_app_name);
        packageNameText = findViewById(R.id.txt_pkg_name);
        versionCodeText = findViewById(R.id.app_version_code_txt);
        versionNameText = findViewById(R.id.app_version_name_txt);
        rateLayout = findViewById(R.id.rate_rel);
        inAppLayout = findViewById(R.id.inapp_rel);
        shareLayout = findViewById(R.id.share_rel);
        // The share row starts hidden and only HideViews makes it visible; shareTopLayout stays
        // available for sharing meanwhile.
        shareLayout.setVisibility(View.GONE);
        shareTopLayout = findViewById(R.id.sharetop_rel);

        privacyLayout = findViewById(R.id.privacy_rel);
        licenseLayout = findViewById(R.id.license_rel);
        gdprLayout = findViewById(R.id.gdpr_update_rel);
        separatorView = findViewById(R.id.v_show);
        adBannerLayout = findViewById(R.id.adbanner_view);
        // The consent-update row and its separator appear only for users the consent library
        // places in the EEA.
        if (ConsentSDK.isUserLocationWithinEea(this)) {
            separatorView.setVisibility(View.VISIBLE);
            gdprLayout.setVisibility(View.VISIBLE);
        } else
        {
            separatorView.setVisibility(View.GONE);
            gdprLayout.setVisibility(View.GONE);
        }



        // Name and package come from the application context; the package also feeds ShareApp
        // through the static field.
        String appName = getApplicationContext().getString(R.string.app_name);
         appPackageName = getApplicationContext().getPackageName();

        try {
            // Reads this package's own info with no flags; the int versionCode is shown through
            // String.valueOf. A NameNotFoundException leaves both version fields at their layout
            // defaults.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;
            versionCodeText.setText(String.valueOf(versionCode));
            versionNameText.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appIcon.setBackgroundResource(R.mipmap.ic_launcher);
        appNameText.setText(appName);
        packageNameText.setText(appPackageName);



        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareApp();
            }
        });
        shareTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareApp();
            }
        });
        shareLayout.setVisibility(View.GONE);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyApp();
            }
        });

        licenseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LicenseApp();
            }
        });
        gdprLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateGDPR();
            }
        });


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        inAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppDialog(AppInformation.this);
            }
        });

        // Restores the ad-free state from the flag that handlePurchase stores.
        if (Prefs.getBoolean(AdmobApplication.purchased, false)) {
            HideViews();
        }


    }

    /**
     * Releases the native banner through admobApp, and drops the static context only if this
     * instance owns it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        admobApp.NativeBannerDestroy();
        if (sharingContext == this) {
            sharingContext = null;
        }
    }

    @Override
    public void onNegativeButtonClicked() {

    }

    @Override
    public void onNeutralButtonClicked() {

    }

    /**
     * The action-bar home button takes the same ad-then-close path as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the native banner through admobApp while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        admobApp.NativeBannerPause();
    }

    /**
     * Opens this package's store listing whatever stars or comment were given; if no app can
     * handle the link, the exception is caught and printed.
     */
    @Override
    public void onPositiveButtonClicked(int value, String comments) {
        try {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent goToSite = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToSite);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the results of launchBillingFlow. With OK and a list, each purchase is handled.
     * With ITEM_ALREADY_OWNED, the owned INAPP purchases are fed to handlePurchase, so a second
     * buy attempt restores the flag. Other codes are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // A duplicate purchase means the item is already owned; restore it from the owned purchases.
            Purchase.PurchasesResult ownedPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            // The result and its list are both null-checked before iterating.
            if (ownedPurchases != null && ownedPurchases.getPurchasesList() != null) {
                for (Purchase purchase : ownedPurchases.getPurchasesList()) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    /**
     * Refetches admobApp and loads ads only when online, after the consent check. It then hides
     * the ad views if admobApp.ProVersion() is true, independently of the Prefs flag that onCreate
     * reads.
     */
    @Override
    protected void onResume() {
        super.onResume();

        admobApp = (AdmobApplication) getApplication();

        if (InternetConnection.isOnline(this)) {

            final ConsentSDK consentSdk = ConsentSDKInit.ConsentSDKinit(this);
            consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                    loadNativeBanner(consentSdk);
                    loadInterstitial(consentSdk);
                }
            });

        }
        if(admobApp.ProVersion())
        {
            HideViews();
        }
    }
}
