/*
 * Shows the finished image and lets the user save it to a public Pictures album, share it through
 * a chooser, or return to the main menu. The image path comes from the "IMG_PATH" extra, or else
 * from the "PATH_TO_IMG" preference, and save, share and display all read it. Saving raises the
 * loading overlay, copies the file and hands it to the media scanner, whose callback opens the
 * chain of managed dialogs: saved (4), then rate (5). "Start over" goes through the ad SDK
 * interstitial or the in-house one before reaching the main menu. The in-house manager's
 * activityReady flag follows onResume and onPause.
 */
package com.selvaren.ghostinphotofreeeditor.activities;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ads.interstitial.AdListener;
import app.ads.interstitial.InterstitialAds;
import app.ads.interstitial.InterstitialRequestTask;
import app.photo.util.ImageUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.selvaren.ghostinphotofreeeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Activity used to show the user the result of the ghostified image and offers some options:
 *
 * Save the image to the gallery
 * Share via social media
 * Go back to main menu
 *
 */
public class BitmapReadyActivity extends Activity implements InterstitialListener, AdListener {
    /**
     * In-house interstitial manager built in onCreate. Its host points back to this activity so a
     * finished ad result can call goToMainMenu.
     */
    public InterstitialAds adManager;

    public static final int DEFAULT_CODE = 0;

    /**
     * Decoded once from imagePath, or taken from the previous instance through
     * onRetainNonConfigurationInstance so a configuration change skips decoding the file again.
     */
    public Bitmap bitmap;
    /**
     * Null after onCreate means no path was found in the extras or in the preferences, and the
     * activity is finished with a failure toast.
     */
    public String imagePath = null;
    /**
     * Per-instance guard so the rate dialog opens at most once per activity instance, even if the
     * user saves several times.
     */
    public boolean ratePromptShown;
    /**
     * Alpha 0 to 1 over 150 ms, played on the loading overlay when a save starts.
     */
    public Animation fadeIn;

    /**
     * Overlay shown during a save. It is hidden by the scan callback, by a failed copy, by any
     * cancelled activity result, or by the HIDE_LOADING_ON_RESUME preference.
     */
    public LinearLayout loadingLayout;

