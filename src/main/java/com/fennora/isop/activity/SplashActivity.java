/*
 * Routes the launch by the intent's extras. When a bundle is present, its "type" picks a target
 * screen and the id extra to pass on, and openActivity sets the notification flag, starts that
 * screen and finishes the splash. A bundle with no known type goes straight to MainActivity. With
 * no bundle, the handler posts a two-second delayed start of SignInSignUpActivity. onCreate sets
 * the Firebase service's preference helper and the status bar colour before routing.
 */
package com.fennora.isop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.fennora.isop.MainActivity;
import com.fennora.isop.R;
import com.fennora.isop.baseview.BaseActivity;
import com.fennora.isop.datamanager.DataManager;
import com.fennora.isop.elibrary.elibrarylist.ui.detailactivity.PlayVideoActivity;
import com.fennora.isop.fcm.FirebaseService;
import com.fennora.isop.fragment.message.MessageDetailActivity;
import com.fennora.isop.fragment.signinsignup.model.UserData;
import com.fennora.isop.helper.AppText;
import com.fennora.isop.helper.Logger;
import com.fennora.isop.helper.PreferenceHelper;
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity;
import com.fennora.isop.studygang.activity.StudyGangProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides what to show on screen: the screen a notification points to,
 * the MainActivity, or the Login screen after two seconds
 */
public final class SplashActivity extends BaseActivity {
  // Emptied in onDestroy, so a splash left early opens no Login screen
  private final Handler handler = new Handler();

  /**
   * A null intent matches no branch, so the splash stays on screen and nothing is started.
   */
  private final void handleIntent() {
    if (this.getIntent() != null) {
      Intent intent = this.getIntent();
      Bundle bundle = intent.getExtras();
      String extraId;
      Intent mainIntent;
      // Any bundle at all skips the delayed sign-in path; for example, extras without a "type"
      // lead to MainActivity.
      if (bundle != null) {
        String type = bundle.getString("type");
        Logger.e("SplashActivity", "Message data payload: " + bundle);
        if (type != null) {
          Intent it;
          switch (type) {
            case "elibrary":
              it = new Intent(this, PlayVideoActivity.class);
              extraId = bundle.getString("id");
              it.putExtra("YOUTUBE_LIBRARY_ID", extraId);
              this.openActivity(it);
              return;
            case "question":
              it = new Intent(this, OptimizedGiveAnswerActivity.class);
              extraId = bundle.getString("id");
              it.putExtra("question_id", extraId);
              this.openActivity(it);
              return;
            case "gang_question":
              it = new Intent(this, StudyGangProfileActivity.class);
              // Unlike "gang", this type carries its id under "gang_id", though both open the same
              // screen with the same extra key.
              extraId = bundle.getString("gang_id");
              it.putExtra("GANG_ID_FOR_API_CALL", extraId);
              this.openActivity(it);
              return;
            case "accept":
              it = new Intent(this, MyProfileActivity.class);
              // "accept" and "request" are routed the same way: MyProfileActivity with the "id"
              // value as sender_id.
              it.putExtra("sender_id", bundle.getString("id"));
              this.openActivity(it);
              return;
            case "gang":
              it = new Intent(this, StudyGangProfileActivity.class);
              extraId = bundle.getString("id");
              it.putExtra("GANG_ID_FOR_API_CALL", extraId);
              this.openActivity(it);
              return;
            case "message":
              JSONObject jsonObject;
              UserData userData;
              try {
                // String.valueOf turns a missing "user" into the text "null", which the JSONObject
                // constructor rejects with JSONException.
                jsonObject = new JSONObject(String.valueOf(bundle.get("user")));
                userData = DataManager.INSTANCE.parseUserData(jsonObject);
              } catch (JSONException e) {
                // Lets the parse error propagate unchecked
                throw rethrow(e);
              }
              it = new Intent(this, MessageDetailActivity.class);
              it.putExtra("PROFILE_DATA", userData);
              this.openActivity(it);
              return;
            case "request":
              it = new Intent(this, MyProfileActivity.class);
              it.putExtra("sender_id", bundle.getString("id"));
              this.openActivity(it);
              return;
            // Unknown types fall through to the MainActivity start below.
            default:
              break;
          }
        }

        // This path skips openActivity, so NOTIFICATION_OPEN_FROM_SPLASH is not set for it.
        mainIntent = new Intent(this, MainActivity.class);
        this.startActivity(mainIntent);
        this.finish();
      } else {
        // The splash stays visible for the delay and finishes only when the runnable runs.
        this.handler.postDelayed(new Runnable() {
          @Override
          public final void run() {
            Intent it = new Intent(SplashActivity.this, SignInSignUpActivity.class);
            SplashActivity.this.openActivity(it);
          }
        }, 2000L);
      }
    }
  }

  private final void openActivity(Intent it) {
    // Every notification target and the delayed sign-in start pass through here, so all of them
    // set the flag.
    AppText.setNOTIFICATION_OPEN_FROM_SPLASH(true);
    this.startActivity(it);
    // Finishing removes the splash from the back stack, so Back from the target does not return
    // here.
    this.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_splash);
    // Runs before handleIntent, so the helper is already set when routing starts.
    FirebaseService.Companion.setHelper(PreferenceHelper.Companion.getInstance(this));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();
      // setStatusBarColor needs this flag to take effect.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.parseColor("#000650"));
    }

    this.handleIntent();
  }

  @Override
  protected void onDestroy() {
    // A null token removes every pending callback, including the delayed sign-in start.
    this.handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
