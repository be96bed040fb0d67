/*
 * Runs the card table: it builds the layout, restores a saved game or offers a new one, and drives
 * each round through the players' ChooseBid and ChoosePlayCard calls, which come back through the
 * public On... and Prompt... methods. A round flows StartRound, NextBid and
 * OnPlayerFinishedChoosingBid until all four have bid, then NextTurn and OnPlayerChosePlayCard,
 * then FinishTrick after each full trick, and FinishRound once the hands are empty. game.stage,
 * turnIndex, leadIndex and trickCards hold where play stands, so ResumeGame can pick up from a
 * saved game and onPause can save one. Card views are rebuilt from the game's hands and looked up
 * again by card.
 */
package com.brinotro.spadescardclassic;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Arrays;

/**
 * The table: starts or resumes a game and runs its rounds through the players' callbacks.
 */
public class MainActivity extends Activity
{
    /**
     * Screen points for the hands, set in SetHandLocations. The South point is also used to place
     * the illegal-card message just above your hand.
     */
    public static Point handLocationSouthLeft = new Point();
    public static Point handLocationWestLeft = new Point();
    public static Point handLocationNorthRight = new Point();
    public static Point handLocationEastLeft = new Point();

    public Game game;
    public CardsCanvas cardsCanvas;
    public ScoreBoard scoreBoard;
    public View bidView;
    public View newGameView;
    /**
     * True only while your card is awaited; the touch listener ignores taps otherwise.
     */
    public boolean isWaitingForPlayerCard = false;

    private NumberPicker bidPicker;
    private CardsCanvasPassingBaseView playerCardSpot;
    /**
     * One result object, reused and refilled by every FinishTrick.
     */
    private TrickResult trickResult = new TrickResult();
    /**
     * Posts the one-second pauses after a full trick and after the last trick, on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private float density;
    private int screenWidth;
    private int screenHeight;
    private float cardWidth;
    private float cardHeight;
    /**
     * Per seat, South, West, North, East: where the first card of the hand lies, the step to the
     * next card, and the spot of the seat's card in a trick.
     */
    private PointF[] handStarts = new PointF[4];
    /**
     * The step between cards differs per seat: South's hand is fanned widest so its cards can be
     * told apart and tapped.
     */
    private float[] handSpacings = new float[4];
    private PointF[] trickSpots = new PointF[4];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        cardsCanvas = (CardsCanvas) findViewById(R.id.cards_canvas);
        scoreBoard = (ScoreBoard) findViewById(R.id.scoreboard);
        bidView = findViewById(R.id.bid_view);
        newGameView = findViewById(R.id.new_game_view);
        bidPicker = (NumberPicker) findViewById(R.id.bid_picker);
        bidPicker.setMinValue(0);
        bidPicker.setMaxValue(13);
        // Hand locations must be set before ShowGame runs, since it uses the card size and trick
        // spots.
        cardsCanvas.IsMainCanvas = true;

        SetHandLocations();

        findViewById(R.id.new_game_easy).setOnClickListener(new NewGameClickListener(Skill.Easy));
        findViewById(R.id.new_game_standard).setOnClickListener(new NewGameClickListener(Skill.Standard));
        findViewById(R.id.new_game_pro).setOnClickListener(new NewGameClickListener(Skill.Pro));