    /**
     * Language code of the default locale. Share text uses it to put the link before the footer
     * for "ar" and after it otherwise.
     */
    public String language;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap_ready);


        Window window = this.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorAppMain));
        }

        // The listener is registered before init and before any load request, so this activity
        // receives the load callbacks. onDestroy clears it.
        IronSource.setInterstitialListener(this);

        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);

        adManager = new InterstitialAds(this, "MainInterstitial");
        adManager.host = this;

        // Requests a load only when no interstitial is ready, so one that is already loaded is
        // kept.
        if (!IronSource.isInterstitialReady()) {
            IronSource.loadInterstitial();
        }

        language = Locale.getDefault().getLanguage();

        ImageView image = findViewById(R.id.iv_readybitmap);

        // An incoming path wins and is persisted, so a later start that carries no path can still
        // find the image through "PATH_TO_IMG".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.imagePath = extras.getString("IMG_PATH");

            // If returning w/ path, save it to pref.
            if (this.imagePath != null) {
                SharedPreferences prefs = getSharedPreferences("PHOTOS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("PATH_TO_IMG", this.imagePath);
                // commit writes synchronously, so the stored path is on disk before this method
                // continues.
                editor.commit();
            } else {
                SharedPreferences prefs = getSharedPreferences("PHOTOS", MODE_PRIVATE);
                this.imagePath = prefs.getString("PATH_TO_IMG", null);
            }
        } else {
            SharedPreferences prefs = getSharedPreferences("PHOTOS", MODE_PRIVATE);
            this.imagePath = prefs.getString("PATH_TO_IMG", null);
        }

        // onCreate still runs to the end after this branch, so fadeIn and loadingLayout are set
        // even when the activity is finishing.
        if (this.imagePath == null) {
            ImageUtils.showToastAndFinish(this, R.string.failure_unable_to_read_image);
        } else {
            bitmap = (Bitmap) getLastNonConfigurationInstance();

            if (bitmap == null) {
                // decodeFile returns null when the file cannot be decoded, and the ImageView then
                // shows nothing.
                bitmap = BitmapFactory.decodeFile(this.imagePath);
            }


            image.setImageBitmap(bitmap);

        }
        // Built here so onClick_Button_Save can start it on the overlay.
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(150);
        loadingLayout = findViewById(R.id.lay_loading_social);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result hides the overlay, whatever its request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            InterstitialAds ads = adManager;
            if (ads != null) {
                // Result of the in-house interstitial screen
                if (requestCode == 48484 && resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int backResult = data.getIntExtra("extra_backResult", -1);
                        if (backResult != -1 && (backResult == 1 || backResult == 2)) {
                            ads.setShownCount(ads.shownCount + 1);
                            ads.loadBanner();
                            String adPackageName = data.getStringExtra("extra_adPackageName");
                            // Fallback package name used when the result carries no
                            // "extra_adPackageName".
                            String packageName = adPackageName == null ? "com.ad.client.na" : adPackageName;
                            new InterstitialRequestTask(ads.activity, ads)
                                    .execute(new String[]{ads.buildAdRequest(backResult == 1 ? "ADIMPRESSION" : "ADIMPREANDCLICK",
                                    ads.activity.getPackageName(), packageName, ads.placementName, 2)});
                            // host was set to this activity in onCreate, so the cast below holds
                            // for that assignment.
                            AdListener listener = ads.host;
                            if (listener != null) {
                                ((BitmapReadyActivity) listener).goToMainMenu();
                            }
                            return;
                        }
                    }
                    // Reached for request 48484 with RESULT_OK when data is missing or backResult
                    // is neither 1 nor 2. The manager's state is set to 4 and navigation is left
                    // to the user.
                    ads.state = 4;
                }
            }
        }
    }

    /**
     * Called on the UI thread from the SDK failure callbacks. It loads an in-house ad only when
     * the manager's state is positive and it holds no current banner, so an ad already loaded is
     * not replaced.
     */
    public static void retryInterstitial(BitmapReadyActivity activity) {
        InterstitialAds ads = activity.adManager;
        if (ads != null && ads.state > 0 && !ads.hasCurrentBanner()) {
            activity.adManager.loadBanner();
        }
    }


    /**
     * Go to the main Menu.
     */
    public final void goToMainMenu() {

        // NEW_TASK with CLEAR_TASK empties the back stack, so the main menu becomes the only
        // activity. NO_ANIMATION skips the transition.
        Intent intent = new Intent(BitmapReadyActivity.this, MainMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the "more apps" dialog.
     *
     * @param view Button "More..."
     */
    public void onClick_Button_More(View view) {
        // Managed dialog: onCreateDialog builds id 6 the first time it is shown.
        showDialog(6);
    }

    /**
     * Saves the result image to an standard folder in the mobile.
     *
     * @param view Button "Store"
     */
    public void onClick_Button_Save(View view) {

        // The overlay is hidden again by the scan callback, by a failed copy, by a cancelled
        // activity result, or by the HIDE_LOADING_ON_RESUME flag.
        loadingLayout.startAnimation(fadeIn);
        // Made visible before the copy starts, so every failure branch below has to hide it again.
        loadingLayout.setVisibility(View.VISIBLE);

        // The album folder takes the app's display name.
        final String image = imagePath;
        final String albumName = getResources().getString(R.string.app_name);

        // Callback that fires once the media scanner has added our image to
        // the album.
        MediaScannerConnection.OnScanCompletedListener client = new MediaScannerConnection.OnScanCompletedListener() {
            // The scanner can call back off the main thread, so the UI work is posted to it. The
            // isFinishing check keeps dialog 4 from opening on a closing activity.
            @Override
            public void onScanCompleted(String path, Uri uri) {
                BitmapReadyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // Show alert dialog to allow the user to share the
                            // image
                            loadingLayout.setVisibility(View.GONE);
                            showDialog(4);
                        }
                    }
                });
            }
        };

        // Nothing is written unless external storage is mounted. Otherwise the user gets the
        // failure branch at the end.
        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) // Check if the
        // media is
        // mounted
        {
            // create the folder for the albums
            File albumDir = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    albumName);

            // create the album directory if needed
            albumDir.mkdirs();

            // save the image to disk

            File src = new File(image);
            // The copy keeps the source file name. Example: ".../ghost_1.jpg" becomes
            // "Pictures/<app name>/ghost_1.jpg", and an older file of that name is deleted first
            // so the copy replaces it.
            File dst = new File(albumDir, src.getName());

            if (dst.exists())
                dst.delete();

            // A thrown IOException and a false return are handled the same way: the overlay is
            // hidden, a toast appears, and no scan is started.
            boolean copied;
            try {
                copied = ImageUtils.copyFile(src, dst);
            } catch (IOException e) {
                copied = false;
            }
            if (!copied) {
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(this, R.string.failure_unable_to_save_image, Toast.LENGTH_SHORT).show();
                return;
            }

            // Mime types are passed as null, so the scanner works out the type itself. Its
            // completion triggers the client callback above.
            MediaScannerConnection.scanFile(BitmapReadyActivity.this,
                    new String[]{dst.getPath()}, null, client);
        } else {
            // Storage is not mounted, so the overlay is hidden and the save fails with the same
            // toast as a failed copy.
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(this, R.string.failure_unable_to_save_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an interstitial if one is ready, otherwise goes back to the main menu.
     *
     * @param view Button "StarTover"
     */
    public void onClick_Button_StartOver(View view) {

        // The SDK interstitial has priority, then the in-house one, then direct navigation. Both
        // ad paths end in goToMainMenu, through onInterstitialAdClosed or onActivityResult.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }else if(adManager!=null && adManager.hasCurrentBanner()){
            adManager.showInterstitial();
        }else
            goToMainMenu();
    }

    /**
     * Shares the ghostified image through a chooser, together with a subject and a link
     * to the app's store page.
     *
     * @param view Button "Share"
     */
    public void onClick_Share(View view) {

        String msg = getResources().getString(R.string.ready_ghost_email_subject);
        // Store page link for this package, added to the share text.
        String link = "http://play.google.com/store/apps/details?id="+getPackageName();

        String footer = getResources().getString(R.string.ready_ghost_email_footer);
        // For Arabic the link comes first, giving "link footer". Every other language gets "footer
        // link".
        if(language!=null && language.compareTo("ar")==0) {
            footer = link + " "+ footer;
        }else
        {
            footer = footer + " "+ link;
        }
        String absPath = imagePath;
        String chooserText = getResources().getString(R.string.ready_ghost_email_share_title);
        File imageFile =new File(absPath);
        Uri image = null;
        try {
            // Content URI from the "<package>.fileprovider" authority. Any exception is ignored
            // and the raw path is parsed as a URI instead.
            image = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", imageFile);
        } catch ( Exception e ) {

        }

        if(image==null)
            image = Uri.parse(absPath);

        Intent shareIntent  = new Intent(Intent.ACTION_SEND);

        String mime = null;
        // The mime type comes from the extension: "x.jpg" gives "jpg" and then "image/jpeg". An
        // unknown extension leaves mime null, which is passed to setType unchanged.
        String extension = MimeTypeMap.getFileExtensionFromUrl(absPath);
        if (extension != null)
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        shareIntent.setType(mime);


        // Lets the receiving app read the content URI carried in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        shareIntent.putExtra(Intent.EXTRA_STREAM, image);


        if (msg != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
        }

        if (footer != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, footer);
        }

        // On top of the intent flag, each package that resolves this send intent gets an explicit
        // read and write grant on the image URI.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, image, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }

        // Failures to start the chooser are ignored, and the user stays on this screen.
        try {
            startActivity(Intent.createChooser(shareIntent, chooserText));
        } catch (Exception e ) {

        }
    }

    /**
     * Hands the decoded bitmap to the next instance, which onCreate picks up through
     * getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }

    /*
     * the ad SDK keeps its listener statically, so this screen lets go of it
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        IronSource.setInterstitialListener(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onResume(){
        super.onResume();

        // The SDK is told the activity has resumed. A show that the in-house manager queued while
        // the activity was paused is played now that activityReady is true again.
        IronSource.onResume(this);
        if (adManager != null) {
            adManager.activityReady = true;

            if (adManager.showPending) {
                adManager.showPending = false;
                adManager.showInterstitial();
            }
        }

        // One-shot flag: when it is set, it is reset to false and the loading overlay is hidden.
        SharedPreferences prefs = getSharedPreferences("PHOTOS", MODE_PRIVATE);
        boolean hideLoading = prefs.getBoolean("HIDE_LOADING_ON_RESUME", false);
        if(hideLoading){
            //reset the value
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("HIDE_LOADING_ON_RESUME", false);
            editor.commit();

            //then hide the layout
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Ids: 4 confirms the save and leads to 5, 5 asks for a rating, and 6 offers more apps.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        switch (id) {
            // Image saved
            case 4:
                dialog.setMessage(R.string.ready_ghost_image_saved);

                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Now that the image has been saved, show "Rate me"
                        // Dialog if applicable
                        SharedPreferences prefs = getSharedPreferences("PHOTOS", MODE_PRIVATE);
                        // The rate dialog is skipped once APP_RATED is stored, or once this
                        // instance has already shown it.
                        boolean appRated = prefs.getBoolean("APP_RATED", false);

                        if (!appRated && !ratePromptShown) {
                            showDialog(5);
                            ratePromptShown = true;
                        }
                    }
                });
                return dialog.create();

            // Rate the app
            case 5:
                // Inflate the about message contents
                View messageView = LayoutInflater.from(this).inflate(R.layout.rate_layout, null);

                TextView tv = messageView.findViewById(R.id.rate_txt);
                // The store name fills the placeholder in the message string.
                tv.setText(getResources().getString(R.string.rate_dialog_msg,"Google Play"));


                dialog.setTitle(R.string.rate_dialog_title);
                dialog.setIcon(R.mipmap.ic_launcher_round);
                dialog.setView(messageView);
                dialog.setCancelable(false);

                dialog.setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Rate now!
                        //Launch the Market Intent
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName()));
                        // Opens the store app directly when a resolving activity belongs to
                        // "com.android.vending". Otherwise it falls back to the web store page,
                        // and a missing browser is ignored.
                        List<ResolveInfo> resInfoList = BitmapReadyActivity.this.getPackageManager().queryIntentActivities(intent, 0);

                        boolean found = false;

                        for (ResolveInfo resolveInfo : resInfoList) {
                            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                                ComponentName comp = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                                intent.setComponent(comp);
                                BitmapReadyActivity.this.startActivity(intent);

                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                            try {
                                BitmapReadyActivity.this.startActivity(intent);
                            }
                            catch ( ActivityNotFoundException anfe ){
                            }
                        }

                        // Now that the app has been rated, don't show the "Rate
                        // me" dialog any time soon.
                        SharedPreferences prefs = getSharedPreferences("PHOTOS", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // APP_RATED is stored whenever the positive button is pressed, even if no
                        // activity could be started.
                        editor.putBoolean("APP_RATED", true);
                        editor.commit();
                    }
                });
                // A null listener only dismisses the dialog. APP_RATED stays unchanged, but
                // ratePromptShown keeps it from reopening in this instance.
                dialog.setNegativeButton(R.string.rate_dialog_cancel,
                        null);
                return dialog.create();

            // More apps
            case 6:
                dialog.setTitle(R.string.dialog_more_apps_title);
                dialog.setIcon(R.mipmap.ic_launcher_round);
                dialog.setMessage(R.string.dialog_more_apps_msg);
                dialog.setPositiveButton(R.string.dialog_more_apps_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        Context context =BitmapReadyActivity.this;
                        // Same store-app-first lookup as the rate dialog, using a publisher search
                        // query. The web fallback page is used when no store activity matches.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio"));
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);

                        boolean found = false;

                        for (ResolveInfo resolveInfo : resInfoList) {
                            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                                ComponentName comp = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                                intent.setComponent(comp);
                                context.startActivity(intent);
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            try {
                                context.startActivity(intent);
                            }
                            catch ( ActivityNotFoundException anfe ){
                            }
                        }
                    }
                });
                dialog.setNegativeButton(R.string.dialog_more_apps_no, null);
                return dialog.create();
        }
        // Ids other than 4, 5 and 6 go to the default implementation.
        return super.onCreateDialog(id);
    }


    //region interstitials state
    @Override
    public void onInterstitialAdReady() {

    }

    /**
     * A failed SDK load falls back to loading an in-house ad, run on the UI thread.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BitmapReadyActivity.retryInterstitial(BitmapReadyActivity.this);
            }
        });
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdClosed() {
        // The main menu opens once the SDK interstitial is dismissed, which completes the
        // start-over path.
        goToMainMenu();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {

    }

    /**
     * A failed show only tries to load an in-house ad and does not navigate, so the user stays on
     * this screen.
     */
    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BitmapReadyActivity.retryInterstitial(BitmapReadyActivity.this);
            }
        });
    }

    @Override
    public void onInterstitialAdClicked() {

    }
    //endregion

    @Override
    public void onPause() {
        super.onPause();

        // The SDK is told the activity has paused. activityReady is cleared here, and onResume
        // sets it again and plays any pending show.
        IronSource.onPause(this);
        if (adManager != null) {
            adManager.activityReady = false;
        }
    }
}
