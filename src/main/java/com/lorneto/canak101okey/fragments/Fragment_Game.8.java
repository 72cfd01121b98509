package com.lorneto.canak101okey.fragments;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CountDownListener;
import com.lorneto.canak101okey.customviews.CountDownView;
import com.lorneto.canak101okey.customviews.CustomFontEditText;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.customviews.RotatedTextView;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.popup.PopupPurchase;

import java.util.ArrayList;

/**
 * Game table screen. Holds references to every table view, looked up once in initViews, and wires
 * the click handlers for the rack and purchase buttons.
 */
public class Fragment_Game extends Fragment_Base {
	
	// ---- HEADER ----
	private View okeyHeader, okeyHeaderHolder, headerInivte;
	private CustomFontTextView headerUserML, headerUserName, headerLevel;
	private ImageView headerUserVip, headerButton;
	private FrameLayout centerFrame;
	
	// ---- TILEROWS ----
	private RelativeLayout groupTableHolder, groupTable, doubleTable1, doubleTable2, doubleTable3, rack, bottomContainer, incomingTileHolder, goingTileHolder, upTileHolder1, upTileHolder2, showTileHolder, middleTilesHolder, dummyTileViewsHolder;
	/**
	 * Tile views currently on the player's rack.
	 */
	private ArrayList<TileView> handTiles;
	
	// ---- TILE COUNTS AND LIMITS ----
	private CustomFontTextView tileCountFirstDigit,tileCountSecondDigit,tileCountThirdDigit,groupLimitText,doubleLimitText,canakMLText,tableMLText;
	private CustomFontTextView tileCountLbl;
	private View middleTileCounts, groupLimitHolder, ciftIndicator;
	
	// ---- IN GAME BUTTONS ----
	private ImageView handOutGroup, handOutDouble, handOutBack;
	private View bottomContainerLeft, bottomContainerRight;
	
	// ---- CHAT ----
	private View okeyChat, okeyVipChat;
	private CustomFontEditText vipChatEntry;
	private ImageView closeVip, vipComplaintIcon, vipBlockUserIcon, chatIcon;
	
	// ---- PENALTIES ----
	private RelativeLayout leftUserPenaltyView, topUserPenaltyView, rightUserPenaltyView, bottomUserPenaltyView;
	private RotatedTextView leftUserPenaltyText, rightUserPenaltyText;
	private CustomFontTextView topUserPenaltyText, bottomUserPenaltyText;
	
	// ---- DEALER INDICATORS ----
	private ImageView topDealerIcon, leftDealerIcon, eastDealerImage, bottomDealerIcon;
	private ImageView scoreIcon, tableEntryWatch;
	
	// ---- PLAYER SEATS ----
	private View botSitTopHolder, botSitLeftHolder, botSitRightHolder, botSitBottomHolder;
	private RelativeLayout actionPanel;
	private View tableEntry, bottomPlayer, centerPanel, tileCountHolder;
	private LinearLayout bottomLayout;
	private View topProfile, leftProfile, rightProfile, bottomProfile;
	private View waitingLeft, waitingRight, waitingUp, waitingBottom;
	
	// ---- TIMER ----
	private CountDownView topUserCountDown, bottomUserCountDown, leftUserCountDown, rightUserCountDown, countDownView;
	
	// ---- COUNT INFO ----
	private RelativeLayout rlCountInfo;
	private TextView tvCountTimer, tvCountGameCount;
	private ImageView ivCountGameCount, ivCountGamePair, ivCountGameYanci, ivCountGameType, mivMasaDegistir;
	
	// ---- GAME RATING ----
	private FrameLayout flGameRating;
	private LinearLayout llRate, llRateWhy;
	private TextView tvWhyGameRate;
	private RatingBar ratingBar;
	private RadioGroup rgWhyGameRateGive;
	private ProgressBar pbLoaderGameRating;
	
	// ---- FRIENDS CHAT ----
	private MynetTextView mtvNewMessage;
	private MynetImageView ivFriendsChatOpen;
	private FrameLayout chatButtonHolder;
	private FrameLayout newMessageHolder;
	
	// ---- TIME BONUS ----
	public TextView timeBonusText;
	public ImageView timeBonusIcon;
	public RelativeLayout timeBonusLayout;
	
	// ---- DOUBLE SERIES ----
	private ImageView diziCift,diziOrder;
	private ImageView autoPlaceAdditionals;
	
	private boolean flag;
	
	int index;
	
	/**
	 * Shared by all five CountDownView instances. It must be assigned before initViews runs,
	 * because each timer receives the value this field holds at lookup time.
	 */
	private CountDownListener chronometerListener;
	
	// Flips the selected state of the given view once the header slide animation finishes
	private class SelectionAnimationListener implements Animation.AnimationListener {
		private View view;
		
