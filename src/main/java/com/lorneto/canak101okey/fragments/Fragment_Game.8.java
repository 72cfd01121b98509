/*
 * Holds the view references for the game table screen, grouped by area: header, tile rows, tile
 * counts, in-game buttons, chat, penalties, dealer icons, seats, timers, count info, rating,
 * friends chat and time bonus. The inner animation listener reaches the fragment through the
 * static instance reference. It shows the header when a slide starts and sets the shared animating
 * flag. When the slide ends, it hides the header or leaves it shown based on the given view's
 * selected state, then flips that state and clears the flag.
 */
package com.lorneto.canak101okey.fragments;


public class Fragment_Game extends Fragment_Base {

	// ---- HEADER ----
	private View okeyHeader, okeyHeaderHolder, headerInivte;

	private CustomFontTextView headerUserML, headerUserName, headerLevel;

	private ImageView headerUserVip, headerButton;

	// ---- TILEROWS ----
	private RelativeLayout groupTableHolder, groupTable, doubleTable1, doubleTable2, doubleTable3, rack, bottomContainer, incomingTileHolder, goingTileHolder, upTileHolder1, upTileHolder2, showTileHolder, middleTilesHolder, dummyTileViewsHolder;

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

	private View tableEntry, bottomPlayer, centerPanel, tileCountHolder;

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

	private RadioGroup rgWhyGameRateGive;

	private ProgressBar pbLoaderGameRating;

	// ---- FRIENDS CHAT ----
	private MynetTextView mtvNewMessage;

	private MynetImageView ivFriendsChatOpen;

	private FrameLayout newMessageHolder;

	// ---- TIME BONUS ----
	public TextView timeBonusText;

	int hundredsDigit;

	private CountDownListener chronometerListener;

	// Flips the selected state of the given view once the header slide animation finishes
	private class SelectionAnimationListener implements Animation.AnimationListener {
		/**
		 * View whose selected state tracks whether the header is open; it is read and flipped only
		 * in onAnimationEnd.
		 */
		private View view;
		
		SelectionAnimationListener(View view) {
			this.view = view;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The state is read before it is flipped. A view that was selected at the end hides
			// the header and becomes unselected. An unselected one leaves the header visible and
			// becomes selected. Reading it after the flip would invert this.
			if (view.isSelected()) {
				Fragment_Game.instance.okeyHeader.setVisibility(View.GONE);
			}
			view.setSelected(!view.isSelected());
			
			// Cleared only here and set only in onAnimationStart, so the flag is true for exactly
			// the span of the slide.
			Fragment_Game.instance.animating = false;
			
			// Detaches the finished animation from the holder once the visibility and selected
			// state have been settled.
			Fragment_Game.instance.okeyHeaderHolder.clearAnimation();
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			// The header is made visible at the start in both directions so it can be seen while
			// it slides; hiding waits until the end.
			Fragment_Game.instance.okeyHeader.setVisibility(View.VISIBLE);
			Fragment_Game.instance.animating = true;
		}
	}

}
