/*
 * Launch screen that makes sure the storage or media read permissions for the running API level
 * are held before moving on to VEProjectActivity. onCreate calls checkPermissions, which requests
 * whatever is missing and returns false, so the next step waits for onRequestPermissionsResult.
 * That callback moves on when everything is granted. Otherwise it shows one of two dialogs:
 * retry-or-exit when the system would still ask again, or a pointer to the app's settings when it
 * would not. openProjectActivity finishes this screen so back does not return to it.
 */
package com.velnorel.videoelements;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Splash screen which opens when the app is started.
 * It also checks for the storage permissions.
 */
public class VESplashScreen extends AppCompatActivity {

    public static final int initialState = 0;

    private static final int PERMISSION_REQUEST_CODE = 8412;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this runs ahead of
        // super.onCreate; no layout is set on this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // When something is missing, the request is in flight and this screen stays up until the
        // result callback runs.
        if(checkPermissions()) {
            openProjectActivity();
        }
    }

    public final boolean checkPermissions()
    {
        // Collects only missing permissions; an empty list means everything needed is already
        // held.
        ArrayList<String> permissionsList = new ArrayList<String>();

        // API 33 and up: if any one of the three media permissions is missing, all three are
        // requested together.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);
            int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);

            if (result1 != PackageManager.PERMISSION_GRANTED || result2 != PackageManager.PERMISSION_GRANTED || result3 != PackageManager.PERMISSION_GRANTED)
            {
                permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
                permissionsList.add(Manifest.permission.READ_MEDIA_AUDIO);
                permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        }
        else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
        {
            // API 30 to 32 (above Q, below TIRAMISU) need only read access to external storage.
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        else
        {
            // API 29 and below check write access to external storage instead of read access.
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result1 != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(!permissionsList.isEmpty())
        {
            // The answer arrives in onRequestPermissionsResult; returning false tells the caller
            // not to move on yet.
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    public final void openProjectActivity() {
        Intent myIntent = new Intent(this, VEProjectActivity.class);
        startActivity(myIntent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    /**
     * True when the system would still ask again for one of the permissions this request was
     * denied (those of the running API level).
     */
    private boolean shouldShowRationale(String[] permissions, int[] grantResults) {
        // Bounded by the shorter array so mismatched arrays cannot be indexed past either end;
        // stops at the first denied permission the system would still explain.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                return true;
        }
        return false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Seeded as granted for the permissions this API level needs, so one absent from the
        // request does not count as denied; the real results then overwrite their entries.
        Map<String, Integer> perms = new HashMap<String, Integer>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            perms.put(android.Manifest.permission.READ_MEDIA_AUDIO, PackageManager.PERMISSION_GRANTED );
            perms.put(android.Manifest.permission.READ_MEDIA_VIDEO, PackageManager.PERMISSION_GRANTED );
            perms.put(android.Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED );
        }
        else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        else
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        //Permission result from the user is stored in perms
        if (grantResults.length > 0) {
            // Reached only when results came back; with an empty result array nothing is done and
            // the screen stays as it is.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            // Check for READ and WRITE
            if( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && 
            perms.get(android.Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED &&
            perms.get(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
            perms.get(android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED )
            ||
            (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
            perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )
            ||
            (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
            perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )
            ) {    
                // Reached when the entries for the running API range are all granted, e.g. on API
                // 31 only READ_EXTERNAL_STORAGE has to be granted.
                openProjectActivity();
            } else {
                // Either One of the permission is not granted
                // show dialog and ask the user to accept the permission or exit.
                boolean shouldProvideRationale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRationale(permissions, grantResults);

                // The rationale path needs API 23 or higher and a denied permission the system
                // would still ask for; otherwise the denial is treated as final.
                if (shouldProvideRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permission");
                    builder.setMessage("Storage Access is Required for " +
                            getString(R.string.app_name)+" to run.\n Click Ok " +
                            "to " +
                            "continue.\n Click cancel to exit");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK re-runs checkPermissions, which asks again for what is still
                            // missing; it moves on at once only if everything is already held,
                            // else the next answer comes back through onRequestPermissionsResult.
                            if (checkPermissions())
                                openProjectActivity();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel finishes the splash, so the app goes no further.
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    // The system will not show the prompt again, so this dialog only points to the
                    // app's permission settings, and OK finishes the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permission");
                    builder.setMessage("Storage Access is Required for " +
                            getString(R.string.app_name) +
                            " to run.\n Go to (Setting > Application Setting >" +
                            getString(R.string.app_name) + " > App Permissions) and "
                            +
                            "Allow permissions");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }
}
