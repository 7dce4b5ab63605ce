/*
 * Shows full-screen four-digit PIN dialogs that either guard the opening of an app or set and
 * remove that app's PIN. PINs are stored through SharedPreferencesDataAppUtil under the key
 * "pass_" plus the package name. showDialogPin checks an entry against the stored PIN and reports
 * the result through CallbackLockApp. setupDialogPin creates a PIN with a confirm step when none
 * exists, or removes the existing one when it is entered correctly, then saves the app list. The
 * dialog, both PIN buffers and the callback are static, so one dialog is meant to be active at a
 * time and each new call replaces the previous state.
 */
package com.abc.daocode.ahihi.iutybo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.daocode.ahihi.achtyvyta.BaseActivity;
import com.abc.daocode.ahihi.goflaaubo.MessApplication;
import com.abc.daocode.ahihi.moodau.AppOpenItem;
import com.social.kika.messenger.R;

import in.arjsna.passcodeview.PassCodeView;

public class LockAppUtil {

    /**
     * The listeners read this field when they fire, so they always cancel the most recently
     * created dialog.
     */
    private static Dialog dialog;
    /**
     * pass1 holds the first entry of a new PIN and pass2 holds the confirmation; setupDialogPin
     * resets both to null on every call.
     */
    private static String pass1, pass2;
    /**
     * Kept static so the anonymous listeners call whichever callback the latest show or setup call
     * stored.
     */
    private static CallbackLockApp callbackLockApp;
	
