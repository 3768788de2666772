/*
 * Start-up screen that, after a one-second delay, checks runtime permissions, then checks the
 * network and opens MainActivity. Missing permissions (READ_PHONE_STATE, plus POST_NOTIFICATIONS
 * on Android 13 and up) are explained in a dialog and requested together, and
 * onRequestPermissionsResult either continues or offers the app's settings page. Each dead end
 * (cancel, a denied permission, no network) finishes the activity instead of retrying, and every
 * successful path goes through getDataServer.
 */
package com.tortetix.radiolooktungonline;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.tortetix.radiolooktungonline.utils.Constants;
import com.tortetix.radiolooktungonline.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    /**
     * Ties the permission request to the branch that handles its answer in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    ProgressBar progressBar;
    RelativeLayout rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Kept in a static shared with other screens; false when the launching intent has no
        // "isnoti" extra.
        Constants.isFromNoti = getIntent().getBooleanExtra("isnoti", false);
        rootView = findViewById(R.id.root_view);
        progressBar = findViewById(R.id.progress);
        // The Handler is bound to the looper of the thread running onCreate, so checkPermission
        // runs on the UI thread about 1000 ms later.
        new Handler().postDelayed(this::checkPermission, 1000);
    }

    private void checkPermission() {
        // The delayed call can arrive after back or a rotation has finished this instance.
        if (isFinishing() || isDestroyed()) return;
        // Parallel lists: each permission that addPermission adds brings its explanation line, so
        // both lists grow together.
        List<String> listMessages = new ArrayList<>();
        List<String> listPermission = new ArrayList<>();
        if (addPermission(listPermission, Manifest.permission.READ_PHONE_STATE))
            listMessages.add(getString(R.string.permission_read_phone));

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (addPermission(listPermission, Manifest.permission.POST_NOTIFICATIONS))
                listMessages.add(getString(R.string.permission_postnotification));
        }
        if (listPermission.size() > 0) {
            if (listMessages.size() > 0) {
                // Builds the text as the heading followed by one line per missing permission; with
                // two missing it reads heading, newline, phone text, newline, notification text.
                String message = getString(R.string.permission_need) + "\n" + listMessages.get(0);
                for (int a = 1; a < listMessages.size(); a++)
                    message += "\n" + listMessages.get(a);
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_permission);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView txt_msg = dialog.findViewById(R.id.message);
                txt_msg.setText(message);
                Button btnCancel = dialog.findViewById(R.id.button_left);
                btnCancel.setText(getString(R.string.cancel));
                btnCancel.setOnClickListener(v -> {
                    dialog.dismiss();
                    // Declining ends the splash without ever reaching MainActivity.
                    finish();
                });

                Button btnOK = dialog.findViewById(R.id.button_right);
                btnOK.setText(getString(R.string.ok));
                btnOK.setOnClickListener(v -> {
                    // All missing permissions go out in one system request; the answer arrives in
                    // onRequestPermissionsResult with the same request code.
                    requestPermissions(listPermission.toArray(new String[listPermission.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    dialog.dismiss();
                });

                dialog.setCanceledOnTouchOutside(false);
                // Overrides the earlier setCancelable(true): back presses and outside taps do
                // nothing, so only the two buttons close the dialog.
                dialog.setCancelable(false);
                dialog.show();
                return;
            }
            requestPermissions(listPermission.toArray(new String[listPermission.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
        getDataServer();
    }

    /**
     * Appends the permission only when it is not yet granted and reports whether it did, which
     * lets the caller attach the matching message.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Permissions missing from the result count as granted
                Map<String, Integer> perms = new HashMap<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    perms.put(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
                }
                // Example on API 33 where only POST_NOTIFICATIONS was asked and denied: the loop
                // overwrites its default, the phone permission keeps its default grant, and the
                // check list becomes [false, true]. An empty result array leaves every default in
                // place and the flow proceeds.
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                for (int a = 0; a < permissions.length; a++) {
                    perms.put(permissions[a], grantResults[a]);
                }
                // Raw list of Booleans; contains(false) autoboxes to Boolean.FALSE, so a single
                // denial is enough to route to the settings dialog.
                ArrayList arrayList = new ArrayList();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arrayList.add(perms.get(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
                }
                arrayList.add(perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

                if (arrayList.contains(false)) {
                    showDialogAppPermissionSetting();
                } else {
                    getDataServer();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shown after a denial; both buttons finish this activity, so after visiting the app's
     * settings the user has to start the app again to pass through the checks.
     */
    public void showDialogAppPermissionSetting() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView message_txt1 = dialog.findViewById(R.id.message);
        message_txt1.setText(getString(R.string.dialog_permission_notification));
        MaterialButton btnCancel = dialog.findViewById(R.id.button_left);
        btnCancel.setText(getText(R.string.cancel));
        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });

        MaterialButton btGoSetting = dialog.findViewById(R.id.button_right);
        btGoSetting.setText(getText(R.string.go_progress));
        btGoSetting.setOnClickListener(v -> {
            dialog.dismiss();
            // A package: URI whose opaque part is this app's package name targets its own details
            // page in system settings.
            Uri uri = new Uri.Builder().scheme("package")
                    .opaquePart(getPackageName()).build();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivity(intent);
            finish();
        });
        dialog.show();
    }

    /**
     * Moves on to MainActivity only when NetworkCheck.isConnect reports a connection; otherwise
     * the no-network dialog ends the flow with no retry.
     */
    private void getDataServer() {
        if (NetworkCheck.isConnect(SplashActivity.this)) {
            startMainActivity();
        } else
            showDialogNoInternet();
    }

    void startMainActivity() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(i);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    /**
     * Single-button dialog that cannot be cancelled; its OK button dismisses it and finishes the
     * activity.
     */
    private void showDialogNoInternet() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_one_button);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView icon = dialog.findViewById(R.id.icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_internet, getApplicationContext().getTheme()));
        TextView message_txt1 = dialog.findViewById(R.id.message);
        message_txt1.setText(getString(R.string.network_error));

        Button btnOK = dialog.findViewById(R.id.btnAction);
        btnOK.setText(getString(R.string.ok));
        btnOK.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }
}
