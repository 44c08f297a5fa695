/*
 * Shows the keyboard themes in a vertical RecyclerView backed by the shared static
 * KeyboardSettings.themeList, which onCreate rebuilds from the theme names, and lets the user pick
 * a gallery image to hand to ActivityCropImage. Picking goes through a permission round trip:
 * pickImage checks read-storage access, and if it is missing the result of the request comes back
 * to onRequestPermissionsResult, which calls pickImage again to open the picker. The chosen image
 * returns in onActivityResult and is forwarded as a URI string. An interstitial ad is loaded at
 * creation and shown on back press if it is ready by then.
 */
package com.quaronia.bnkeyboard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quaronia.keyboarddata.KeyboardSettings;
import com.quaronia.keyboarddata.ThemeAdapter;
import com.quaronia.keyboarddata.ThemeItem;

public class ActivitySelectTheme extends AppCompatActivity {

    private Context context;
    private InterstitialAd interstitialAd;
    private ThemeAdapter themeAdapter;
    private RecyclerView recyclerView;
    /**
     * Request code for the gallery pick; onActivityResult acts only on results carrying 200, and
     * it is kept apart from the permission request code 112.
     */
    private final int pickImageRequestCode = 200;

    // Handle user runtime permission
    private boolean checkStoragePermission(Activity activity) {
        // Returns the current grant; when access is missing the request runs asynchronously, so
        // this call still returns false and the answer arrives later in onRequestPermissionsResult
        // under code 112.
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
        }
        return granted;
    }

    public void refreshAdapter() {
        // The null check covers calls made before onCreate has built the adapter.
        if (themeAdapter != null) themeAdapter.refresh();
    }

    public void pickImage() {
        if (checkStoragePermission(this)) {
            Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(imagePickerIntent, pickImageRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                Intent intent = new Intent(this, ActivityCropImage.class);
                // The URI travels as a string under the key imageUri, so the crop screen has to
                // parse it back into a Uri.
                intent.putExtra("imageUri", imageUri.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad shows only if the load started in onCreate has finished; otherwise back just
        // closes the screen.
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);


        context = this;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_id_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Initialize RecyclerView
        recyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Cleared first because themeList is static and outlives this activity, so re-creating the
        // screen would otherwise append a second copy of every theme; ids are 1-based, so index 0
        // becomes id 1.
        KeyboardSettings.themeList.clear();
        for (int i = 0; i < KeyboardSettings.themeNames.length; i++) {
            ThemeItem themeItem = new ThemeItem(i + 1, KeyboardSettings.themeNames[i], "abc");
            KeyboardSettings.themeList.add(themeItem);
        }

        themeAdapter = new ThemeAdapter(this, KeyboardSettings.themeList);
        themeAdapter.refresh();
        recyclerView.setAdapter(themeAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                // grantResults can be empty when the request was interrupted; on a grant,
                // pickImage runs again and now passes the permission check straight to the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Do something relevant after permission granted
                    pickImage();

                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_msg_2), Toast.LENGTH_LONG).show();

                    // Do something relevant after permission denied
                    Toast.makeText(this, getResources().getString(R.string.permission_msg_2), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume makes the list reflect settings changed while another screen
        // was in front.
        refreshAdapter();
    }
}
