package com.evtaza.connectworld.live;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.milky.app.R;

/**
 * The live screen's bottom buttons. Until the activity sets its own click listeners, the chat
 * button opens the message editor and the more button the settings (through
 * LiveBottomButtonListener); the coin button toggles its selected state; every other click goes
 * to the activity given to initView, when it is a View.OnClickListener.
 */
public class LiveBottomButtonLayout extends LinearLayout {
    /** setRole: the broadcasting host, who also has the beauty, camera and mic buttons. */
    public static final int ROLE_HOST = 2;

    public interface LiveBottomButtonListener {
        void onLiveBottomLayoutSettingClicked();

        void onLiveBottomLayoutShowMessageEditor();
    }

    public final AppCompatTextView chatButton;
    public final AppCompatTextView beautyButton;
    public final AppCompatTextView giftButton;
    public final AppCompatTextView micButton;
    public final AppCompatTextView cameraButton;
    /** Holds pkButton; shown by the activity while a PK runs. */
    public final View pkLayout;
    public final AppCompatTextView pkButton;
    public final AppCompatTextView moreButton;
    public final AppCompatTextView coinButton;
    /** The call's reward countdown; hidden until it gets a progress value. */
    public final RewardProgressView rewardProgressView;

    private Activity activity;
    private LiveBottomButtonListener listener;

    public LiveBottomButtonLayout(Context context) {
        this(context, null);
    }

    public LiveBottomButtonLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.live_bottom_button_layout, this, true);
        rewardProgressView = findViewById(R.id.live_bottom_reward_progress);
        chatButton = findViewById(R.id.onLiveChat);
        beautyButton = findViewById(R.id.live_bottom_btn_beauty);
        giftButton = findViewById(R.id.live_bottom_btn_gift);
        micButton = findViewById(R.id.live_bottom_btn_mic);
        cameraButton = findViewById(R.id.live_bottom_btn_camera);
        pkLayout = findViewById(R.id.live_bottom_pk_layout);
        pkButton = findViewById(R.id.live_bottom_btn_pk);
        moreButton = findViewById(R.id.live_bottom_btn_more);
        coinButton = findViewById(R.id.onGoingCoinBtn);
    }

    /** Shows the buttons of the role: the host's beauty, mic and camera buttons only for ROLE_HOST. */
    public void setRole(int role) {
        int hostOnly = role == ROLE_HOST ? VISIBLE : GONE;
        beautyButton.setVisibility(hostOnly);
        micButton.setVisibility(hostOnly);
        cameraButton.setVisibility(hostOnly);
    }

    /** Binds the buttons; clicks this layout does not handle itself go to the activity. */
    public void initView(Activity activity) {
        this.activity = activity;
        for (View button : new View[]{chatButton, beautyButton, giftButton, micButton, cameraButton,
                pkButton, moreButton, coinButton}) {
            button.setOnClickListener(this::onButtonClick);
        }
    }

    public void setLiveBottomButtonListener(LiveBottomButtonListener listener) {
        this.listener = listener;
    }

    private void onButtonClick(View button) {
        if (button == chatButton && listener != null) {
            listener.onLiveBottomLayoutShowMessageEditor();
        } else if (button == moreButton && listener != null) {
            listener.onLiveBottomLayoutSettingClicked();
        } else {
            if (button == coinButton) {
                coinButton.setSelected(!coinButton.isSelected());
            }
            if (activity instanceof OnClickListener) {
                ((OnClickListener) activity).onClick(button);
            }
        }
    }
}
