/*
 * Shows the four players' running scores as bars that fill toward the winning score, in rows that
 * re-sort by score, and expands on tap into a per-round table of scores and tricks over bids.
 * InitializeGame must run before any other method: it stores the game, the dp scale and the two
 * views restored above the board after contraction, then draws the first state through
 * UpdateScoreboard. ExpandView and ContractView animate the width between contractedWidth and
 * expandedWidth and darken or lighten the scrim. SlideUp and SlideDown move the board 120 dp and
 * block expansion while it is up. UpdateScoreboard keeps each player's last score and row offset
 * in fields so that the next call animates from there.
 */
package com.brinotro.spadescardclassic;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScoreBoard extends RelativeLayout {

	/**
	 * Pixels per dp, set by InitializeGame; every dp size in this class is multiplied by it.
	 */
	public float dipScalar;

	/**
	 * True while the board is expanded or expanding; it stops repeated ExpandView or ContractView
	 * calls and picks which width counts as touchable.
	 */
	public boolean IsExpanded;
	/**
	 * True while slid up; taps and ExpandView do nothing then.
	 */
	public boolean isSlidUp = false;
	/**
	 * 155 dp in pixels, set in InitializeGame; expandedWidth stays zero until the first
	 * ExpandView, which recomputes it from the round count.
	 */
	private int contractedWidth;
	private int expandedWidth;

	private Game game;

	/**
	 * Vertical offset in pixels each row was last moved to by UpdateScoreboard; the next translate
	 * starts here so rows glide from their old place.
	 */
	private float currentRowSouthTop;
	private float currentRowWestTop;
	private float currentRowNorthTop;
	private float currentRowEastTop;

	/**
	 * Score each fill bar was last scaled to, which becomes the start scale of the next animation;
	 * starting at 0, the first update grows from empty.
	 */
	private float currentPlayerSouthScore;
	private float currentPlayerWestScore;
	private float currentPlayerNorthScore;
	private float currentPlayerEastScore;

	/**
	 * Brought back above the board after it contracts, because ExpandView brings the board to the
	 * front.
	 */
	private View cardsCanvas;
	private View bidView;
	
	public ScoreBoard(Context context) {
		super(context);
		Initialize(context);
	}
	
	public ScoreBoard(Context context, AttributeSet attr) {
		super(context, attr);
		Initialize(context);	
	}
	
	private void Initialize(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.scoreboard, this, true);
		
		// A down touch inside the visible width is consumed and others return false. Example at
		// dipScalar 2 (contracted 310 px): an expanded board contracts on a tap at x 200, while a
		// tap at x 400 calls ExpandView, which returns at once.
		setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				
				float touchWidth = ScoreBoard.this.IsExpanded ? expandedWidth : contractedWidth;
				float touchX = event.getX();
				
				if (action == MotionEvent.ACTION_DOWN && touchX < touchWidth) {
					if(!isSlidUp){
						if (IsExpanded && touchX < contractedWidth) {
							ContractView();
						} else {
							ExpandView();
						}
					}
					return true;
				}
				
				return false;
			}
		});
	}

	/**
	 * Needs layout params already set, since it writes the width into them, and four entries in
	 * game.players, read by index 0 to 3 for the south, west, north and east labels.
	 */
	public void InitializeGame(Game game, float dipScalar, View cardsCanvas, View bidView) {
		this.game = game;
		this.dipScalar = dipScalar;
		this.cardsCanvas = cardsCanvas;
		this.bidView = bidView;

		// For example 310 px at dipScalar 2.
		contractedWidth = (int) (155 * dipScalar);
		getLayoutParams().width = contractedWidth;
		requestLayout();

		((TextView)this.findViewById(R.id.scoreboard_south_player_name)).setText(game.players.get(0).name);
		((TextView)this.findViewById(R.id.scoreboard_west_player_name)).setText(game.players.get(1).name);
		((TextView)this.findViewById(R.id.scoreboard_north_player_name)).setText(game.players.get(2).name);
		((TextView)this.findViewById(R.id.scoreboard_east_player_name)).setText(game.players.get(3).name);
		
		// A skill outside these three cases leaves the label unchanged.
		switch (game.skill) {
		case Easy:
			((TextView)this.findViewById(R.id.scoreboard_difficulty)).setText("Difficulty: Easy");
			break;
		case Standard:
			((TextView)this.findViewById(R.id.scoreboard_difficulty)).setText("Difficulty: Standard");
			break;
		case Pro:
			((TextView)this.findViewById(R.id.scoreboard_difficulty)).setText("Difficulty: Pro");
			break;
		}
		
		// Draws the first bars and rows with 1 ms animations; a null activity is allowed because
		// animate false skips the callback.
		UpdateScoreboard(false, null);
	}
	
	public void ClearDifficultyText(){
		((TextView)this.findViewById(R.id.scoreboard_difficulty)).setText("");
	}

	/**
	 * Resets the width to contracted and animates back from 120 dp up over 500 ms; it does nothing
	 * unless slid up.
	 */
	public void SlideDown(){
		if (!isSlidUp)
			return;
		isSlidUp = false;
		
		getLayoutParams().width = contractedWidth;
		requestLayout();
		
		// Fill-after keeps the drawn end position; only drawing moves, not the layout position.
		TranslateAnimation expandAnimation = new TranslateAnimation(0,0,-120 * dipScalar,0);
		long duration = 500;
		expandAnimation.setDuration(duration);
		expandAnimation.setFillAfter(true);
		
		startAnimation(expandAnimation);
	}
	
	/**
	 * Contracts first so the board is narrow before rising 120 dp; with animate false the move
	 * takes 0 ms.
	 */
	public void SlideUp(boolean animate){
		if (isSlidUp)
			return;
		isSlidUp = true;
		ContractView();
		
		TranslateAnimation expandAnimation = new TranslateAnimation(0,0,0,-120 * dipScalar);
		long duration = animate ? 500 : 0;
		expandAnimation.setDuration(duration);
		expandAnimation.setFillAfter(true);
		
		startAnimation(expandAnimation);
	}

	/**
	 * Rebuilds the table from game state on every expansion, with rows ordered by current game
	 * score, highest first, the same order UpdateScoreboard gives the rows.
	 */
	public void ExpandView() {
		
		if (isSlidUp)
			return;

		if (IsExpanded)
			return;
		IsExpanded = true;

		bringToFront();

		final ScoreBoard scoreBoard = this;
		
		ArrayList<Player> sortedPlayers = new ArrayList<Player>(4);
		sortedPlayers.addAll(game.players);
		// Descending by gameScore; Collections.sort is stable, so tied players keep their order
		// from game.players.
		Collections.sort(sortedPlayers, new Comparator<Player>() {
			@Override
			public int compare(Player one, Player two) {
				return two.gameScore - one.gameScore;
			}
		});

		LinearLayout roundScoresLayout = (LinearLayout) findViewById(R.id.scoreboard_round_scores_layout);
		// Clearing stops columns from earlier expansions from stacking up.
		roundScoresLayout.removeAllViews();
		
		// Added first, so it sits leftmost; row i belongs to the i-th highest scorer.
		final ScoreboardBagsColumn bagsLayout = new ScoreboardBagsColumn(getContext());
		for(int i = 0; i < 4; i++){
			Player player = sortedPlayers.get(i);
			// Last digit of the total, for example 123 shows 3 and -37 (-40 and 3 bags) shows 3.
			int bags = Math.floorMod(player.gameScore, 10);
			switch (i) {
			case 0:
				((TextView)bagsLayout.findViewById(R.id.scoreboard_bags_row_0)).setText(String.format("%d", bags));
				break;
			case 1:
				((TextView)bagsLayout.findViewById(R.id.scoreboard_bags_row_1)).setText(String.format("%d", bags));
				break;
			case 2:
				((TextView)bagsLayout.findViewById(R.id.scoreboard_bags_row_2)).setText(String.format("%d", bags));
				break;
			case 3:
				((TextView)bagsLayout.findViewById(R.id.scoreboard_bags_row_3)).setText(String.format("%d", bags));
				break;
			}
		}
		roundScoresLayout.addView(bagsLayout);
		
		// One column per round in play order; each round array is indexed by the player's position
		// IntValue, but the row is the player's current rank, so a player keeps one row across all
		// columns.
		for (int currentRound = 0; currentRound < game.roundScores.size(); currentRound++) {		
			final ScoreboardRoundColumn roundLayout = new ScoreboardRoundColumn(getContext(), currentRound + 1);
			
			int[] roundScores = game.roundScores.get(currentRound);
			int[] roundBids = game.roundBids.get(currentRound);
			int[] roundTricksTaken = game.roundTricksTaken.get(currentRound);

			for (int i = 0; i < 4; i++) {
				Player player = sortedPlayers.get(i);
				PlayerPosition position = player.position;
				int roundScore = roundScores[position.IntValue()];
				int roundBid = roundBids[position.IntValue()];
				int roundTricks = roundTricksTaken[position.IntValue()];

				// Non-negative scores get a plus sign, so 53 shows +53 and -60 shows -60; the
				// second line is tricks taken over bid, for example (4/5).
				switch (i) {
				case 0:
					((TextView)roundLayout.findViewById(R.id.scoreboard_round_column_row_0)).setText(roundScore >= 0 ? String.format("+%d", roundScore) : String.format("%d", roundScore));
					((TextView)roundLayout.findViewById(R.id.scoreboard_round_column_row_0_line_2)).setText(String.format("(%d/%d)", roundTricks, roundBid));
					break;
				case 1:
					((TextView)roundLayout.findViewById(R.id.scoreboard_round_column_row_1)).setText(roundScore >= 0 ? String.format("+%d", roundScore) : String.format("%d", roundScore));
					((TextView)roundLayout.findViewById(R.id.scoreboard_round_column_row_1_line_2)).setText(String.format("(%d/%d)", roundTricks, roundBid));
					break;
				case 2:
					((TextView)roundLayout.findViewById(R.id.scoreboard_round_column_row_2)).setText(roundScore >= 0 ? String.format("+%d", roundScore) : String.format("%d", roundScore));
					((TextView)roundLayout.findViewById(R.id.scoreboard_round_column_row_2_line_2)).setText(String.format("(%d/%d)", roundTricks, roundBid));
					break;
				case 3:
					((TextView)roundLayout.findViewById(R.id.scoreboard_round_column_row_3)).setText(roundScore >= 0 ? String.format("+%d", roundScore) : String.format("%d", roundScore));
					((TextView)roundLayout.findViewById(R.id.scoreboard_round_column_row_3_line_2)).setText(String.format("(%d/%d)", roundTricks, roundBid));
					break;
				}
			}

			roundScoresLayout.addView(roundLayout);
		}

		float playerNameWidth = 160 * dipScalar;
		float individualRoundWidth = 50 * dipScalar;

		int numRounds = game.roundScores.size();

		// Name area plus one 50 dp column per round plus 50 dp for bags. At dipScalar 2 with 3
		// rounds: 320 + 300 + 100 = 720 px, under the 800 px cap; with 6 rounds, 1020 px is capped
		// to 800.
		int totalWidth = (int) (playerNameWidth + (numRounds * 50) * dipScalar + individualRoundWidth);
		int maxWidth = (int) (400 * dipScalar);
		if (totalWidth > maxWidth)
			expandedWidth = maxWidth;
		else
			expandedWidth = totalWidth;

		final HorizontalScrollView roundScoresScrollView = (HorizontalScrollView) findViewById(R.id.scoreboard_round_scores_scroll_view);
		// The scroll area gets what is left after the 155 dp name area, for example 800 - 310 =
		// 490 px.
		roundScoresScrollView.getLayoutParams().width = (int) (expandedWidth - 155 * dipScalar);

		// When the columns overflow, it scrolls toward the right end after 150 ms, once the new
		// columns have been laid out.
		if (totalWidth > expandedWidth) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Scroll to the most recent rounds
					roundScoresScrollView.scrollTo(expandedWidth, 0);
				}
			}, 150);
		}

		// Animate scrim
		View scrimView = findViewById(R.id.scoreboard_background_layout);
		// The drawable's color is set in place, so the background must be a GradientDrawable; the
		// scrim goes from mostly transparent black to opaque black over 300 ms.
		final GradientDrawable background = (GradientDrawable) scrimView.getBackground();
		int fromColor = Color.argb(0x4C, 0, 0, 0);
		int toColor = Color.BLACK;

		final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
		colorAnimation.setDuration(300);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				background.setColor((Integer) animator.getAnimatedValue());
			}

		});
		colorAnimation.start();

		// Animate width
		ValueAnimator widthAnimator = ValueAnimator.ofInt(contractedWidth, expandedWidth);
		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator anim) {
				int val = (Integer) anim.getAnimatedValue();
				scoreBoard.getLayoutParams().width = val;
				scoreBoard.requestLayout();
			}
		});
		widthAnimator.setDuration(300);
		widthAnimator.start();
	}

	/**
	 * Runs ExpandView's color and width animations in reverse over 300 ms.
	 */
	public void ContractView() {
		if (!IsExpanded)
			return;
		IsExpanded = false;

		// After the 300 ms animation, puts the card and bid views back above the board, unless it
		// was expanded again in the meantime.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (IsExpanded)
					return;
				cardsCanvas.bringToFront();
				bidView.bringToFront();
			}
		}, 300);
		
		final ScoreBoard scoreBoard = this;

		// Animate scrim
		View scrimView = findViewById(R.id.scoreboard_background_layout);
		final GradientDrawable background = (GradientDrawable) scrimView.getBackground();
		int fromColor = Color.BLACK;
		int toColor = Color.argb(0x4C, 0, 0, 0);

		final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
		colorAnimation.setDuration(300);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				background.setColor((Integer) animator.getAnimatedValue());
			}

		});
		colorAnimation.start();

		// Animate width
		ValueAnimator widthAnimator = ValueAnimator.ofInt(expandedWidth, contractedWidth);
		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator anim) {
				int val = (Integer) anim.getAnimatedValue();
				scoreBoard.getLayoutParams().width = val;
				scoreBoard.requestLayout();
			}
		});
		widthAnimator.setDuration(300);
		widthAnimator.start();
	}

	/**
	 * Animate picks 400 ms or 1 ms; mainActivity is called back 1400 ms later only when animating,
	 * so it may be null otherwise.
	 */
	public void UpdateScoreboard(boolean animate, final MainActivity mainActivity) {
		for (Player player : game.players) {
			TextView textView = null;
			View fillView = null;
			float previousPlayerScore = 0;
			float currentPlayerScore = player.gameScore;
			
			// Each position swaps its stored previous score for the new one, so fromXScale below
			// starts where the last bar ended.
			switch (player.position) {
			case South:
				textView = (TextView) this.findViewById(R.id.scoreboard_south_player_score);
				fillView = findViewById(R.id.scoreboard_south_fill);
				previousPlayerScore = currentPlayerSouthScore;
				currentPlayerSouthScore = currentPlayerScore;
				break;
			case West:
				textView = (TextView) this.findViewById(R.id.scoreboard_west_player_score);
				fillView = findViewById(R.id.scoreboard_west_fill);
				previousPlayerScore = currentPlayerWestScore;
				currentPlayerWestScore = currentPlayerScore;
				break;
			case North:
				textView = (TextView) this.findViewById(R.id.scoreboard_north_player_score);
				fillView = findViewById(R.id.scoreboard_north_fill);
				previousPlayerScore = currentPlayerNorthScore;
				currentPlayerNorthScore = currentPlayerScore;
				break;
			case East:
				textView = (TextView) this.findViewById(R.id.scoreboard_east_player_score);
				fillView = findViewById(R.id.scoreboard_east_fill);
				previousPlayerScore = currentPlayerEastScore;
				currentPlayerEastScore = currentPlayerScore;
				break;
			}
			textView.setText(String.format("%d", player.gameScore));

			// Fill fraction of the winning score, for example 250 of 500 gives 0.5; pivot 0,0
			// makes the bar grow from the left.
			float toXScale = ((float) player.gameScore) / game.winningScore;
			if (toXScale > 1f) // Cap the fill at full width
				toXScale = 1f;
			float fromXScale = previousPlayerScore / game.winningScore;

			ScaleAnimation scaleAnimation = new ScaleAnimation(fromXScale, toXScale, 1.0f, 1.0f, 0, 0);
			int animationDuration = animate ? 400 : 1;
			scaleAnimation.setDuration(animationDuration);
			scaleAnimation.setFillAfter(true);
			fillView.startAnimation(scaleAnimation);
		}

		// Move the players up / down
		ArrayList<Player> sortedPlayers = new ArrayList<Player>(4);
		sortedPlayers.addAll(game.players);
		Collections.sort(sortedPlayers, new Comparator<Player>() {
			@Override
			public int compare(Player one, Player two) {
				return two.gameScore - one.gameScore;
			}
		});

		// Rows are 30 dp apart by rank, for example offsets of 0, 60, 120 and 180 px at dipScalar
		// 2.
		float teamScoreHeight = dipScalar * 30;
		float currentRowTop = 0;
		for (Player player : sortedPlayers) {
			LinearLayout rowView = null;
			float prevRowTop = 0;

			switch (player.position) {
			case South:
				rowView = (LinearLayout) this.findViewById(R.id.scoreboard_south_row);
				prevRowTop = currentRowSouthTop;
				currentRowSouthTop = currentRowTop;
				break;
			case West:
				rowView = (LinearLayout) this.findViewById(R.id.scoreboard_west_row);
				prevRowTop = currentRowWestTop;
				currentRowWestTop = currentRowTop;
				break;
			case North:
				rowView = (LinearLayout) this.findViewById(R.id.scoreboard_north_row);
				prevRowTop = currentRowNorthTop;
				currentRowNorthTop = currentRowTop;
				break;
			case East:
				rowView = (LinearLayout) this.findViewById(R.id.scoreboard_east_row);
				prevRowTop = currentRowEastTop;
				currentRowEastTop = currentRowTop;
				break;
			}

			// Moves from the row's previous offset to its new rank offset, both relative to its
			// layout position.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, prevRowTop, currentRowTop);
			int animationDuration = animate ? 400 : 1;
			translateAnimation.setDuration(animationDuration);
			translateAnimation.setFillAfter(true);

			rowView.startAnimation(translateAnimation);

			currentRowTop += teamScoreHeight;
		}
		
		if(animate){
			// Fires well after the 400 ms bar and row animations have ended.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					mainActivity.OnFinishedAnimatingUpdateGameScoreboard();
				}
			},  1400);
		}
	}
}
