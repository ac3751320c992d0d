/*
 * Per-tick UI update for the face-detection countdown on the backup host screen, showing 60 minus
 * the activity's second counter in one of two places. Outside a PK it shows the solo
 * face-detection layout. During a PK it hides the solo layout, shows the PK face layout, loads the
 * user's profile picture blurred, and writes the countdown into the PK text.
 */
package com.evtaza.connectworld.zego.view.activity;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.milky.app.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

public final class FaceDetectionTick implements Runnable {
    public final ZegoHostLiveActivity_BackUp.FaceDetectionCountDownTimer owner;

    @Override
    public final void run() {
        TextView textView;
        String faceDetectionText;
        // ISPKVIEWING decides which layout and text view receive the countdown.
        if (!owner.outer.ISPKVIEWING) {
            owner.outer.binding.facedetectingLayout.setTranslationZ(4.0f);
            owner.outer.binding.facedetectingLayout.setVisibility(View.VISIBLE);
            owner.outer.binding.facdetectionTextview.setVisibility(View.VISIBLE);
            textView = owner.outer.binding.facdetectionTextview;
            // For example, a second value of 45 passes 15 into the face_detection_left format
            // string.
            faceDetectionText = owner.outer.getString(R.string.face_detection_left, 60 - owner.outer.second);
        } else {
            owner.outer.binding.facedetectingLayout.setVisibility(View.GONE);
            owner.outer.binding.livePkLayout.pkFaceLayout.setTranslationZ(4.0f);
            owner.outer.binding.livePkLayout.pkFaceLayout.setVisibility(View.VISIBLE);
            // The Glide load is skipped once the activity is destroyed or finishing.
            if (!owner.outer.isDestroyed() && !owner.outer.isFinishing()) {
                Glide.with(owner.outer).load(owner.outer.prefsHelper.getString("profile_picture")).apply(RequestOptions.bitmapTransform(new BlurTransformation(30, 3))).into(owner.outer.binding.livePkLayout.faceDetectionImage);
            }
            textView = owner.outer.binding.livePkLayout.pkFaceText;
            faceDetectionText = owner.outer.getString(R.string.face_detection_left, 60 - owner.outer.second);
        }
        // The text is set in one place after the branch picks both the target view and the string.
        textView.setText(faceDetectionText);
    }

    public FaceDetectionTick(ZegoHostLiveActivity_BackUp.FaceDetectionCountDownTimer owner) {
        this.owner = owner;
    }
}
