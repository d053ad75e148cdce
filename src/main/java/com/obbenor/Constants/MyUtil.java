/*
 * Gives one Activity a loading dialog and short toasts from the Toasty library. ShowDialog builds
 * a new dialog on every call and keeps it in the field. DismissDialog acts only on the dialog
 * stored there.
 */
package com.obbenor.Constants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Window;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class MyUtil{
    private ProgressDialog dialog;
    private Activity activity;

    public MyUtil(Activity activity) {
        this.activity = activity;
    }
    public void ShowDialog(){
        // Each call replaces the stored dialog, so a dialog from an earlier call is no longer held
        // and DismissDialog cannot reach it.
        SetDialog();
        // The dialog is not shown once the activity has started finishing.
        if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }
    public  void  DismissDialog(){
        // A finishing activity still closes its dialog; a destroyed one has no window left.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
    private  void  SetDialog(){
        dialog = MyCustomProgressDialog.ctor(activity);
        dialog.setTitle("Loading");
        dialog.setMessage("Wait while loading...");
        // Cancelable, so the back button can close the dialog without DismissDialog.
        dialog.setCancelable(true);
        // Alpha uses a 0–255 scale, so 50 makes the options-panel feature drawable mostly
        // transparent.
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 50);
    }
    /**
     * Error-styled toast with its icon shown; showTextGood below is the same call in success
     * style.
     */
    public void showText(String msg){
        Toasty.error(activity, msg, Toast.LENGTH_SHORT, true).show();
    }

    public void showTextGood(String msg){
        Toasty.success(activity, msg, Toast.LENGTH_SHORT, true).show();
    }
}
