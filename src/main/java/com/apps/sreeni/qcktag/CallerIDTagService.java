/*
 * Keeps a floating overlay view above other apps that shows text passed in the start intent.
 * onCreate inflates the view once and adds it to the window manager, with the edge and offset
 * taken from preferences. Each onStartCommand either updates the text, optionally replaying an
 * animation, or stops the service when asked to or when the text is empty. onDestroy removes the
 * overlay, so stopping the service is what hides it.
 */
package com.apps.sreeni.qcktag;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;

public class CallerIDTagService extends Service {
    public static final String INTENT_EXTRA_TAG = "INTENT_EXTRA_TAG";
    public static final String INTENT_EXTRA_STOP = "INTENT_EXTRA_STOP";
    private View popupView;
    private TextView tagText;
    private WindowManager windowManager;
    private LinearLayout rootLayout;

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        popupView = LayoutInflater.from(this).inflate(R.layout.caller_id_popup, null);
        tagText = (TextView) popupView.findViewById(R.id.caller_id_tag);
        rootLayout = (LinearLayout)popupView.findViewById(R.id.caller_id_root_layout);

        // TYPE_PHONE draws above ordinary app windows and needs the overlay permission;
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath instead of the popup.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // The preference only chooses the top or bottom edge; the view is always anchored left and
        // stretched to full width.
        params.gravity = (SharedPreferenceHelper.isShowCallerIdAtTop(this) ?
                Gravity.TOP : Gravity.BOTTOM)
                | Gravity.LEFT;
        params.x = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With gravity set, y is an offset measured from the chosen edge: from the top when TOP is
        // used and upward from the bottom when BOTTOM is used.
        params.y = SharedPreferenceHelper.getCallerIdPosition(this);
        windowManager.addView(popupView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(popupView != null) {
            windowManager.removeView(popupView);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart passes a null intent, which has no tag to show.
        if (intent == null || intent.getBooleanExtra("stop_service", false)) {
            stopSelf();
        } else {
            String tag = intent.getStringExtra(INTENT_EXTRA_TAG);
            if(tag != null && !"".equals(tag)) {
                tagText.setText(tag);
                if(SharedPreferenceHelper.isAnimateCallerId(this)) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.caller_id_animation);
                    // Resetting the animation and clearing the current one makes a repeated start
                    // command replay the animation from the beginning instead of carrying on
                    // mid-way.
                    animation.reset();
                    tagText.clearAnimation();
                    tagText.startAnimation(animation);
                }
            } else {
                // Null or empty text stops the service, and onDestroy then removes the overlay.
                stopSelf();
            }
        }

        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }
}