        findViewById(R.id.bid_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // turnIndex keeps growing while bids come in, so modulo 4 turns it back into a
                // seat.
                Player player = game.players.get(game.turnIndex % 4);
                player.currentRoundBid = bidPicker.getValue();
                bidView.setVisibility(View.GONE);
                scoreBoard.SlideDown();
                OnPlayerFinishedChoosingBid(player);
            }
        });

        cardsCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press counts, and only while a card is awaited; returning false lets
                // other touches pass on.
                if (event.getAction() != MotionEvent.ACTION_DOWN || !isWaitingForPlayerCard)
                {
                    return false;
                }
                CardView cardView = cardsCanvas.GetTouchedActiveCardView(event.getX(), event.getY());
                if (cardView == null)
                {
                    return false;
                }
                OnPlayerTouchedCard(cardView.card);
                return true;
            }
        });

        SettingsDatabase settingsDatabase = new SettingsDatabase(this);
        settingsDatabase.open();
        String savedGame = settingsDatabase.getSetting("currentgame");
        settingsDatabase.close();

        // An empty string means no game; the game-over path writes "" so a finished game is not
        // resumed.
        if (savedGame != null && savedGame.length() > 0)
        {
            game = new Game(savedGame);
            ShowGame();
            ResumeGame();
        }
        else
        {
            ShowNewGameChoice();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // A game whose stage is None has not started or has ended, so it is not written back over
        // the cleared save.
        if (game != null && game.stage != Stage.None)
        {
            game.SaveGame(this);
        }
    }

    private class NewGameClickListener implements View.OnClickListener
    {
        private Skill skill;

        NewGameClickListener(Skill skill) { this.skill = skill; }

        @Override
        public void onClick(View v)
        {
            newGameView.setVisibility(View.GONE);
            // A new game plays to 500 points, as the tests check through game.winningScore.
            game = new Game(skill, 500, false);
            ShowGame();
            StartRound();
        }
    }

    private void SetHandLocations()
    {
        // Worked example, density 1 on a 640 by 360 screen: the cards are 50 by 70. South's first
        // card is at x (640 - 300 - 50) / 2 = 145, since 13 cards span 12 steps plus one card, and
        // at y 360 - 70 - 8 = 282.
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        cardWidth = 50 * density;
        cardHeight = 70 * density;

        handSpacings[0] = 25 * density;
        handSpacings[1] = 6 * density;
        handSpacings[2] = 8 * density;
        handSpacings[3] = 6 * density;

        handLocationSouthLeft.set((int) ((screenWidth - 12 * handSpacings[0] - cardWidth) / 2), (int) (screenHeight - cardHeight - 8 * density));
        handLocationWestLeft.set((int) (8 * density), screenHeight / 2);
        handLocationNorthRight.set((int) (screenWidth / 2 + 60 * density), (int) (8 * density));
        // East is set so its 13th card ends 8 dp from the right edge: 640 - 8 - 50 - 72 = 510 in
        // the example above.
        handLocationEastLeft.set((int) (screenWidth - 8 * density - cardWidth - 12 * handSpacings[3]), screenHeight / 2);

        // The West and East hands lie under their names and round scores.
        handStarts[0] = new PointF(handLocationSouthLeft.x, handLocationSouthLeft.y);
        handStarts[1] = new PointF(handLocationWestLeft.x, handLocationWestLeft.y + 40 * density);
        // North is anchored at its right end, so its hand grows leftward: 380 - 50 - 96 = 234 in
        // the example above.
        handStarts[2] = new PointF(handLocationNorthRight.x - cardWidth - 12 * handSpacings[2], handLocationNorthRight.y);
        handStarts[3] = new PointF(handLocationEastLeft.x, handLocationEastLeft.y + 40 * density);

        // The trick cluster sits slightly above mid-screen, and each seat's card is pushed toward
        // that seat.
        float centerX = screenWidth / 2 - cardWidth / 2;
        float centerY = screenHeight * 0.45f - cardHeight / 2;
        trickSpots[0] = new PointF(centerX, centerY + 40 * density);
        trickSpots[1] = new PointF(centerX - 55 * density, centerY);
        trickSpots[2] = new PointF(centerX, centerY - 40 * density);
        trickSpots[3] = new PointF(centerX + 55 * density, centerY);
    }

    private void ShowNewGameChoice()
    {
        newGameView.setVisibility(View.VISIBLE);
        newGameView.bringToFront();
    }

    /**
     * Sets the table up for the game as it stands: scoreboard, names, round scores and cards.
     */
    private void ShowGame()
    {
        cardsCanvas.ClearAllMessages();
        // Clearing the spots first stops a repeated ShowGame, as after a new game, from stacking a
        // second spot for your card.
        cardsCanvas.passingBaseViews.clear();
        playerCardSpot = new CardsCanvasPassingBaseView(this, cardWidth, cardHeight, trickSpots[0].x, trickSpots[0].y);
        playerCardSpot.ParentCardsCanvas = cardsCanvas;
        cardsCanvas.passingBaseViews.add(playerCardSpot);

        scoreBoard.setVisibility(View.VISIBLE);
        scoreBoard.InitializeGame(game, density, cardsCanvas, bidView);
        // The last argument is true for wide screens, such as 640 by 360, where 640 > 540.
        cardsCanvas.CreatePlayerInfoViews(game, density, screenWidth, screenHeight, screenWidth > 1.5f * screenHeight);
        LayoutCards();
    }

    private void ResumeGame()
    {
        switch (game.stage)
        {
            case Bidding:
                NextBid();
                break;
            case Playing:
                // A save made during the one-second pause of a full trick finishes that trick. An
                // empty hand for seat 0 means the last trick was taken, so the round is scored.
                if (game.trickCards.size() == 4)
                {
                    FinishTrick();
                }
                else if (game.players.get(0).cards.isEmpty())
                {
                    FinishRound();
                }
                else
                {
                    NextTurn();
                }
                break;
            case RoundOver:
                // Scores are already added when the stage is RoundOver, so this goes straight to
                // the winner check or the next round.
                OnFinishedAnimatingUpdateGameScoreboard();
                break;
            default:
                ShowNewGameChoice();
                break;
        }
    }

    private void LayoutCards()
    {
        // Every view is built anew, face up and tappable only for a human's cards, and then placed
        // by LayoutHand.
        cardsCanvas.cardViews.clear();
        for (Player player : game.players)
        {
            for (Card card : player.cards)
            {
                CardView cardView = new CardView(card, cardWidth, cardHeight, 0, 0);
                cardView.isFaceUp = player.isHuman;
                cardView.isTouchActive = player.isHuman;
                cardsCanvas.AddCardView(cardView);
            }
            LayoutHand(player);
        }
        for (int i = 0; i < game.trickCards.size(); i++)
        {
            // Trick card i was played by the seat i places after the leader. With lead 3, the
            // second card belongs to seat 0.
            PointF spot = trickSpots[(game.leadIndex + i) % 4];
            CardView cardView = new CardView(game.trickCards.get(i), cardWidth, cardHeight, spot.x, spot.y);
            cardView.isFaceUp = true;
            cardsCanvas.AddCardView(cardView);
        }
        cardsCanvas.invalidate();
    }

    private void LayoutHand(Player player)
    {
        // Cards are placed in hand order, each one step past the one before, so after a card
        // leaves, the rest close the gap.
        int seat = player.position.IntValue();
        for (int i = 0; i < player.cards.size(); i++)
        {
            CardView cardView = FindCardView(player.cards.get(i));
            cardView.X = handStarts[seat].x + i * handSpacings[seat];
            cardView.Y = handStarts[seat].y;
        }
        cardsCanvas.invalidate();
    }

    private CardView FindCardView(Card card)
    {
        for (CardView cardView : cardsCanvas.cardViews)
        {
            // The first view whose card equals the given one wins; the result is null when there
            // is none.
            if (cardView.card.equals(card))
            {
                return cardView;
            }
        }
        return null;
    }

    private void ShowMessage(String text, float y)
    {
        // Clearing first keeps at most one message on the table.
        cardsCanvas.ClearAllMessages();
        CardsCanvasText message = new CardsCanvasText(text, screenWidth / 2, y, 18 * density, System.currentTimeMillis(), 300);
        message.ParentCardsCanvas = cardsCanvas;
        cardsCanvas.AddMessage(message);
    }

    private void StartRound()
    {
        for (Player player : game.players)
        {
            player.cards.clear();
            // -1 marks a bid or trick count not yet given; OnPlayerFinishedChoosingBid relies on
            // it to know who still has to bid.
            player.currentRoundBid = -1;
            player.currentRoundTricksTaken = -1;
        }
        game.trickCards.clear();
        game.DealCardsForRound();
        // The seat after the dealer leads and bids first: dealer 0 gives lead 1.
        game.leadIndex = (game.dealerIndex + 1) % 4;
        game.turnIndex = game.leadIndex;
        game.stage = Stage.Bidding;
        // The cards are shown before the first bid is asked for.
        LayoutCards();
        NextBid();
    }

    private void NextBid()
    {
        game.players.get(game.turnIndex % 4).ChooseBid(game, this);
    }

    public void PromptPlayerToChooseBid()
    {
        bidView.setVisibility(View.VISIBLE);
        bidView.bringToFront();
        scoreBoard.SlideUp(true);
    }

    public void OnPlayerFinishedChoosingBid(Player player)
    {
        cardsCanvas.UpdatePlayerRoundScore(player, density, 0);
        // After each bid, any player still at -1 gets the next turn. Once all four have bid, trick
        // counts go from -1 to 0 and play starts with the leader.
        game.turnIndex++;

        for (Player aPlayer : game.players)
        {
            if (aPlayer.currentRoundBid < 0)
            {
                NextBid();
                return;
            }
        }

        game.stage = Stage.Playing;
        game.turnIndex = game.leadIndex;
        for (Player aPlayer : game.players)
        {
            aPlayer.currentRoundTricksTaken = 0;
            cardsCanvas.UpdatePlayerRoundScore(aPlayer, density, 0);
        }
        NextTurn();
    }

    private void NextTurn()
    {
        game.players.get(game.turnIndex % 4).ChoosePlayCard(game, this);
    }

    public void PromptPlayerToPlayCard()
    {
        isWaitingForPlayerCard = true;
        // The touch flag is set before the spot appears, so your tap can be taken at once.
        playerCardSpot.AnimateAppear();
    }

    /**
     * Plays a tapped card of your hand when it is legal, and otherwise says why it is not.
     */
    private void OnPlayerTouchedCard(Card card)
    {
        // Thirteen slots are enough for a full hand; unused slots stay null and never match a
        // tapped card.
        Card[] legalCards = new Card[13];
        game.GetLegalCardsForCurrentPlayerTurn(legalCards);

        if (!Arrays.asList(legalCards).contains(card))
        {
            // With no card on the trick, the only illegal lead is a spade before spades are
            // broken, hence the two messages.
            ShowMessage(getString(game.trickCards.size() > 0 ? R.string.follow_suit : R.string.spades_not_broken),
                    handLocationSouthLeft.y - 10 * density);
            return;
        }

        // The flag is cleared before the card is played so a second quick tap cannot play again.
        isWaitingForPlayerCard = false;
        cardsCanvas.ClearAllMessages();
        playerCardSpot.AnimateDisappear();
        OnPlayerChosePlayCard(card);
    }

    public void OnPlayerChosePlayCard(Card card)
    {
        // The seat and its trick spot are read before game.PlayCard changes the game.
        Player player = game.players.get(game.turnIndex % 4);
        PointF spot = trickSpots[player.position.IntValue()];
        game.PlayCard(card);

        CardView cardView = FindCardView(card);
        cardView.isFaceUp = true;
        cardView.isTouchActive = false;
        // Raised to the top so the moving card is drawn over the others, then slid to the seat's
        // trick spot over 300 ms.
        cardsCanvas.BringCardViewToTop(cardView);
        cardView.AnimateTranslation(System.currentTimeMillis(), 300, spot.x, spot.y);
        LayoutHand(player);

        if (game.trickCards.size() < 4)
        {
            NextTurn();
        }
        else
        {
            // Leave the whole trick on the table for a moment before it is taken.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FinishTrick();
                }
            }, 1000);
        }
    }

    private void FinishTrick()
    {
        // Each trick card's view is removed, and the taker leads the next trick.
        game.GetTrickResult(trickResult);
        Player trickTaker = trickResult.trickTaker;
        trickTaker.currentRoundTricksTaken++;
        cardsCanvas.UpdatePlayerRoundScore(trickTaker, density, 0);

        for (Card card : game.trickCards)
        {
            cardsCanvas.cardViews.remove(FindCardView(card));
        }
        cardsCanvas.invalidate();
        game.trickCards.clear();
        game.leadIndex = trickTaker.position.IntValue();
        game.turnIndex = game.leadIndex;

        // All hands shrink together, so seat 0's empty hand marks the end of the round.
        if (game.players.get(0).cards.size() > 0)
        {
            NextTurn();
        }
        else
        {
            // Show the last trick's count for a moment before the round scores clear it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FinishRound();
                }
            }, 1000);
        }
    }

    /**
     * Scores a round. A made bid of 1 or more scores 10 a trick bid and 1 a trick over it (a bag);
     * a missed bid loses 10 a trick bid; a bid of 0 scores 100 with no trick and loses 100
     * otherwise. When the bags, the last digit of the score, reach 10, 100 points are taken off.
     */
    public static int GetRoundScore(int bid, int tricksTaken, int gameScore)
    {
        if (bid == 0)
        {
            // A bid of 0 ignores bags and the score. For a missed bid, none are counted either.
            return tricksTaken == 0 ? 100 : -100;
        }
        if (tricksTaken < bid)
        {
            return -10 * bid;
        }
        int bags = tricksTaken - bid;
        // floorMod keeps the bag digit in 0 to 9 for negative scores: -13 gives 7, not -3.
        // Example: bid 3, 6 tricks, score 128 gives 3 bags; 8 + 3 = 11 reaches 10, so 30 + 3 - 100
        // = -67.
        return 10 * bid + bags - (Math.floorMod(gameScore, 10) + bags >= 10 ? 100 : 0);
    }

    private void FinishRound()
    {
        int[] scores = new int[4];
        int[] bids = new int[4];
        int[] tricksTaken = new int[4];

        for (Player player : game.players)
        {
            int seat = player.position.IntValue();
            bids[seat] = player.currentRoundBid;
            tricksTaken[seat] = player.currentRoundTricksTaken;
            // Each round score uses the total from before this round, so the bag digit is the old
            // one.
            scores[seat] = GetRoundScore(bids[seat], tricksTaken[seat], player.gameScore);
            player.gameScore += scores[seat];
        }

        game.roundScores.add(scores);
        game.roundBids.add(bids);
        game.roundTricksTaken.add(tricksTaken);
        // The stage is set before the scoreboard update, so a save from now on resumes at the
        // winner check.
        game.stage = Stage.RoundOver;

        cardsCanvas.ResetPlayerRoundScores();
        scoreBoard.UpdateScoreboard(true, this);
    }

    public void OnFinishedAnimatingUpdateGameScoreboard()
    {
        Player winner = game.TryToGetWinningPlayer();

        if (winner == null)
        {
            // With no winner, the deal passes to the next seat and a new round starts.
            game.dealerIndex = (game.dealerIndex + 1) % 4;
            game.roundNumber++;
            StartRound();
            return;
        }

        // Setting stage None and clearing the save means neither onPause nor the next launch
        // brings this game back.
        game.stage = Stage.None;
        SettingsDatabase settingsDatabase = new SettingsDatabase(this);
        settingsDatabase.open();
        settingsDatabase.putSetting("currentgame", "");
        settingsDatabase.close();

        ShowMessage(getString(R.string.game_over, winner.name, game.GetTheHumanPlayersPlace()), 40 * density);
        cardsCanvas.HidePlayerNamesAndRoundScores();
        scoreBoard.ClearDifficultyText();
        ShowNewGameChoice();
    }
}
