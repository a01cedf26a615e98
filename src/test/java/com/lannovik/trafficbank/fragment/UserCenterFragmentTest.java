/*
 * Tests the user center tab of the main screen, along with the head-picture path it shares with
 * the right menu. pictureCroppedAndUploaded takes one head image through choosing or taking a
 * picture, writing a coloured file where the app looks for it, answering the pick, cropping, and
 * then checking the upload, the saved URL, the cached crop and the pixels shown. MediaScan answers
 * the media provider's scan call on the camera path. The other tests call onActivityResult on the
 * fragment directly to reach a failing upload, an expired key and a gallery item that no longer
 * exists.
 */
package com.lannovik.trafficbank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.LoginActivity;
import com.lannovik.trafficbank.activity.MainActivity;
import com.lannovik.trafficbank.utils.PreferencesUtil;
import com.lannovik.trafficbank.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(AppRunner.class)
public class UserCenterFragmentTest {

    /** A signed-up user on tab 3. */
    private static App userCenter() throws Exception {
        App.signUp();
        App app = new App(MainActivity.class, null);
        app.settle().findViewById(R.id.more_page).performClick();
        app.settle();
        return app;
    }

    /** The page added last, the user center. */
    private static UserCenterFragment center(App app) {
        // Once its tab is open, the fragment shown in R.id.content is the user center.
        return (UserCenterFragment) ((MainActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The media scan hands the camera the app's own file, as the media provider does. */
    static class MediaScan extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Only call does work: it answers with the scanned path as a file Uri under EXTRA_STREAM,
         * while the other methods exist because ContentProvider declares them abstract.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
    }

    /**
     * Picks a picture from Robolectric's gallery or takes one, twice, crops it, and sees each crop
     * uploaded, kept and shown (red, then green: the second must not show the first).
     */
    static void pictureCroppedAndUploaded(App app, boolean gallery, View head) throws Exception {
        // The picture paths need external storage to count as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = app.current();
        ContentResolver resolver = main.getContentResolver();
        MediaScan scan = new MediaScan();
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        scan.attachInfo(main, media);
        // Only the camera path routes MediaStore calls to MediaScan; the gallery keeps
        // Robolectric's own media store, which the insert and query below use.
        if (!gallery) ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scan);
        String lastUrl = null;
        for (int colour : new int[] {Color.RED, Color.GREEN}) {
            head.performClick();
            App.view(main, gallery ? "choose_pic_btn" : "take_pic_btn").performClick();
            // The first started activity is taken off the queue and dropped, so the next call gets
            // the request that expects a result.
            shadowOf(main).getNextStartedActivity();
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            // For the gallery this is a new media row whose DATA column gives the file path; for
            // the camera it is the output Uri the app asked the camera to write to.
            Uri picture = gallery ? resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues())
                    : (Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            String path = picture.getPath();
            if (gallery) try (Cursor c = resolver.query(picture, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                // The gallery path may point into folders that do not exist yet, so they are made
                // before writing.
                new File(path = c.getString(0)).getParentFile().mkdirs();
            }
            // A 300 by 200 picture in a single colour, so the shown head can be judged by its
            // centre pixel.
            Bitmap taken = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            taken.eraseColor(colour);
            try (FileOutputStream out = new FileOutputStream(path)) {
                taken.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Clearing toasts lets the wait below see only this round's result.
            ShadowToast.reset();
            // The camera answers with no data, since the picture is already at the output path;
            // the gallery answers with the row's Uri.
            shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(gallery ? picture : null));
            // The answer opens the crop screen, and cropping must return to the main screen.
            app.settle().findViewById(R.id.crop_image_btn).performClick();
            assertEquals(main, app.settle());
            // a late answer to an earlier test's request may toast too, so wait for this one
            App.waitUntil(() -> main.getString(R.string.modify_head_success).equals(ShadowToast.getTextOfLatestToast()));
            String url = Utils.getUserInfo().getIconUrl();
            assertTrue(url.startsWith("/upload/head_"));
            // Arguments are evaluated left to right, so the old lastUrl is compared with url
            // before it is replaced; the first round compares against null, and the second must
            // get a new URL.
            assertNotEquals(lastUrl, lastUrl = url);
            assertEquals(url, PreferencesUtil.getString(main, "headpicurl"));
            // The crop is kept in the disk cache as head_clip.png and must not be empty.
            assertTrue(new File(Utils.getDiskCacheDir(main), "head_clip.png").length() > 0);
            // The red and green channels must each be within 40 of the colour, leaving room for
            // scaling; red, at 255 and 0, passes when shown as 230 and 20.
            App.waitUntil(() -> {
                Bitmap shown = ((BitmapDrawable) ((ImageView) head).getDrawable()).getBitmap();
                int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
                return Math.abs(Color.red(centre) - Color.red(colour)) < 40 && Math.abs(Color.green(centre) - Color.green(colour)) < 40;
            });
        }
    }

    @Test
    public void showsTheAccountAndTheHeadChoiceSwitchesTabsAndAsksToLogOut() throws Exception {
        App app = userCenter();
        View root = center(app).getView();
        Activity main = app.current();
        assertEquals("13912345678", ((TextView) root.findViewById(R.id.phone_num_text)).getText().toString());
        root.findViewById(R.id.head_img).performClick();
        // Tapping the head offers the picture choice in a dialog, which cancel must close.
        assertTrue(App.screen(main).contains(main.getString(R.string.take_pic)));
        App.view(main, "cancel_dialog_btn").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextView title = (TextView) main.findViewById(R.id.top_bar_title);
        // These buttons switch tabs, which the test sees through the top bar title.
        root.findViewById(R.id.go_service_page_btn).performClick();
        assertEquals(main.getString(R.string.service_query), title.getText());
        root.findViewById(R.id.my_bill_btn).performClick();
        assertEquals(main.getString(R.string.recharge_page), title.getText());
        root.findViewById(R.id.log_out_btn).performClick();
        assertTrue(App.screen(main).contains(main.getString(R.string.dialog_logout_msg)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takenPhotoIsCroppedAndUploadedAsTheNewHead() throws Exception {
        App app = userCenter();
        pictureCroppedAndUploaded(app, false, center(app).getView().findViewById(R.id.head_img));
    }

    @Test
    public void aRefusedUploadShowsFailAndATokenErrorOpensLogin() throws Exception {
        App app = userCenter();
        UserCenterFragment center = center(app);
        // An empty picture, whose upload must end in the failure toast.
        File empty = new File(app.current().getCacheDir(), "empty.png");
        empty.createNewFile();
        // what the crop screen would answer with an empty picture
        Intent cropped = new Intent().putExtra("pic_path", empty.getPath());
        // Request code 36 with pic_path is handled as the crop screen's answer, so the upload
        // starts here without the crop flow.
        center.onActivityResult(36, Activity.RESULT_OK, cropped);
        App.waitUntil(() -> app.current().getString(R.string.modify_head_fail).equals(ShadowToast.getTextOfLatestToast()));
        Utils.getUserInfo().setAccesskey("expired");
        // The same upload with an expired key must start the login screen instead.
        center.onActivityResult(36, Activity.RESULT_OK, cropped);
        App.waitUntil(() -> shadowOf(app.current()).peekNextStartedActivity() != null);
        assertTrue(app.settle() instanceof LoginActivity);
    }

    @Test
    public void aGalleryItemThatIsGoneOpensNoCrop() throws Exception {
        App app = userCenter();
        // No media row has id 424242, so the pick points at nothing and no crop screen may start.
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 424242);
        center(app).onActivityResult(35, Activity.RESULT_OK, new Intent().setData(gone));
        assertNull(shadowOf(app.current()).getNextStartedActivity());
    }
}
