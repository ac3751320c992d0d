/*
 * Gives typed, final references to the views of the host live screen layout,
 * R.layout.activity_zego__host_live, so screen code reads views from fields instead of searching
 * for them. inflate inflates that layout with no parent and looks up each required view by id in a
 * fixed order. It turns the four included layouts into nested binding objects and passes
 * everything to the constructor, which copies it into public final fields. A view that cannot be
 * found ends inflate with a NullPointerException naming the resource of the first missing id, so
 * no instance is returned with a missing view. The fields rootView and mainLayout hold the same
 * root ConstraintLayout.
 */
package com.evtaza.connectworld.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.faceunity.nama.ui.FaceUnityView;
import com.milky.app.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.evtaza.connectworld.gift.ui.GiftControlLayout;
import com.evtaza.connectworld.gift.ui.GlobalWinLayout;
import com.evtaza.connectworld.live.FadingEdgeTopRecyclerView;
import com.evtaza.connectworld.live.LiveBottomButtonLayout;
import com.evtaza.connectworld.live.LiveMessageEditLayout;
import com.evtaza.connectworld.utils.new_message.NewMessageLayout;
import com.evtaza.connectworld.utils.warning.WarningLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Fields are public and final and are assigned once by the constructor, so a binding keeps
 * pointing at the views of the one tree it was built from; inflating again yields a new tree and a
 * new binding.
 */
public final class ActivityHostLiveBinding {
  /**
   * Root of the inflated layout; inflate casts it to ConstraintLayout and passes the same object
   * for mainLayout, so rootView and mainLayout are one view.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Nested binding of the view found at R.id.audiencelistLayout, built by
   * AudienceListBinding.bind; that layout's children are reached through it, not through fields of
   * this class.
   */
  @NonNull
  public final AudienceListBinding audienceList;

  /**
   * Found at R.id.blurViewConstraint.
   */
  @NonNull
  public final ConstraintLayout blurViewLayout;

  /**
   * Found at R.id.bottomConstraint.
   */
  @NonNull
  public final ConstraintLayout bottomLayout;

  /**
   * Found at R.id.callListConstraint.
   */
  @NonNull
  public final ConstraintLayout callListLayout;

  /**
   * Found at R.id.chatRecycler and typed as the FadingEdgeTopRecyclerView subclass, so the layout
   * must declare that class or a subclass there, or inflate fails on the cast.
   */
  @NonNull
  public final FadingEdgeTopRecyclerView chatRecycler;

  @NonNull
  public final RecyclerView coHostUserRecycler;

  /**
   * Found at R.id.coinConstraint.
   */
  @NonNull
  public final ConstraintLayout coinLayout;

  /**
   * Found at R.id.constraintgift; inflate holds it in a local named giftLayout before it lands
   * here.
   */
  @NonNull
  public final ConstraintLayout constraintgift;

  @NonNull
  public final AppCompatTextView facdetectionTextview;

  /**
   * Found at R.id.facedetecting_layout.
   */
  @NonNull
  public final ConstraintLayout facedetectingLayout;

  @NonNull
  public final AppCompatImageView fixNow;

  /**
   * Found at R.id.fu_beauty_control.
   */
  @NonNull
  public final FaceUnityView fuBeautyControl;

  /**
   * Found at R.id.full_view_texture.
   */
  @NonNull
  public final TextureView fullViewTexture;

  /**
   * Found at R.id.game_rank_constrain.
   */
  @NonNull
  public final ConstraintLayout gameRankConstrain;

  /**
   * Found at R.id.game_tv_rank.
   */
  @NonNull
  public final AppCompatTextView gameTvRank;

  @NonNull
  public final GiftControlLayout giftControlLayout;

  @NonNull
  public final GlobalWinLayout globalWinLayout;

  /**
   * Found at R.id.globalWinLayoutRoot, an id separate from R.id.global_win_layout, which supplies
   * globalWinLayout.
   */
  @NonNull
  public final FrameLayout globalWinLayoutRoot;

  @NonNull
  public final ConstraintLayout iconConstraint;

  /**
   * Nested binding for the view at R.id.incomingLayout, built inline in inflate rather than by a
   * bind call; its root is that view cast to ConstraintLayout.
   */
  @NonNull
  public final IncomingLayoutBinding incomingLayout;

  @NonNull
  public final LottieAnimationView indicationLottie;

  @NonNull
  public final AppCompatImageView ivBlurLoading;

  /**
   * Found at R.id.live_coin_closeBtn.
   */
  @NonNull
  public final AppCompatImageView liveCoinCloseBtn;

