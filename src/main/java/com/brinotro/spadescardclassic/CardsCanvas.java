/*
 * Custom Android view that paints a card table and redraws itself every 15 ms while anything in it
 * reports an animation in progress. It paints free text messages, each player's name and round
 * score, passing base views and card views. Callers add or reorder card views, where list order is
 * paint order with the last on top, and build the twelve player texts with CreatePlayerInfoViews
 * before updating, resetting or hiding them. Texts and passing bases receive the frame's timestamp
 * when drawn. A canvas flagged as main publishes its animation state through a static flag.
 */
package com.brinotro.spadescardclassic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class CardsCanvas extends View {

	private Paint paint;
	/**
	 * Delay in milliseconds between animation frames; onDraw reposts its redraw after this while
	 * anything is still moving, about 66 frames a second.
	 */
	private long animationTimerPeriod = 15;
	/**
	 * Shared across all instances, but written only by a canvas whose IsMainCanvas is true, at the
	 * end of each onDraw; it holds whether that frame had any card, text or passing base still
	 * animating.
	 */
	public static boolean IsAnimatingCards = false;
	/**
	 * Paint order and touch priority: index 0 is drawn first and sits at the back, and the last
	 * element is drawn on top and is hit-tested first.
	 */
	public ArrayList<CardView> cardViews = new ArrayList<CardView>();
	public ArrayList<CardsCanvasPassingBaseView> passingBaseViews = new ArrayList<CardsCanvasPassingBaseView>();
	private ArrayList<CardsCanvasText> messages = new ArrayList<CardsCanvasText>();

	/**
	 * Rebuilt by CreatePlayerInfoViews in South, West, North, East order; playerScores gets two
	 * entries per player (left then right), so it grows past its initial capacity of 4.
	 */
	private ArrayList<CardsCanvasText> playerNames = new ArrayList<CardsCanvasText>(4);
	private ArrayList<CardsCanvasText> playerScores = new ArrayList<CardsCanvasText>(4);

	private CardsCanvasText PlayerNameSouthTextView;
	private CardsCanvasText PlayerScoreSouthTextViewLeft;
	private CardsCanvasText PlayerScoreSouthTextViewRight;

	private CardsCanvasText PlayerNameWestTextView;
	private CardsCanvasText PlayerScoreWestTextViewLeft;
	private CardsCanvasText PlayerScoreWestTextViewRight;

	private CardsCanvasText PlayerNameNorthTextView;
	private CardsCanvasText PlayerScoreNorthTextViewLeft;
	private CardsCanvasText PlayerScoreNorthTextViewRight;

	private CardsCanvasText PlayerNameEastTextView;
	private CardsCanvasText PlayerScoreEastTextViewLeft;
	private CardsCanvasText PlayerScoreEastTextViewRight;

	/**
	 * When true, each onDraw copies this canvas's animation state into the static
	 * IsAnimatingCards, so with several main canvases the one that drew last wins.
	 */
	public boolean IsMainCanvas = false;

	// runnable to draw through period of time for animations
	private Runnable animationRunnable = new Runnable() {
		// Posted with postDelayed from onDraw; invalidate schedules the next onDraw, which reposts
		// it, forming a frame loop that stops on the first frame where nothing reports animating.
		@Override
		public void run() {
			invalidate(); // perform the actual drawing
		}
	};

	public CardsCanvas(Context context) {
		super(context);
		Initialize();
	}

	public CardsCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize();
	}

	/**
	 * The single anti-aliased Paint is shared by every Draw call in onDraw, so drawing allocates
	 * no paint per frame.
	 */
	private void Initialize() {
		// initialize objects to prevent them being initialized during
		// drawing/animation
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}


	/**
	 * Registers the view as the new topmost card and gives it a back reference to this canvas; it
	 * does not call invalidate, so callers redraw when needed.
	 */
	public void AddCardView(CardView cardView) {
		cardView.ParentCardsCanvas = this;
		cardViews.add(cardView);
	}


	/**
	 * Replaces all player name and score texts from game.players indices 0..3 (South, West, North,
	 * East), so the list needs at least four players and the MainActivity hand locations must
	 * already be set. Each player gets a name plus two score texts sharing one anchor, the left
	 * right-aligned and the right left-aligned, so they read as one string such as "bid: 4" or
	 * "3/4". With density 2 and screenWidth 1080, South's name sits at X = 540 - 260 = 280 and its
	 * left score at 274.
	 */
	public void CreatePlayerInfoViews(Game game,float density,int screenWidth,int screenHeight,boolean screenWidescreen) {

		// One timestamp passed to all twelve texts, so their timed effects start together.
		long timestamp = System.currentTimeMillis();

		float smallNameTextSize = 16.0f * density;
		float largeNameTextSize = 26.0f * density;
		float scoreTextShadowOffset = 2.0f * density;

		// Clearing first keeps repeated calls from stacking duplicate texts in the draw lists.
		playerNames.clear();
		playerScores.clear();

		Player player;

		// create name and score for south player

		player = game.players.get(0);

		// Widescreen puts South's name 120 dp above the south hand location's y instead of 80.
		if(screenWidescreen) {
			PlayerNameSouthTextView = new CardsCanvasText(
					player.name,
					screenWidth * 0.50f - 130 * density,
					MainActivity.handLocationSouthLeft.y - 120 * density,
					smallNameTextSize,
					timestamp, 500);
		}
		else {
			PlayerNameSouthTextView = new CardsCanvasText(
					player.name,
					screenWidth * 0.50f - 130 * density,
					MainActivity.handLocationSouthLeft.y - 80 * density,
					smallNameTextSize,
					timestamp, 500);
		}

		PlayerNameSouthTextView.ParentCardsCanvas = this;
		PlayerNameSouthTextView.shadowOffset = scoreTextShadowOffset;
		PlayerNameSouthTextView.alignment = Paint.Align.CENTER;
		playerNames.add(PlayerNameSouthTextView);

		// create current round score text view for left of user name for running count
		// of the running total tricks taken plus bid.
		String playerScoreLeftText = "";
		float playerScoreLeftTextSize = largeNameTextSize;

		// A negative bid means none placed yet and leaves both score texts empty; tricks taken of
		// -1 means a bid is in but tricks are not yet counted, shown as a small "bid:" label.
		if(player.currentRoundBid >= 0) {
			if(player.currentRoundTricksTaken == -1) {
				playerScoreLeftText = "bid:"; // right aligned
				playerScoreLeftTextSize = smallNameTextSize;
			}
			else {// tricks taken so far in the round
				playerScoreLeftText = String.format("%d",player.currentRoundTricksTaken);
			}
		}

		// Placed 3 dp left of the name's anchor while the right text uses the name's anchor
		// itself, leaving a small gap where the two meet.
		PlayerScoreSouthTextViewLeft = new CardsCanvasText(
				playerScoreLeftText,
				PlayerNameSouthTextView.X - 3.0f * density,
				PlayerNameSouthTextView.Y,
				playerScoreLeftTextSize,
				timestamp, 500);

		PlayerScoreSouthTextViewLeft.ParentCardsCanvas = this;
		PlayerScoreSouthTextViewLeft.shadowOffset = scoreTextShadowOffset;
		PlayerScoreSouthTextViewLeft.alignment = Paint.Align.RIGHT;
		playerScores.add(PlayerScoreSouthTextViewLeft);

		String playerScoreRightText = "";

		if(player.currentRoundBid >= 0) {
			// bid placed
			if(player.currentRoundTricksTaken == -1) {
				playerScoreRightText = String.format("%d",player.currentRoundBid); // left aligned
			}
			else {
				playerScoreRightText = String.format("/%d",player.currentRoundBid);
			}
		}

		PlayerScoreSouthTextViewRight = new CardsCanvasText(
				playerScoreRightText,
				PlayerNameSouthTextView.X,
				PlayerNameSouthTextView.Y,
				largeNameTextSize,
				timestamp, 500);

		PlayerScoreSouthTextViewRight.ParentCardsCanvas = this;
		PlayerScoreSouthTextViewRight.shadowOffset = scoreTextShadowOffset;
		PlayerScoreSouthTextViewRight.alignment = Paint.Align.LEFT;
		playerScores.add(PlayerScoreSouthTextViewRight);

		// Trigger southern player name animation upwards to make room for score number
		if(player.currentRoundBid >= 0) {
			// Raises South's name 30 dp above the score so both fit; unlike the later calls it
			// passes start 0 and duration 1 instead of the current time and 500 ms.
			PlayerNameSouthTextView.AnimateTranslation(0, 1, // trigger
					PlayerScoreSouthTextViewLeft.X,
					PlayerScoreSouthTextViewLeft.Y - 30.0f * density);
		}

		// player west

		player = game.players.get(1);

		// West's name is left-aligned 32 dp from the left edge at the west hand's height, with
		// both scores anchored 30 dp right of and below it.
		PlayerNameWestTextView = new CardsCanvasText(
				player.name,
				32.0f * density,
				MainActivity.handLocationWestLeft.y,
				smallNameTextSize,
				timestamp, 500);

		PlayerNameWestTextView.ParentCardsCanvas = this;
		PlayerNameWestTextView.shadowOffset = scoreTextShadowOffset;
		PlayerNameWestTextView.alignment = Paint.Align.LEFT;
		playerNames.add(PlayerNameWestTextView);

		playerScoreLeftText = "";
		playerScoreLeftTextSize = largeNameTextSize;

		if(player.currentRoundBid >= 0) {
			// bid placed
			if(player.currentRoundTricksTaken == -1) {
				playerScoreLeftText = "bid:";
				playerScoreLeftTextSize = smallNameTextSize;
			}
			else {// tricks taken so far in the round
				playerScoreLeftText = String.format("%d",player.currentRoundTricksTaken);
			}
		}

		PlayerScoreWestTextViewLeft = new CardsCanvasText(
				playerScoreLeftText,
				PlayerNameWestTextView.X + 30.0f * density,
				PlayerNameWestTextView.Y + 30.0f * density,
				playerScoreLeftTextSize,
				timestamp, 500);

		PlayerScoreWestTextViewLeft.ParentCardsCanvas = this;
		PlayerScoreWestTextViewLeft.shadowOffset = scoreTextShadowOffset;
		PlayerScoreWestTextViewLeft.alignment = Paint.Align.RIGHT;
		playerScores.add(PlayerScoreWestTextViewLeft);

		playerScoreRightText = "";

		if(player.currentRoundBid >= 0) {
			// bid placed
			if(player.currentRoundTricksTaken == -1) {
				playerScoreRightText = String.format("%d",player.currentRoundBid); // left aligned
			}
			else {
				playerScoreRightText = String.format("/%d",player.currentRoundBid);
			}
		}

		PlayerScoreWestTextViewRight = new CardsCanvasText(
				playerScoreRightText,
				PlayerNameWestTextView.X + 30.0f * density,
				PlayerNameWestTextView.Y + 30.0f * density,
				largeNameTextSize,
				timestamp, 500);

		PlayerScoreWestTextViewRight.ParentCardsCanvas = this;
		PlayerScoreWestTextViewRight.shadowOffset = scoreTextShadowOffset;
		PlayerScoreWestTextViewRight.alignment = Paint.Align.LEFT;
		playerScores.add(PlayerScoreWestTextViewRight);

		// player north

		player = game.players.get(2);

		// North's name sits right of the north hand, 70 dp on widescreen and 60 dp otherwise, 15
		// dp from the top.
		if(screenWidescreen) {
			PlayerNameNorthTextView = new CardsCanvasText(
					player.name,
					MainActivity.handLocationNorthRight.x + 70 * density,
					15 * density,
					smallNameTextSize,
					timestamp, 500);
		}
		else {
			PlayerNameNorthTextView = new CardsCanvasText(
					player.name,
					MainActivity.handLocationNorthRight.x + 60 * density,
					15 * density,
					smallNameTextSize,
					timestamp, 500);
		}

		PlayerNameNorthTextView.ParentCardsCanvas = this;
		PlayerNameNorthTextView.shadowOffset = scoreTextShadowOffset;
		PlayerNameNorthTextView.alignment = Paint.Align.CENTER;
		playerNames.add(PlayerNameNorthTextView);

		playerScoreLeftText = "";
		playerScoreLeftTextSize = largeNameTextSize;

		if(player.currentRoundBid >= 0) {
			// bid placed
			if(player.currentRoundTricksTaken == -1) {
				playerScoreLeftText = "bid:"; // right aligned
				playerScoreLeftTextSize = smallNameTextSize;
			}
			else {// tricks taken so far in the round
				playerScoreLeftText = String.format("%d",player.currentRoundTricksTaken);
			}
		}

		PlayerScoreNorthTextViewLeft = new CardsCanvasText(
				playerScoreLeftText,
				PlayerNameNorthTextView.X,
				PlayerNameNorthTextView.Y + 30.0f * density,
				playerScoreLeftTextSize,
				timestamp, 500);

		PlayerScoreNorthTextViewLeft.ParentCardsCanvas = this;
		PlayerScoreNorthTextViewLeft.shadowOffset = scoreTextShadowOffset;
		PlayerScoreNorthTextViewLeft.alignment = Paint.Align.RIGHT;
		playerScores.add(PlayerScoreNorthTextViewLeft);

		playerScoreRightText = "";

		if(player.currentRoundBid >= 0) {
			// bid placed
			if(player.currentRoundTricksTaken == -1) {
				playerScoreRightText = String.format("%d",player.currentRoundBid); // left aligned
			}
			else {
				playerScoreRightText = String.format("/%d",player.currentRoundBid);
			}
		}

		PlayerScoreNorthTextViewRight = new CardsCanvasText(
				playerScoreRightText,
				PlayerNameNorthTextView.X,
				PlayerNameNorthTextView.Y + 30.0f * density,
				largeNameTextSize,
				timestamp, 500);

		PlayerScoreNorthTextViewRight.ParentCardsCanvas = this;
		PlayerScoreNorthTextViewRight.shadowOffset = scoreTextShadowOffset;
		PlayerScoreNorthTextViewRight.alignment = Paint.Align.LEFT;
		playerScores.add(PlayerScoreNorthTextViewRight);

		// player east

		player = game.players.get(3);

		// East mirrors West: its name is right-aligned 32 dp from the right edge, with scores
		// anchored 30 dp left of and below it.
		PlayerNameEastTextView = new CardsCanvasText(
				player.name,
				screenWidth - 32.0f * density,
				MainActivity.handLocationEastLeft.y,
				smallNameTextSize,
				timestamp, 500);

		PlayerNameEastTextView.ParentCardsCanvas = this;
		PlayerNameEastTextView.shadowOffset = scoreTextShadowOffset;
		PlayerNameEastTextView.alignment = Paint.Align.RIGHT;
		playerNames.add(PlayerNameEastTextView);

		playerScoreLeftText = "";
		playerScoreLeftTextSize = largeNameTextSize;

		if(player.currentRoundBid >= 0) {
			// bid placed
			if(player.currentRoundTricksTaken == -1) {
				playerScoreLeftText = "bid:";
				playerScoreLeftTextSize = smallNameTextSize;
			}
			else {// tricks taken so far in the round
				playerScoreLeftText = String.format("%d",player.currentRoundTricksTaken);
				playerScoreLeftTextSize = largeNameTextSize;
			}
		}

		PlayerScoreEastTextViewLeft = new CardsCanvasText(
				playerScoreLeftText,
				PlayerNameEastTextView.X - 30.0f * density,
				PlayerNameEastTextView.Y + 30.0f * density,
				playerScoreLeftTextSize,
				timestamp, 500);

		PlayerScoreEastTextViewLeft.ParentCardsCanvas = this;
		PlayerScoreEastTextViewLeft.shadowOffset = scoreTextShadowOffset;
		PlayerScoreEastTextViewLeft.alignment = Paint.Align.RIGHT;
		playerScores.add(PlayerScoreEastTextViewLeft);

		playerScoreRightText = "";

		if(player.currentRoundBid >= 0) {
			// bid placed
			if(player.currentRoundTricksTaken == -1) {
				playerScoreRightText = String.format("%d",player.currentRoundBid); // left aligned
			}
			else {
				playerScoreRightText = String.format("/%d",player.currentRoundBid);
			}
		}

		PlayerScoreEastTextViewRight = new CardsCanvasText(
				playerScoreRightText,
				PlayerNameEastTextView.X - 30.0f * density,
				PlayerNameEastTextView.Y + 30.0f * density,
				largeNameTextSize,
				timestamp, 500);

		PlayerScoreEastTextViewRight.ParentCardsCanvas = this;
		PlayerScoreEastTextViewRight.shadowOffset = scoreTextShadowOffset;
		PlayerScoreEastTextViewRight.alignment = Paint.Align.LEFT;
		playerScores.add(PlayerScoreEastTextViewRight);

		// Requests a draw, which starts the frame loop if any new text reports animating.
		invalidate();
	}

	/**
	 * Changes one player's score texts after a bid or trick, timing the change from now plus
	 * startTime milliseconds so callers can stagger updates. It needs CreatePlayerInfoViews to
	 * have run first.
	 */
	public void UpdatePlayerRoundScore(Player player,float density, long startTime) {
		long animationStartTime = System.currentTimeMillis();
		long animationDuration = 500;

		CardsCanvasText PlayerScoreTextViewLeft = null;
		CardsCanvasText PlayerScoreTextViewRight = null;

		// Each of the four positions selects the pair of score texts built for that seat.
		switch(player.position) {
			case South:
				PlayerScoreTextViewLeft = PlayerScoreSouthTextViewLeft;
				PlayerScoreTextViewRight = PlayerScoreSouthTextViewRight;
				// Trigger southern player name animation upwards to make room for score number
				// if score has not been updated. If score already is updated then
				// no need to animate the name up again since it's been animated before
				if(player.currentRoundBid >= 0 && PlayerScoreTextViewLeft.Text.equals("")) {
					PlayerNameSouthTextView.AnimateTranslation(
							animationStartTime + startTime, animationDuration,
							PlayerScoreSouthTextViewLeft.X,
							PlayerScoreSouthTextViewLeft.Y - 30.0f * density);
				}
				break;


			case West:
				PlayerScoreTextViewLeft = PlayerScoreWestTextViewLeft;
				PlayerScoreTextViewRight = PlayerScoreWestTextViewRight;
				break;

			case North:
				PlayerScoreTextViewLeft = PlayerScoreNorthTextViewLeft;
				PlayerScoreTextViewRight = PlayerScoreNorthTextViewRight;
				break;

			case East:
				PlayerScoreTextViewLeft = PlayerScoreEastTextViewLeft;
				PlayerScoreTextViewRight = PlayerScoreEastTextViewRight;
				break;
		}

		// bid placed, no tricks taken yet
		if(player.currentRoundTricksTaken == -1) {
			// With tricks still -1 the pair reads, for example, a small "bid:" beside a large "4".
			PlayerScoreTextViewLeft.ChangeText("bid:",
					16.0f * density,
					30 * density,
					density,
					animationStartTime + startTime);

			PlayerScoreTextViewRight.ChangeText(String.format("%d",player.currentRoundBid),
					26.0f * density,
					30 * density,
					density,
					animationStartTime + startTime);
		}
		// total tricks taken so far of the round
		else {
			// Once tricks are counted the left shows the count, for example 3, and the right
			// becomes "/4", making "3/4"; the right is only rewritten the first time, so later
			// tricks change only the count.
			PlayerScoreTextViewLeft.ChangeText(String.format("%d",player.currentRoundTricksTaken),
					26.0f * density,
					30 * density,
					density,
					animationStartTime + startTime);

			if(PlayerScoreTextViewRight.Text.startsWith("/") == false) {
				PlayerScoreTextViewRight.ChangeText(String.format("/%d",player.currentRoundBid),
						26.0f * density,
						30 * density,
						density,
						animationStartTime + startTime);
			}
		}

	}

	// reset by (1) clearing playerRoundScoreText, (2) move player name text views back to center y
	public void ResetPlayerRoundScores() {
		// Texts are blanked directly with no fade; an empty South left text also re-arms the name
		// raise in UpdatePlayerRoundScore.
		PlayerScoreSouthTextViewLeft.Text = "";
		PlayerScoreSouthTextViewRight.Text = "";
		PlayerScoreWestTextViewLeft.Text = "";
		PlayerScoreWestTextViewRight.Text = "";
		PlayerScoreNorthTextViewLeft.Text = "";
		PlayerScoreNorthTextViewRight.Text = "";
		PlayerScoreEastTextViewLeft.Text = "";
		PlayerScoreEastTextViewRight.Text = "";

		long timestamp = System.currentTimeMillis();

		// Slides South's name back down to the score anchor's position over 500 ms.
		PlayerNameSouthTextView.AnimateTranslation(
				timestamp, 500,
				PlayerScoreSouthTextViewLeft.X,
				PlayerScoreSouthTextViewLeft.Y);

		invalidate();
	}


	/**
	 * Fades all twelve player texts from one timestamp so they vanish together; they remain in the
	 * draw lists.
	 */
	public void HidePlayerNamesAndRoundScores() {
		long timestamp = System.currentTimeMillis();

		// disappear all views with 500 milisec duration animation
		PlayerScoreSouthTextViewLeft.AnimateDisappear(timestamp, 500);
		PlayerScoreSouthTextViewRight.AnimateDisappear(timestamp, 500);
		PlayerScoreWestTextViewLeft.AnimateDisappear(timestamp, 500);
		PlayerScoreWestTextViewRight.AnimateDisappear(timestamp, 500);
		PlayerScoreNorthTextViewLeft.AnimateDisappear(timestamp, 500);
		PlayerScoreNorthTextViewRight.AnimateDisappear(timestamp, 500);
		PlayerScoreEastTextViewLeft.AnimateDisappear(timestamp, 500);
		PlayerScoreEastTextViewRight.AnimateDisappear(timestamp, 500);

		PlayerNameSouthTextView.AnimateDisappear(timestamp, 500);
		PlayerNameWestTextView.AnimateDisappear(timestamp, 500);
		PlayerNameNorthTextView.AnimateDisappear(timestamp, 500);
		PlayerNameEastTextView.AnimateDisappear(timestamp, 500);
	}

	/**
	 * Skips adding a message already present but still sets isAppearing again and redraws.
	 */
	public void AddMessage(CardsCanvasText message) {
		if (!messages.contains(message))
			messages.add(message);

		message.isAppearing = true;
		invalidate();
	}

	/**
	 * Redraws only if the message was actually present.
	 */
	public void RemoveMessage(CardsCanvasText message) {
		if (messages.contains(message)) {
			messages.remove(message);
			invalidate();
		}
	}

	public void ClearAllMessages() {
		messages.clear();
		invalidate();
	}

	/**
	 * Removing and re-adding moves the view to the end of the list, which onDraw paints last.
	 */
	public void BringCardViewToTop(CardView cardView) {
		cardViews.remove(cardView);
		AddCardView(cardView);
	}

	public void SendCardViewToBack(CardView cardView) {

		// remove cardView from anywhere it is and put it
		// as the first item of the array list. This will prevent it being
		// covered by next cardview.

		cardViews.remove(cardView);
		cardViews.add(0, cardView);
	}

	/**
	 * Returns the topmost card view that is touch-active and hit by the point, or null; scanning
	 * from the end matches onDraw's order, so an overlapped card loses to the one painted over it.
	 */
	public CardView GetTouchedActiveCardView(float touchX, float touchY) {

		CardView cardView;

		// Start checking from the end of list, enabling top cardViews checked first
		for (int i = cardViews.size() - 1; i >= 0; --i) {

			cardView = cardViews.get(i);

			if (cardView.isTouchActive && cardView.IsTouchHit(touchX, touchY))
				return cardView;
		}

		return null;
	}


	// drawing the canvas, invoke when invalidate() is called
	@Override
	protected void onDraw (Canvas canvas){

		canvas.drawColor(android.graphics.Color.TRANSPARENT);

		CardView drawingCardView = null;
		boolean IsAnimatingMessages = false;
		// This local shadows the static field of the same name, which is only set below through
		// the class name.
		boolean IsAnimatingCards = false;
		long timestamp = System.currentTimeMillis();

		// texts are drawn before cardViews, so cardViews are drawn on top of them
		for(CardsCanvasText text:messages)
			IsAnimatingMessages |= text.Draw(canvas, paint, timestamp);

		for(CardsCanvasText text:playerNames)
			IsAnimatingMessages |= text.Draw(canvas, paint, timestamp);

		for(CardsCanvasText text:playerScores)
			IsAnimatingMessages |= text.Draw(canvas, paint, timestamp);

		for(CardsCanvasPassingBaseView passingBaseView:passingBaseViews)
			IsAnimatingMessages |= passingBaseView.Draw(canvas, paint, timestamp);

		// Cards go last so they cover all texts and passing bases; list order sets their stacking.
		for (int i = 0; i < cardViews.size(); ++i) {

			drawingCardView = cardViews.get(i);
			// the last object in cardViews is brought to top of Z axis
			// and should be drawn last
			IsAnimatingCards |= drawingCardView.Draw(canvas, paint);
		}

		IsAnimatingCards |= IsAnimatingMessages;

		// Only the main canvas publishes; other canvases run their own loop without touching the
		// shared flag.
		if (IsMainCanvas) {
			CardsCanvas.IsAnimatingCards = IsAnimatingCards;
		}

		// Both card and text animation keep the loop going; once nothing reports animating, no
		// redraw is posted and drawing stops until the next invalidate.
		if (IsAnimatingCards)
			// use the specified amount of animation delay between drawings.
			postDelayed(animationRunnable, animationTimerPeriod);
	}//end onDraw

}//end class