		SelectionAnimationListener(View view) {
			this.view = view;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The selected state stands for "header shown". A selected view at animation end means
			// the slide-out just finished, so the header is hidden before the flag flips.
			if (view.isSelected()) {
				Fragment_Game.instance.okeyHeader.setVisibility(View.GONE);
			}
			// Toggling only here keeps the state in step with what is on screen. A cancelled
			// animation never reaches this line and leaves the state unchanged.
			view.setSelected(!view.isSelected());
			
			// Clears the flag raised in onAnimationStart so another header animation can begin.
			Fragment_Game.instance.animating = false;
			
			// Drops the finished animation so its end transformation no longer applies to the
			// holder.
			Fragment_Game.instance.okeyHeaderHolder.clearAnimation();
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			// The header is made visible before sliding, so it is on screen for both the slide-in
			// and the slide-out. onAnimationEnd hides it again after a slide-out.
			Fragment_Game.instance.okeyHeader.setVisibility(View.VISIBLE);
			Fragment_Game.instance.animating = true;
		}
	}
	
	/**
	 * Looks up every view from the inflated layout v. Most lookups are cast without a null check,
	 * so each id must exist in the layout with the matching view type, or a ClassCastException or
	 * NullPointerException follows.
	 */
	private void initViews(View v) {
		okeyHeader = v.findViewById(R.id.okeyHeader);
		okeyHeaderHolder = v.findViewById(R.id.okeyHeaderHolder);
		headerInivte = v.findViewById(R.id.headerInivte);
		
		centerFrame = (FrameLayout) v.findViewById(R.id.okeyContainer);
		
		// --- ACTION BAR ----
		headerUserML = (CustomFontTextView) okeyHeader.findViewById(R.id.headerUserML);
		headerUserVip = (ImageView) okeyHeader.findViewById(R.id.headerUserVip);
		headerUserName = (CustomFontTextView) okeyHeader.findViewById(R.id.headerUserName);
		headerLevel = (CustomFontTextView) okeyHeader.findViewById(R.id.headerUserLevel);
		
		groupTableHolder = (RelativeLayout) v.findViewById(R.id.groupTableHolder);
		groupTable = (RelativeLayout) v.findViewById(R.id.groupTable);
		doubleTable1 = (RelativeLayout) v.findViewById(R.id.doubleTable1);
		doubleTable2 = (RelativeLayout) v.findViewById(R.id.doubleTable2);
		doubleTable3 = (RelativeLayout) v.findViewById(R.id.doubleTable3);
		
		rack = (RelativeLayout) v.findViewById(R.id.rack);
		bottomContainer = (RelativeLayout) v.findViewById(R.id.rackHolder);
		incomingTileHolder = (RelativeLayout) v.findViewById(R.id.incomingTileHolder);
		goingTileHolder = (RelativeLayout) v.findViewById(R.id.goingTileHolder);
		upTileHolder1 = (RelativeLayout) v.findViewById(R.id.upTileHolder1);
		upTileHolder2 = (RelativeLayout) v.findViewById(R.id.upTileHolder2);
		
		showTileHolder = (RelativeLayout) v.findViewById(R.id.showTileHolder);
		middleTilesHolder = (RelativeLayout) v.findViewById(R.id.middleTilesHolder);
		dummyTileViewsHolder = (RelativeLayout) v.findViewById(R.id.dummyTileViewsHolder);
		
		
		// ---- TILE COUNTS  ----
		tileCountFirstDigit = (CustomFontTextView) v.findViewById(R.id.tileCountFirstDigit);
		tileCountSecondDigit = (CustomFontTextView) v.findViewById(R.id.tileCountSecondDigit);
		tileCountThirdDigit = (CustomFontTextView) v.findViewById(R.id.tileCountThirdDigit);
		middleTileCounts = v.findViewById(R.id.middleTileCountsHolder);
		tileCountLbl = (CustomFontTextView) v.findViewById(R.id.middleTileCount);
		
		// ---- GROUP LIMIT INFO
		groupLimitText = (CustomFontTextView) v.findViewById(R.id.groupLimitText);
		doubleLimitText = (CustomFontTextView) v.findViewById(R.id.doubleLimitText);
		groupLimitHolder = v.findViewById(R.id.groupLimitHolder);
		ciftIndicator = v.findViewById(R.id.doubleLimitHolder);
		
		// ---- CHIP COUNTS  ----
		canakMLText = (CustomFontTextView) v.findViewById(R.id.canakMLText);
		tableMLText = (CustomFontTextView) v.findViewById(R.id.tableMLText);
		
		// --- IN GAME BUTTONS ----
		handOutGroup = (ImageView) v.findViewById(R.id.handOutGroup);
		handOutDouble = (ImageView) v.findViewById(R.id.handOutDouble);
		handOutBack = (ImageView) v.findViewById(R.id.handOutBack);
		// ---- CHAT ----
		okeyChat = v.findViewById(R.id.okeyChat);
		okeyVipChat = v.findViewById(R.id.okeyVipChat);
		vipChatEntry = (CustomFontEditText) v.findViewById(R.id.vipChatText);
		// ---- PENALTIES ----
		leftUserPenaltyView = (RelativeLayout) v.findViewById(R.id.leftUserPenaltyView);
		leftUserPenaltyText = (RotatedTextView) v.findViewById(R.id.leftUserPenaltyText);
		topUserPenaltyView = (RelativeLayout) v.findViewById(R.id.topUserPenaltyView);
		topUserPenaltyText = (CustomFontTextView) v.findViewById(R.id.topUserPenaltyText);
		rightUserPenaltyView = (RelativeLayout) v.findViewById(R.id.rightUserPenaltyView);
		rightUserPenaltyText = (RotatedTextView) v.findViewById(R.id.rightUserPenaltyText);
		bottomUserPenaltyView = (RelativeLayout) v.findViewById(R.id.bottomUserPenaltyView);
		bottomUserPenaltyText = (CustomFontTextView) v.findViewById(R.id.bottomUserPenaltyText);
		
		// ---- DEALER INDICATORS ----
		topDealerIcon = (ImageView) v.findViewById(R.id.topDealerIcon);
		leftDealerIcon = (ImageView) v.findViewById(R.id.leftDealerIcon);
		// The right-side dealer icon is stored in eastDealerImage. The field name differs from the
		// view id.
		eastDealerImage = (ImageView) v.findViewById(R.id.rightDealerIcon);
		bottomDealerIcon = (ImageView) v.findViewById(R.id.bottomDealerIcon);
		scoreIcon = (ImageView) v.findViewById(R.id.scoreIcon);
		closeVip = (ImageView) v.findViewById(R.id.vipChatClose);
		tableEntryWatch = (ImageView) v.findViewById(R.id.tableEntryWatch);
		
		
		botSitTopHolder = v.findViewById(R.id.botSitTopHolder);
		
		botSitLeftHolder = v.findViewById(R.id.botSitLeftHolder);
		botSitRightHolder = v.findViewById(R.id.botSitRightHolder);
		botSitBottomHolder = v.findViewById(R.id.botSitBottomHolder);
		
		// ---- PLAYER PROFILES ----
		actionPanel = (RelativeLayout) v.findViewById(R.id.okeyProfilesBackground);
		// A tap on the profile background calls onPlayerViewTap for the three opponent profiles
		// and then hides the panel. bottomProfile is not included.
		actionPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These three fields are assigned further down in this method. That is fine
				// because the listener runs only on a later tap, after initViews has returned.
				onPlayerViewTap(topProfile);
				onPlayerViewTap(leftProfile);
				onPlayerViewTap(rightProfile);
				actionPanel.setVisibility(View.GONE);
			}
		});
		tableEntry = v.findViewById(R.id.okeyTableEntry);
		
		
		bottomPlayer = v.findViewById(R.id.bottomPlayer);
		centerPanel = v.findViewById(R.id.tableInfoHolder);
		bottomLayout = (LinearLayout) v.findViewById(R.id.tableInfoLin);
		
		bottomContainerLeft = v.findViewById(R.id.handOutButtons);
		bottomContainerRight = v.findViewById(R.id.serialDoubleButtons);
		tileCountHolder = v.findViewById(R.id.tileCountHolder);
		
		// The profile views must be found before the countdown lookups below, which search inside
		// each profile.
		rightProfile = v.findViewById(R.id.tableProfileRight);
		leftProfile = v.findViewById(R.id.tableProfileLeft);
		topProfile = v.findViewById(R.id.tableProfileTop);
		
		bottomProfile = v.findViewById(R.id.tableProfileBottom);
		waitingRight = v.findViewById(R.id.waitingRight);
		waitingLeft = v.findViewById(R.id.waitingLeft);
		waitingUp = v.findViewById(R.id.waitingUp);
		waitingBottom = v.findViewById(R.id.waitingBottom);
		
		// Each seat timer is looked up inside its own profile view and given the shared
		// chronometerListener.
		topUserCountDown = (CountDownView) topProfile.findViewById(R.id.tableTopUserCountDown);
		topUserCountDown.setChronometerListener(chronometerListener);
		bottomUserCountDown = (CountDownView) bottomProfile.findViewById(R.id.tableBottomUserCountDown);
		bottomUserCountDown.setChronometerListener(chronometerListener);
		leftUserCountDown = (CountDownView) leftProfile.findViewById(R.id.tableLeftUserCountDown);
		leftUserCountDown.setChronometerListener(chronometerListener);
		rightUserCountDown = (CountDownView) rightProfile.findViewById(R.id.tableRightUserCountDown);
		rightUserCountDown.setChronometerListener(chronometerListener);
		countDownView = (CountDownView) v.findViewById(R.id.rackCountDown);
		// The rack timer has default drawing turned off, unlike the four seat timers.
		countDownView.setShouldDrawDefault(false);
		countDownView.setChronometerListener(chronometerListener);
		rlCountInfo = (RelativeLayout) v.findViewById(R.id.rlCountInfo);
		tvCountTimer = (TextView) v.findViewById(R.id.tvCountTimer);
		ivCountGameCount = (ImageView) v.findViewById(R.id.ivCountGameCount);
		tvCountGameCount = (TextView) v.findViewById(R.id.tvCountGameCount);
		ivCountGamePair = (ImageView) v.findViewById(R.id.ivCountGamePair);
		ivCountGameYanci = (ImageView) v.findViewById(R.id.ivCountGameYanci);
		ivCountGameType = (ImageView) v.findViewById(R.id.ivCountGameType);
		mivMasaDegistir = (ImageView) v.findViewById(R.id.mivMasaDegistir);
		flGameRating = (FrameLayout) v.findViewById(R.id.flGameRating);
		llRate = (LinearLayout) v.findViewById(R.id.llRate);
		tvWhyGameRate = (TextView) v.findViewById(R.id.tvWhyGameRate);
		llRateWhy = (LinearLayout) v.findViewById(R.id.llRateWhy);
		ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
		rgWhyGameRateGive = (RadioGroup) v.findViewById(R.id.rgWhyGameRateGive);
		pbLoaderGameRating = (ProgressBar) v.findViewById(R.id.pbLoaderGameRating);
		mtvNewMessage = (MynetTextView) v.findViewById(R.id.mtvNewMessage);
		ivFriendsChatOpen = (MynetImageView) v.findViewById(R.id.ivFriendsChatOpen);
		chatButtonHolder = (FrameLayout)v.findViewById(R.id.flSohbetBtn);
		newMessageHolder = (FrameLayout)v.findViewById(R.id.flNewMessage);
		timeBonusText = (TextView)v.findViewById(R.id.mtvTimeBonus);
		timeBonusIcon = (ImageView)v.findViewById(R.id.ivTimerBonus);
		
		timeBonusLayout = (RelativeLayout)v.findViewById(R.id.rlTimeBonus);
		
		// ---- DOUBLE SERIES ----
		diziCift = (ImageView)v.findViewById(R.id.doubleSeriesImageview);
		// Both sort buttons are made unclickable before the rack is rearranged, so a second tap
		// cannot start a parallel rearrange. The code shown here never makes them clickable again.
		diziCift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// diziOrder is assigned after this listener is registered. It is set by the time
				// any tap can reach this code.
				diziCift.setClickable(false);
				diziOrder.setClickable(false);
				// Argument 2 is sent by the pairs button (diziCift). The sequence button sends 1.
				rearrangeRack(2);
			}
		});

		diziOrder = (ImageView)v.findViewById(R.id.orderSeriesImageview);
		diziOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				diziCift.setClickable(false);
				diziOrder.setClickable(false);
				// Argument 1 is sent by the sequence button (diziOrder).
				rearrangeRack(1);
			}
		});
		
		autoPlaceAdditionals = (ImageView)v.findViewById(R.id.autoPlaceAdditionals);
		
		autoPlaceAdditionals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoPlace();
			}
		});
		
		// The button is kept as a local only, since its click handler is all it needs.
		ImageView inGameBuyButton = (ImageView)v.findViewById(R.id.purchaseInGameIcon);
		inGameBuyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the purchase popup on the money tab with no extra arguments, through the
				// splash activity singleton.
				SplashActivity.getInstance().showPurchase((Bundle) null, PopupPurchase.MONEY_TAB);
				// Records an analytics event for each tap on the in-table purchase button.
				FlurryAgent.logEvent("SATIN AL - Oyun masasinda satin alma butonuna basildi");
			}
		});
		
		vipComplaintIcon = (ImageView)v.findViewById(R.id.vipComplaintIcon);
		vipBlockUserIcon = (ImageView)v.findViewById(R.id.vipBlockUserIcon);
		headerButton = (ImageView)v.findViewById(R.id.okeyHeaderButton);
		chatIcon = (ImageView)v.findViewById(R.id.chatIcon);
		// Called last, so the remaining listeners are attached only after every field above has
		// been assigned.
		setClickListeners(v);
	}
	
}