  /**
   * Found at R.id.live_coin_totalCoinTxt.
   */
  @NonNull
  public final AppCompatTextView liveCoinTotalCoinTxt;

  @NonNull
  public final LottieAnimationView liveGiftLottie;

  @NonNull
  public final SVGAImageView liveGiftSVGAImg;

  /**
   * Nested binding for the view at R.id.live_pk_loyout, built by LivePkBinding.bind.
   */
  @NonNull
  public final LivePkBinding livePkLayout;

  /**
   * The top bar's exit button, R.id.liveEndImg: a click ends the live through the exit dialog.
   */
  @NonNull
  public final AppCompatImageView liveMenuButton;

  /**
   * Found at R.id.live_start_layout.
   */
  @NonNull
  public final ConstraintLayout liveStartLayout;

  @NonNull
  public final AppCompatTextView liveTextview;

  /** R.id.live_start_text, inside liveStartLayout: the start countdown. */
  @NonNull
  public final AppCompatTextView liveStartText;

  /** R.id.live_timer_text: the time left until the live ends, H:MM:SS. */
  @NonNull
  public final AppCompatTextView liveTimerText;

  /** R.id.tips_end_text: the end tip of the live's last seconds. */
  @NonNull
  public final AppCompatTextView tipsEndText;

  /** R.id.waiting_layout: shown until a live countdown ticks. */
  @NonNull
  public final WaitingLayoutBinding waitingLayout;

  /**
   * Not looked up by id: it is the inflated root cast to ConstraintLayout, the same object as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final CircleImageView memberCircleView;

  @NonNull
  public final ConstraintLayout memberConstraint;

  @NonNull
  public final AppCompatTextView memberCount;

  @NonNull
  public final AppCompatTextView memberStatus;

  /**
   * Found at R.id.menu_status.
   */
  @NonNull
  public final AppCompatTextView menuStatus;

  /**
   * Found at R.id.message_edit_layout as a plain ConstraintLayout, whereas singleLiveMessageLayout
   * comes from R.id.single_live_message_layout as a LiveMessageEditLayout.
   */
  @NonNull
  public final ConstraintLayout messageEditLayout;

  @NonNull
  public final NewMessageLayout newMessageLayout;

  @NonNull
  public final AppCompatEditText onGoingChatEd;

  @NonNull
  public final AppCompatImageView onGoingChatSendBtn;

  @NonNull
  public final CircleImageView onLiveUserImg;

  @NonNull
  public final AppCompatTextView onLiveUserName;

  /**
   * Found at R.id.pkCloseConstraint and typed as LinearLayout, so the layout must declare a
   * LinearLayout or a subclass at that id.
   */
  @NonNull
  public final LinearLayout pkCloseConstraint;

  /**
   * Found at R.id.pk_invite_iv.
   */
  @NonNull
  public final AppCompatImageView pkInviteIv;

  /**
   * Found at R.id.pk_mic.
   */
  @NonNull
  public final AppCompatImageView pkMic;

  @NonNull
  public final AppCompatImageView premiumBadge;

  @NonNull
  public final RecyclerView premiumRecycler;

  @NonNull
  public final AppCompatTextView premiumUserListLevelTxt;

  @NonNull
  public final RecyclerView premiumUserRecycler;

  /**
   * Found at R.id.private_live_layout.
   */
  @NonNull
  public final ConstraintLayout privateLiveLayout;

  /**
   * Found at R.id.rank_constrain.
   */
  @NonNull
  public final ConstraintLayout rankConstrain;

  /**
   * Found at R.id.single_live_bottom_layout.
   */
  @NonNull
  public final LiveBottomButtonLayout singleLiveBottomLayout;

  @NonNull
  public final ConstraintLayout singleLiveConstraint;

  @NonNull
  public final LiveMessageEditLayout singleLiveMessageLayout;

  /**
   * Found at R.id.single_live_video_layout.
   */
  @NonNull
  public final FrameLayout singleLiveVideoLayout;

  /**
   * Found at R.id.tips_layout.
   */
  @NonNull
  public final ConstraintLayout tipsLayout;

  @NonNull
  public final AppCompatTextView tipsTextview;

  /**
   * Found at R.id.tv_menu; tvRank and tvTimer below come from R.id.tv_rank and R.id.tv_timer.
   */
  @NonNull
  public final AppCompatTextView tvMenu;

  @NonNull
  public final AppCompatTextView tvRank;

  @NonNull
  public final AppCompatTextView tvTimer;

  @NonNull
  public final CircleImageView userImg;

  @NonNull
  public final CircleImageView userMuteImg;

  @NonNull
  public final AppCompatTextView userName;