	/**
	 * Verifies the stored PIN for a package before continuing: onFinish on a correct entry,
	 * onError when the user closes the dialog.
	 */
	public static void showDialogPin(Context context, String currentPackageApp, CallbackLockApp callbackLockApp) {
        final String pass = SharedPreferencesDataAppUtil.getValue(context, "pass_" + currentPackageApp);
        // A missing or empty PIN means the app is not locked, so onFinish runs at once and no
        // dialog is built.
        if (TextUtils.isEmpty(pass)) {
            if (callbackLockApp != null) {
				callbackLockApp.onFinish();
			}
        } else {
			LockAppUtil.callbackLockApp = callbackLockApp;
			LayoutInflater li = LayoutInflater.from(context);

			View promptsView = li.inflate(R.layout.new_pincode_layout, null);
			final PassCodeView passCodeView = (PassCodeView) promptsView.findViewById(R.id.pass_code_view);
			ImageView imgClose = (ImageView)  promptsView.findViewById(R.id.imgClose);
			ImageView imgIcon = (ImageView)  promptsView.findViewById(R.id.imgIcon);
			((MessApplication)context.getApplicationContext()).getPicassoIconApp().load(AppIconRequestHandler.getUri(currentPackageApp)).into(imgIcon);
			passCodeView.setKeyTextColor(Color.WHITE);
			passCodeView.setEmptyDrawable(R.drawable.empty_dot);
			passCodeView.setFilledDrawable(R.drawable.filled_dot);
			passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
				@Override
				public void onTextChanged(String text) {
					// Input is checked only once four digits are entered; a wrong PIN just shows
					// the error state on the view.
					if (text.length() == 4) {
						if (text.equals(pass)) {
                            if (LockAppUtil.callbackLockApp != null) {
								LockAppUtil.callbackLockApp.onFinish();
							}
							// The callback runs before the dialog is cancelled, so it executes
							// while the PIN screen is still showing.
							dialog.cancel();
						} else {
							passCodeView.setError(true);
						}
					}
				}
			});

			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (LockAppUtil.callbackLockApp != null) {
						LockAppUtil.callbackLockApp.onError();
					}
					// onError runs immediately, and the dialog is cancelled 500 ms later on the
					// thread that created this Handler.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.cancel();
						}
					}, 500);
				}
			});

			// Built on the application context with a TYPE_TOAST window, so it can show without an
			// activity in front.
			dialog = new Dialog(context.getApplicationContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.setContentView(promptsView);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
		}
	}

    @SuppressWarnings("deprecation")
	public static void setupDialogPin(final BaseActivity context, final AppOpenItem item, CallbackLockApp callbackLockApp, final boolean isInApp) {
        final String currentPackageApp = item.getPackageName();
        final String pass = SharedPreferencesDataAppUtil.getValue(context, "pass_" + currentPackageApp);
        pass1 = null;
        pass2 = null;
        LockAppUtil.callbackLockApp = callbackLockApp;
        LayoutInflater li = LayoutInflater.from(context);

        View promptsView = li.inflate(R.layout.new_pincode_layout, null);
        final PassCodeView passCodeView = (PassCodeView) promptsView.findViewById(R.id.pass_code_view);
        ImageView imgClose = (ImageView)  promptsView.findViewById(R.id.imgClose);
        ImageView imgIcon = (ImageView)  promptsView.findViewById(R.id.imgIcon);
        final TextView textView = (TextView) promptsView.findViewById(R.id.textView);
        // The prompt depends on the PIN that was stored when the dialog opened; the pass value is
        // captured once and is not reread.
        if (TextUtils.isEmpty(pass)) {
            textView.setText(R.string.message_new_password);
        } else {
            textView.setText(R.string.message_enter_password);
        }
        ((MessApplication) context.getApplicationContext()).getPicassoIconApp().load(AppIconRequestHandler.getUri(currentPackageApp)).into(imgIcon);
        passCodeView.setKeyTextColor(Color.WHITE);
        passCodeView.setEmptyDrawable(R.drawable.empty_dot);
        passCodeView.setFilledDrawable(R.drawable.filled_dot);
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 4) {
                    // Example: the first "1234" goes to pass1; a following "1235" mismatches, so
                    // pass2 is cleared and the error shows, while pass1 stays; a later "1234"
                    // matches, is saved and marks the item locked.
                    if (TextUtils.isEmpty(pass)) {
                        if (TextUtils.isEmpty(pass1)) {
                            pass1 = text;
                            textView.setText(R.string.message_confirm_password_again);
                        } else if (TextUtils.isEmpty(pass2)) {
                            pass2 = text;
                            if (!pass1.equals(pass2)) {
                                pass2 = null;
                                passCodeView.setError(true);
                            } else {
                                item.setLock(true);
                                SharedPreferencesDataAppUtil.setValue(context, "pass_" + currentPackageApp, pass1);
                                context.getMessApplication().saveListAppOpen();
                                if (LockAppUtil.callbackLockApp != null) {
									LockAppUtil.callbackLockApp.onFinish();
								}
                                dialog.cancel();
                            }
                        }
                    } else {
                        // A correct entry passes null to setValue, which removes the key, so the
                        // app reads as unlocked afterwards.
                        if (!pass.equals(text)) {
                            passCodeView.setError(true);
                        } else {
                            item.setLock(false);
                            SharedPreferencesDataAppUtil.setValue(context, "pass_" + currentPackageApp, null);
                            context.getMessApplication().saveListAppOpen();
                            if (LockAppUtil.callbackLockApp != null) {
								LockAppUtil.callbackLockApp.onFinish();
							}
                            dialog.cancel();
                        }
                    }
                    // Clears the field after every four-digit attempt so the next entry starts
                    // empty.
                    passCodeView.setPassCode("");
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Closing here cancels without calling either callback method.
              dialog.cancel();
            }
        });
        // Uses the activity context and a normal window type, unlike the overlay dialog in
        // showDialogPin.
        dialog = new Dialog(context, R.style.CustomActivityThemeNoActionBar);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(promptsView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
	
	/**
	 * onFinish signals success or that no PIN is needed; onError signals that the PIN dialog was
	 * closed.
	 */
	public static interface CallbackLockApp {
		void onFinish();
		void onError();
	}
}
