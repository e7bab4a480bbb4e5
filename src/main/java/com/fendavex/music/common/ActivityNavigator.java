/*
 * Starts app screens and reacts to login error codes through static helpers that each take the
 * calling activity. startOptinFlow replaces the current screen with EnterActivity and passes along
 * the opt-in data and an optional sign-up flag. openMoodDetails opens the mood screen on top of
 * the caller. handleLoginError branches on the code: one code goes to password recovery, and
 * another shows a dialog that can restart the opt-in flow from JSON kept in user settings.
 * Exceptions from the navigation calls are printed and swallowed, so a failed start leaves the
 * caller on screen.
 */
package com.fendavex.music.common;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.fendavex.music.R;
import com.fendavex.music.activities.EnterActivity;
import com.fendavex.music.activities.ForgotPasswordActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.mood_section.MoodDetailsActivity;
import com.fendavex.music.dialogs.GenericInfoDialogSingleButton;
import com.fendavex.music.dialogs.TwoActionsDialog;
import com.google.gson.Gson;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.OptinFlowInfoV2;
import com.music.shared.model.application.GenresAndMoodsModel;
import com.music.shared.settings.IUserSettings;

public class ActivityNavigator extends NavigationHelper {

    public static void startOptinFlow(final AppCompatActivity activity, final OptinFlowInfoV2 data, boolean shouldOpenSignUp) {

        try {
            Intent intent = new Intent(activity, EnterActivity.class);
            // CLEAR_TOP drops any activities above an existing EnterActivity instance, and
            // finish() below closes the caller, so Back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.fendavex.music.activities.SplashScreenActivity.OPTIN_FLOW", data);
            if (shouldOpenSignUp) {
                // The extra is only added when true, so the receiver finds it absent in the other
                // case.
                intent.putExtra("SHOW_SIGN_UP", true);
            }
            activity.startActivity(intent);
            // Called right after startActivity so that the fade applies to this transition.
            activity.overridePendingTransition(R.anim.fade_in_bg, R.anim.fade_out_bg);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openMoodDetails(final AppCompatActivity activity, final GenresAndMoodsModel moodsModel) {

        try {
            Intent intent = new Intent(activity, MoodDetailsActivity.class);
            intent.putExtra("EXTRA_MOOD_MODEL", moodsModel);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPostLogin(PostLogedInActivity activity) {

    }

    public static void handleLoginError(int errorCode, final AppCompatActivity activity)
    {

        // Codes other than 10 and 8 do nothing here.
        if (errorCode == 10) {
            NavigationHelper.gotoActivity(activity, ForgotPasswordActivity.class, Boolean.valueOf(false), 0);
        } else if (errorCode == 8) {
            // The stored opt-in flow is a JSON string, and the two-button dialog is only offered
            // when one exists.
            if (Factory.resolve(IUserSettings.class).getOptInFlow() != null) {
                TwoActionsDialog dlg = new TwoActionsDialog(activity, R.layout.d_generic_two_buttons_top_v2);
                dlg.configure(activity.getString(R.string.login_id8_title), activity.getString(R.string.login_id8_msg), activity.getString(R.string.login_id8_neg_btn),
                        activity.getString(R.string.login_id8_poss_btn), new Action0() {
                            @Override
                            public void call() {
                                Gson gson = new Gson();
                                // The setting is read again when the action runs, so the JSON
                                // parsed is the value at that moment, not the value when the
                                // dialog opened.
                                OptinFlowInfoV2 optinFlowInfoV2 = gson.fromJson(Factory.resolve(IUserSettings.class).getOptInFlow(), OptinFlowInfoV2.class);
                                ActivityNavigator.startOptinFlow(activity, optinFlowInfoV2, true);
                            }
                        });

                dlg.show();

            } else {
                // With no stored flow, the same title and message appear with a single OK button
                // and no follow-up action.
                new GenericInfoDialogSingleButton()
                        .configure(activity.getString(R.string.login_id8_title), activity.getString(R.string.login_id8_msg), activity.getString(R.string.popOk_btn))
                        .show(activity.getSupportFragmentManager(), "GenericInfoDialogSingleButton");
            }
        }
    }

    public static void onPostLogout(PostLogedInActivity activity) {

    }
}