  @NonNull
  public final WarningLayout warningLayout;

  public ActivityHostLiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull AudienceListBinding audienceList, @NonNull ConstraintLayout blurViewLayout,
      @NonNull AppCompatTextView blurViewText,
      @NonNull ConstraintLayout bottomLayout, @NonNull ConstraintLayout callListLayout,
      @NonNull FadingEdgeTopRecyclerView chatRecycler,
      @NonNull ConstraintLayout chatRecyclerLayout,
      @NonNull RecyclerView coHostUserRecycler, @NonNull ConstraintLayout coinLayout,
      @NonNull ConstraintLayout constraintgift, @NonNull AppCompatTextView facdetectionTextview,
      @NonNull ConstraintLayout facedetectingLayout, @NonNull AppCompatImageView fixNow,
      @NonNull FaceUnityView fuBeautyControl, @NonNull TextureView fullViewTexture,
      @NonNull AppCompatImageView gameRankImage,
      @NonNull ConstraintLayout gameRankConstrain, @NonNull AppCompatTextView gameTvRank,
      @NonNull GiftControlLayout giftControlLayout, @NonNull GlobalWinLayout globalWinLayout,
      @NonNull FrameLayout globalWinLayoutRoot, @NonNull ConstraintLayout iconConstraint,
      @NonNull AppCompatImageView rankImage,
      @NonNull IncomingLayoutBinding incomingLayout, @NonNull LottieAnimationView indicationLottie,
      @NonNull AppCompatImageView ivBlurLoading, @NonNull AppCompatImageView liveCoinCloseBtn,
      @NonNull AppCompatTextView liveCoinTotalCoinTxt, @NonNull LottieAnimationView liveGiftLottie,
      @NonNull SVGAImageView liveGiftSVGAImg, @NonNull LivePkBinding livePkLayout,
      @NonNull AppCompatImageView liveMenuButton,
      @NonNull AppCompatTextView liveStartText, @NonNull AppCompatTextView liveTimerText,
      @NonNull AppCompatTextView tipsEndText, @NonNull WaitingLayoutBinding waitingLayout,
      @NonNull ConstraintLayout liveStartLayout, @NonNull AppCompatTextView liveTextview,
      @NonNull ConstraintLayout mainLayout, @NonNull ConstraintLayout maleConstraint,
      @NonNull CircleImageView memberCircleView, @NonNull ConstraintLayout memberConstraint,
      @NonNull AppCompatTextView memberCount, @NonNull AppCompatTextView memberStatus,
      @NonNull AppCompatTextView menuStatus, @NonNull ConstraintLayout messageEditLayout,
      @NonNull ConstraintLayout nameCons, @NonNull ConstraintLayout nameConstraint,
      @NonNull NewMessageLayout newMessageLayout, @NonNull AppCompatEditText onGoingChatEd,
      @NonNull AppCompatImageView onGoingChatSendBtn, @NonNull CircleImageView onLiveUserImg,
      @NonNull AppCompatTextView onLiveUserName, @NonNull LinearLayout pkCloseConstraint,
      @NonNull AppCompatImageView pkEndButton, @NonNull AppCompatImageView pkInviteIv,
      @NonNull AppCompatImageView pkMic, @NonNull AppCompatImageView premiumBadge,
      @NonNull RecyclerView premiumRecycler, @NonNull AppCompatTextView premiumUserListLevelTxt,
      @NonNull RecyclerView premiumUserRecycler, @NonNull ConstraintLayout privateLiveLayout,
      @NonNull ConstraintLayout rankConstrain,
      @NonNull LiveBottomButtonLayout singleLiveBottomLayout,
      @NonNull ConstraintLayout singleLiveConstraint,
      @NonNull LiveMessageEditLayout singleLiveMessageLayout,
      @NonNull FrameLayout singleLiveVideoLayout, @NonNull ConstraintLayout tipsLayout,
      @NonNull AppCompatTextView tipsTextview, @NonNull ConstraintLayout topLayout,
      @NonNull AppCompatTextView tvMenu,
      @NonNull AppCompatTextView tvRank, @NonNull AppCompatTextView tvTimer,
      @NonNull CircleImageView userImg, @NonNull CircleImageView userMuteImg,
      @NonNull AppCompatTextView userName, @NonNull WarningLayout warningLayout) {
    // inflate supplies the same object here and for mainLayout.
    this.rootView = rootView;
    this.audienceList = audienceList;
    this.blurViewLayout = blurViewLayout;
    this.bottomLayout = bottomLayout;
    this.callListLayout = callListLayout;
    this.chatRecycler = chatRecycler;
    this.coHostUserRecycler = coHostUserRecycler;
    this.coinLayout = coinLayout;
    this.constraintgift = constraintgift;
    this.facdetectionTextview = facdetectionTextview;
    this.facedetectingLayout = facedetectingLayout;
    this.fixNow = fixNow;
    this.fuBeautyControl = fuBeautyControl;
    this.fullViewTexture = fullViewTexture;
    this.gameRankConstrain = gameRankConstrain;
    this.gameTvRank = gameTvRank;
    this.giftControlLayout = giftControlLayout;
    this.globalWinLayout = globalWinLayout;
    this.globalWinLayoutRoot = globalWinLayoutRoot;
    this.iconConstraint = iconConstraint;
    this.incomingLayout = incomingLayout;
    this.indicationLottie = indicationLottie;
    this.ivBlurLoading = ivBlurLoading;
    this.liveCoinCloseBtn = liveCoinCloseBtn;
    this.liveCoinTotalCoinTxt = liveCoinTotalCoinTxt;
    this.liveGiftLottie = liveGiftLottie;
    this.liveGiftSVGAImg = liveGiftSVGAImg;
    this.livePkLayout = livePkLayout;
    this.liveMenuButton = liveMenuButton;
    this.liveStartLayout = liveStartLayout;
    this.liveTextview = liveTextview;
    // These four are looked up last in inflate but sit in the middle of the parameter list; only
    // their parameter position decides which argument each receives.
    this.liveStartText = liveStartText;
    this.liveTimerText = liveTimerText;
    this.tipsEndText = tipsEndText;
    this.waitingLayout = waitingLayout;
    this.mainLayout = mainLayout;
    this.memberCircleView = memberCircleView;
    this.memberConstraint = memberConstraint;
    this.memberCount = memberCount;
    this.memberStatus = memberStatus;
    this.menuStatus = menuStatus;
    this.messageEditLayout = messageEditLayout;
    this.newMessageLayout = newMessageLayout;
    this.onGoingChatEd = onGoingChatEd;
    this.onGoingChatSendBtn = onGoingChatSendBtn;
    this.onLiveUserImg = onLiveUserImg;
    this.onLiveUserName = onLiveUserName;
    this.pkCloseConstraint = pkCloseConstraint;
    this.pkInviteIv = pkInviteIv;
    this.pkMic = pkMic;
    this.premiumBadge = premiumBadge;
    this.premiumRecycler = premiumRecycler;
    this.premiumUserListLevelTxt = premiumUserListLevelTxt;
    this.premiumUserRecycler = premiumUserRecycler;
    this.privateLiveLayout = privateLiveLayout;
    this.rankConstrain = rankConstrain;
    this.singleLiveBottomLayout = singleLiveBottomLayout;
    this.singleLiveConstraint = singleLiveConstraint;
    this.singleLiveMessageLayout = singleLiveMessageLayout;
    this.singleLiveVideoLayout = singleLiveVideoLayout;
    this.tipsLayout = tipsLayout;
    this.tipsTextview = tipsTextview;
    this.tvMenu = tvMenu;
    this.tvRank = tvRank;
    this.tvTimer = tvTimer;
    this.userImg = userImg;
    this.userMuteImg = userMuteImg;
    this.userName = userName;
    this.warningLayout = warningLayout;
  }

  /**
   * Inflates the host live layout and returns a binding over it, or throws if a required view is
   * absent. Each call builds a fresh view tree and a fresh binding. Because each findViewById
   * result is cast to the declared type of its local, a view of the wrong class fails with
   * ClassCastException rather than with the missing-view message.
   */
  @NonNull
  public static ActivityHostLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the root element's layout_ attributes are not
    // turned into LayoutParams here; whoever later adds rootView to a parent or window supplies
    // them.
    View rootView = inflater.inflate(R.layout.activity_zego__host_live, null, false);
    // A missing view leaves the block with its id for the error message.
    int id;
    // Lookups run top to bottom, so when several views are missing the message names only the
    // first: with both R.id.chatRecycler and R.id.tv_rank absent, the chatRecycler check breaks
    // out first and tv_rank is never reached.
    missingId: {
      id = R.id.Constraint;
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      // Found as a plain View and handed to AudienceListBinding.bind, which returns the nested
      // binding stored in audienceList.
      id = R.id.audiencelistLayout;
      View audiencelistLayout = rootView.findViewById(id);
      if (audiencelistLayout == null) {
        break missingId;
      }
      AudienceListBinding audienceList = AudienceListBinding.bind(audiencelistLayout);

      id = R.id.blurViewConstraint;
      ConstraintLayout blurViewLayout = rootView.findViewById(id);
      if (blurViewLayout == null) {
        break missingId;
      }

      id = R.id.blurViewTextView;
      AppCompatTextView blurViewText = rootView.findViewById(id);
      if (blurViewText == null) {
        break missingId;
      }

      id = R.id.bottomConstraint;
      ConstraintLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.callListConstraint;
      ConstraintLayout callListLayout = rootView.findViewById(id);
      if (callListLayout == null) {
        break missingId;
      }

      id = R.id.chatRecycler;
      FadingEdgeTopRecyclerView chatRecycler = rootView.findViewById(id);
      if (chatRecycler == null) {
        break missingId;
      }

      id = R.id.chatRecyclerConstraint;
      ConstraintLayout chatRecyclerLayout = rootView.findViewById(id);
      if (chatRecyclerLayout == null) {
        break missingId;
      }

      id = R.id.coHostUserRecycler;
      RecyclerView coHostUserRecycler = rootView.findViewById(id);
      if (coHostUserRecycler == null) {
        break missingId;
      }

      id = R.id.coinConstraint;
      ConstraintLayout coinLayout = rootView.findViewById(id);
      if (coinLayout == null) {
        break missingId;
      }

      // The local is named giftLayout but is passed in the constraintgift parameter's position and
      // ends up in that field.
      id = R.id.constraintgift;
      ConstraintLayout giftLayout = rootView.findViewById(id);
      if (giftLayout == null) {
        break missingId;
      }

      id = R.id.facdetectionTextview;
      AppCompatTextView facDetectionText = rootView.findViewById(id);
      if (facDetectionText == null) {
        break missingId;
      }

      id = R.id.facedetecting_layout;
      ConstraintLayout faceDetectingLayout = rootView.findViewById(id);
      if (faceDetectingLayout == null) {
        break missingId;
      }

      id = R.id.fixNow;
      AppCompatImageView fixNowImage = rootView.findViewById(id);
      if (fixNowImage == null) {
        break missingId;
      }

      id = R.id.fu_beauty_control;
      FaceUnityView fuBeautyControl = rootView.findViewById(id);
      if (fuBeautyControl == null) {
        break missingId;
      }

      id = R.id.full_view_texture;
      TextureView fullViewTexture = rootView.findViewById(id);
      if (fullViewTexture == null) {
        break missingId;
      }

      id = R.id.game_img_rank;
      AppCompatImageView gameRankImage = rootView.findViewById(id);
      if (gameRankImage == null) {
        break missingId;
      }

      id = R.id.game_rank_constrain;
      ConstraintLayout gameRankLayout = rootView.findViewById(id);
      if (gameRankLayout == null) {
        break missingId;
      }

      id = R.id.game_tv_rank;
      AppCompatTextView gameRankText = rootView.findViewById(id);
      if (gameRankText == null) {
        break missingId;
      }

      id = R.id.giftControlLayout;
      GiftControlLayout giftControl = rootView.findViewById(id);
      if (giftControl == null) {
        break missingId;
      }

      id = R.id.global_win_layout;
      GlobalWinLayout globalWinLayout = rootView.findViewById(id);
      if (globalWinLayout == null) {
        break missingId;
      }

      id = R.id.globalWinLayoutRoot;
      FrameLayout globalWinRootLayout = rootView.findViewById(id);
      if (globalWinRootLayout == null) {
        break missingId;
      }

      id = R.id.iconConstraint;
      ConstraintLayout iconLayout = rootView.findViewById(id);
      if (iconLayout == null) {
        break missingId;
      }

      id = R.id.img_rank;
      AppCompatImageView rankImage = rootView.findViewById(id);
      if (rankImage == null) {
        break missingId;
      }

      // Unlike the audience, PK and waiting views, this one is not handed to a bind method. Its
      // children are found with incomingLayout.findViewById, which searches only that view and its
      // descendants, so a matching id elsewhere in the screen cannot satisfy these checks.
      id = R.id.incomingLayout;
      View incomingLayout = rootView.findViewById(id);
      if (incomingLayout == null) {
        break missingId;
      }
      // The included incoming layout is bound here; its own missing views are reported against it.
      IncomingLayoutBinding incomingBinding = null;
      // A separate id variable and label keep inner failures apart from outer ones: when a child
      // is missing, incomingId names that child, for example R.id.live_call_titleTxt, not
      // R.id.incomingLayout.
      int incomingId;
      incomingMissingId: {
        incomingId = R.id.headConstraint;
        ConstraintLayout headConstraint = incomingLayout.findViewById(incomingId);
        if (headConstraint == null) {
          break incomingMissingId;
        }
        // The cast runs after the first child check and assumes the included root is a
        // ConstraintLayout; any other root class throws ClassCastException instead of the
        // missing-view error.
        ConstraintLayout incomingRoot = (ConstraintLayout) incomingLayout;

        incomingId = R.id.live_call_countTxt;
        AppCompatTextView liveCallCountTxt = incomingLayout.findViewById(incomingId);
        if (liveCallCountTxt == null) {
          break incomingMissingId;
        }

        incomingId = R.id.live_call_listConstraint;
        ConstraintLayout liveCallListConstraint = incomingLayout.findViewById(incomingId);
        if (liveCallListConstraint == null) {
          break incomingMissingId;
        }

        incomingId = R.id.live_call_titleTxt;
        AppCompatTextView liveCallTitleTxt = incomingLayout.findViewById(incomingId);
        if (liveCallTitleTxt == null) {
          break incomingMissingId;
        }

        incomingId = R.id.live_incoming_closeBtn;
        AppCompatImageView liveIncomingCloseBtn = incomingLayout.findViewById(incomingId);
        if (liveIncomingCloseBtn == null) {
          break incomingMissingId;
        }

        incomingId = R.id.live_incoming_recyclerView;
        RecyclerView liveIncomingRecyclerView = incomingLayout.findViewById(incomingId);
        if (liveIncomingRecyclerView == null) {
          break incomingMissingId;
        }

        incomingId = R.id.live_showTxtConstraint;
        ConstraintLayout liveShowTxtConstraint = incomingLayout.findViewById(incomingId);
        if (liveShowTxtConstraint == null) {
          break incomingMissingId;
        }

        // As the last statement of the inner block, this makes incomingBinding non-null exactly
        // when all seven child checks passed; incomingRoot is supplied for two of the parameters.
        incomingBinding = new IncomingLayoutBinding(incomingRoot, headConstraint, incomingRoot,
            liveCallCountTxt, liveCallListConstraint, liveCallTitleTxt, liveIncomingCloseBtn,
            liveIncomingRecyclerView, liveShowTxtConstraint);
      }
      // A null binding here means a break left the inner block; this throw ends inflate directly,
      // so the outer id, still R.id.incomingLayout at this point, is not the one reported.
      if (incomingBinding == null) {
        // Resources.getResourceName gives the package:type/entry form, so a missing
        // live_showTxtConstraint yields a message ending in id/live_showTxtConstraint.
        String missingIncomingId = incomingLayout.getResources().getResourceName(incomingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIncomingId));
      }

      id = R.id.indicationLottie;
      LottieAnimationView indicationLottie = rootView.findViewById(id);
      if (indicationLottie == null) {
        break missingId;
      }

      id = R.id.ivBlurLoading;
      AppCompatImageView ivBlurLoading = rootView.findViewById(id);
      if (ivBlurLoading == null) {
        break missingId;
      }

      id = R.id.live_coin_closeBtn;
      AppCompatImageView liveCoinCloseButton = rootView.findViewById(id);
      if (liveCoinCloseButton == null) {
        break missingId;
      }

      id = R.id.live_coin_totalCoinTxt;
      AppCompatTextView liveCoinTotalText = rootView.findViewById(id);
      if (liveCoinTotalText == null) {
        break missingId;
      }

      id = R.id.liveGiftLottie;
      LottieAnimationView liveGiftLottie = rootView.findViewById(id);
      if (liveGiftLottie == null) {
        break missingId;
      }

      id = R.id.liveGiftSVGAImg;
      SVGAImageView liveGiftSvga = rootView.findViewById(id);
      if (liveGiftSvga == null) {
        break missingId;
      }

      id = R.id.live_pk_loyout;
      View livePkLoyout = rootView.findViewById(id);
      if (livePkLoyout == null) {
        break missingId;
      }
      // LivePkBinding.bind builds the nested binding from the view found at R.id.live_pk_loyout;
      // it is stored as livePkLayout.
      LivePkBinding livePkBinding = LivePkBinding.bind(livePkLoyout);

      id = R.id.liveEndImg;
      AppCompatImageView liveMenuButton = rootView.findViewById(id);
      if (liveMenuButton == null) {
        break missingId;
      }

      id = R.id.live_start_layout;
      ConstraintLayout liveStartLayout = rootView.findViewById(id);
      if (liveStartLayout == null) {
        break missingId;
      }

      id = R.id.liveTextview;
      AppCompatTextView liveText = rootView.findViewById(id);
      if (liveText == null) {
        break missingId;
      }

      // The root cannot be missing, so it gets no check; the cast assumes the layout's root
      // element is a ConstraintLayout and throws ClassCastException otherwise.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.maleConstraint;
      ConstraintLayout maleLayout = rootView.findViewById(id);
      if (maleLayout == null) {
        break missingId;
      }

      id = R.id.memberCircleView;
      CircleImageView memberCircle = rootView.findViewById(id);
      if (memberCircle == null) {
        break missingId;
      }

      id = R.id.memberConstraint;
      ConstraintLayout memberLayout = rootView.findViewById(id);
      if (memberLayout == null) {
        break missingId;
      }

      id = R.id.memberCount;
      AppCompatTextView memberCount = rootView.findViewById(id);
      if (memberCount == null) {
        break missingId;
      }

      id = R.id.memberStatus;
      AppCompatTextView memberStatus = rootView.findViewById(id);
      if (memberStatus == null) {
        break missingId;
      }

      id = R.id.menu_status;
      AppCompatTextView menuStatus = rootView.findViewById(id);
      if (menuStatus == null) {
        break missingId;
      }

      id = R.id.message_edit_layout;
      ConstraintLayout messageEditLayout = rootView.findViewById(id);
      if (messageEditLayout == null) {
        break missingId;
      }

      id = R.id.name_cons;
      ConstraintLayout nameCons = rootView.findViewById(id);
      if (nameCons == null) {
        break missingId;
      }

      id = R.id.nameConstraint;
      ConstraintLayout nameConstraint = rootView.findViewById(id);
      if (nameConstraint == null) {
        break missingId;
      }

      id = R.id.newMessageLayout;
      NewMessageLayout newMessageLayout = rootView.findViewById(id);
      if (newMessageLayout == null) {
        break missingId;
      }

      id = R.id.onGoingChatEd;
      AppCompatEditText onGoingChatEd = rootView.findViewById(id);
      if (onGoingChatEd == null) {
        break missingId;
      }

      id = R.id.onGoingChatSendBtn;
      AppCompatImageView onGoingChatSendBtn = rootView.findViewById(id);
      if (onGoingChatSendBtn == null) {
        break missingId;
      }

      id = R.id.onLiveUserImg;
      CircleImageView onLiveUserImg = rootView.findViewById(id);
      if (onLiveUserImg == null) {
        break missingId;
      }

      id = R.id.onLiveUserName;
      AppCompatTextView onLiveUserName = rootView.findViewById(id);
      if (onLiveUserName == null) {
        break missingId;
      }

      id = R.id.pkCloseConstraint;
      LinearLayout pkCloseConstraint = rootView.findViewById(id);
      if (pkCloseConstraint == null) {
        break missingId;
      }

      id = R.id.pkEndButton;
      AppCompatImageView pkEndButton = rootView.findViewById(id);
      if (pkEndButton == null) {
        break missingId;
      }

      id = R.id.pk_invite_iv;
      AppCompatImageView pkInviteIv = rootView.findViewById(id);
      if (pkInviteIv == null) {
        break missingId;
      }

      id = R.id.pk_mic;
      AppCompatImageView pkMic = rootView.findViewById(id);
      if (pkMic == null) {
        break missingId;
      }

      id = R.id.premiumBadge;
      AppCompatImageView premiumBadge = rootView.findViewById(id);
      if (premiumBadge == null) {
        break missingId;
      }

      id = R.id.premiumRecycler;
      RecyclerView premiumRecycler = rootView.findViewById(id);
      if (premiumRecycler == null) {
        break missingId;
      }

      id = R.id.premiumUserListLevelTxt;
      AppCompatTextView premiumUserListLevelTxt = rootView.findViewById(id);
      if (premiumUserListLevelTxt == null) {
        break missingId;
      }

      id = R.id.premiumUserRecycler;
      RecyclerView premiumUserRecycler = rootView.findViewById(id);
      if (premiumUserRecycler == null) {
        break missingId;
      }

      id = R.id.private_live_layout;
      ConstraintLayout privateLiveLayout = rootView.findViewById(id);
      if (privateLiveLayout == null) {
        break missingId;
      }

      id = R.id.rank_constrain;
      ConstraintLayout rankConstrain = rootView.findViewById(id);
      if (rankConstrain == null) {
        break missingId;
      }

      id = R.id.single_live_bottom_layout;
      LiveBottomButtonLayout singleLiveBottomLayout = rootView.findViewById(id);
      if (singleLiveBottomLayout == null) {
        break missingId;
      }

      id = R.id.singleLiveConstraint;
      ConstraintLayout singleLiveConstraint = rootView.findViewById(id);
      if (singleLiveConstraint == null) {
        break missingId;
      }

      id = R.id.single_live_message_layout;
      LiveMessageEditLayout singleLiveMessageLayout = rootView.findViewById(id);
      if (singleLiveMessageLayout == null) {
        break missingId;
      }

      id = R.id.single_live_video_layout;
      FrameLayout singleLiveVideoLayout = rootView.findViewById(id);
      if (singleLiveVideoLayout == null) {
        break missingId;
      }

      id = R.id.tips_layout;
      ConstraintLayout tipsLayout = rootView.findViewById(id);
      if (tipsLayout == null) {
        break missingId;
      }

      id = R.id.tipsTextview;
      AppCompatTextView tipsTextview = rootView.findViewById(id);
      if (tipsTextview == null) {
        break missingId;
      }

      id = R.id.topConstraint;
      ConstraintLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tv_menu;
      AppCompatTextView tvMenu = rootView.findViewById(id);
      if (tvMenu == null) {
        break missingId;
      }

      id = R.id.tv_rank;
      AppCompatTextView tvRank = rootView.findViewById(id);
      if (tvRank == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      AppCompatTextView tvTimer = rootView.findViewById(id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.userImg;
      CircleImageView userImg = rootView.findViewById(id);
      if (userImg == null) {
        break missingId;
      }

      id = R.id.userMuteImg;
      CircleImageView userMuteImg = rootView.findViewById(id);
      if (userMuteImg == null) {
        break missingId;
      }

      id = R.id.userName;
      AppCompatTextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.warningLayout;
      WarningLayout warningLayout = rootView.findViewById(id);
      if (warningLayout == null) {
        break missingId;
      }

      // These four checks run after warningLayout; moving them changes only which id is reported
      // when more than one view is missing, not the binding that is built.
      id = R.id.live_start_text;
      AppCompatTextView liveStartText = rootView.findViewById(id);
      if (liveStartText == null) {
        break missingId;
      }

      id = R.id.live_timer_text;
      AppCompatTextView liveTimerText = rootView.findViewById(id);
      if (liveTimerText == null) {
        break missingId;
      }

      id = R.id.tips_end_text;
      AppCompatTextView tipsEndText = rootView.findViewById(id);
      if (tipsEndText == null) {
        break missingId;
      }

      id = R.id.waiting_layout;
      View waitingView = rootView.findViewById(id);
      if (waitingView == null) {
        break missingId;
      }
      // WaitingLayoutBinding.bind builds the nested binding from the view found at
      // R.id.waiting_layout.
      WaitingLayoutBinding waitingLayout = WaitingLayoutBinding.bind(waitingView);

      // Arguments follow the constructor's parameter order, not the lookup order: liveStartText,
      // liveTimerText, tipsEndText and waitingLayout come right after liveMenuButton. mainLayout
      // is passed twice, first as rootView and again in its own slot.
      return new ActivityHostLiveBinding(mainLayout, constraintLayout, audienceList,
          blurViewLayout, blurViewText, bottomLayout, callListLayout, chatRecycler,
          chatRecyclerLayout, coHostUserRecycler, coinLayout, giftLayout, facDetectionText,
          faceDetectingLayout, fixNowImage, fuBeautyControl, fullViewTexture, gameRankImage,
          gameRankLayout, gameRankText, giftControl, globalWinLayout, globalWinRootLayout,
          iconLayout, rankImage, incomingBinding, indicationLottie, ivBlurLoading,
          liveCoinCloseButton, liveCoinTotalText, liveGiftLottie, liveGiftSvga, livePkBinding,
          liveMenuButton,
          liveStartText, liveTimerText, tipsEndText, waitingLayout,
          liveStartLayout, liveText, mainLayout, maleLayout, memberCircle, memberLayout,
          memberCount, memberStatus, menuStatus, messageEditLayout, nameCons, nameConstraint,
          newMessageLayout, onGoingChatEd, onGoingChatSendBtn, onLiveUserImg, onLiveUserName,
          pkCloseConstraint, pkEndButton, pkInviteIv, pkMic, premiumBadge, premiumRecycler,
          premiumUserListLevelTxt, premiumUserRecycler, privateLiveLayout, rankConstrain,
          singleLiveBottomLayout, singleLiveConstraint, singleLiveMessageLayout,
          singleLiveVideoLayout, tipsLayout, tipsTextview, topLayout, tvMenu, tvRank, tvTimer,
          userImg, userMuteImg, userName, warningLayout);
    }
    // For example, a missing tv_timer gives "Missing required view with ID: " followed by a name
    // ending in id/tv_timer; the thrown type is NullPointerException for every missing view, inner
    // or outer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
