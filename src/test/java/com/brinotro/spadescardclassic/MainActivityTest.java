/*
 * Drives the whole activity under Robolectric on a 640 by 360 dp landscape screen at density 1.
 * Each test taps a new-game button, then uses TablePlayer to wait for your turn, bid, tap cards or
 * play out a round, and checks the game state, the scoreboard texts and the canvas messages.
 * Computer turns and delayed steps run through the same code the app uses.
 */
package com.brinotro.spadescardclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MainActivityTest
{
    private MainActivity StartGame(int skillButton)
    {
        // setup runs the activity's start-up, so the new-game choice shows only because no saved
        // game is found.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.newGameView.getVisibility());
        activity.findViewById(skillButton).performClick();
        return activity;
    }

    private static String Text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void NewGameDealsAndNamesTheTable()
    {
        MainActivity activity = StartGame(R.id.new_game_standard);
        Game game = activity.game;

        assertEquals(View.GONE, activity.newGameView.getVisibility());
        assertEquals(Skill.Standard, game.skill);
        assertEquals(500, game.winningScore);
        assertEquals("Amelia", Text(activity.scoreBoard, R.id.scoreboard_north_player_name));
        assertEquals("Difficulty: Standard", Text(activity.scoreBoard, R.id.scoreboard_difficulty));
        assertEquals("0", Text(activity.scoreBoard, R.id.scoreboard_east_player_score));
        // Fifty-two views: one for each card dealt.
        assertEquals(52, activity.cardsCanvas.cardViews.size());

        List<Card> yours = game.players.get(0).cards;
        for (Player player : game.players)
        {
            assertEquals(13, player.cards.size());
        }
        for (int i = 1; i < 13; i++)
        {
            Card a = yours.get(i - 1), b = yours.get(i);
            // Your hand is sorted by suit and then by Value within a suit.
            assertTrue(a.suit.IntValue() < b.suit.IntValue() || (a.suit == b.suit && a.Value < b.Value));
        }
        for (CardView cardView : activity.cardsCanvas.cardViews)
        {
            assertEquals(yours.contains(cardView.card), cardView.isFaceUp);
        }
    }

    @Test
    public void BiddingGoesRoundFromTheSeatAfterTheDealer() throws Exception
    {
        MainActivity activity = StartGame(R.id.new_game_easy);
        Game game = activity.game;
        assertEquals(Stage.Bidding, game.stage);
        assertEquals(1, game.leadIndex);

        // The dealer is South, so West, North and East bid before you.
        TablePlayer.Until(() -> TablePlayer.IsYourMove(activity));
        assertTrue(activity.scoreBoard.isSlidUp);
        for (int seat = 1; seat < 4; seat++)
        {
            int bid = game.players.get(seat).currentRoundBid;
            assertTrue(bid >= 1 && bid <= 4);
            assertEquals(-1, game.players.get(seat).currentRoundTricksTaken);
        }

        // Bidding 13, the picker's maximum, closes the bid view, slides the scoreboard down and
        // starts play with every trick count at 0.
        TablePlayer.MakeYourMove(activity, 13);
        assertEquals(13, game.players.get(0).currentRoundBid);
        assertEquals(View.GONE, activity.bidView.getVisibility());
        assertFalse(activity.scoreBoard.isSlidUp);
        assertEquals(Stage.Playing, game.stage);
        for (Player player : game.players)
        {
            assertEquals(0, player.currentRoundTricksTaken);
        }
    }

    @Test
    public void OnlyALegalCardIsPlayed() throws Exception
    {
        MainActivity activity = StartGame(R.id.new_game_easy);
        Game game = activity.game;
        Player you = game.players.get(0);

        // Keeps playing until you have a turn where some card in your hand is illegal, then checks
        // that the illegal tap changes nothing and shows the right message.
        while (true)
        {
            TablePlayer.Until(() -> TablePlayer.IsYourMove(activity));
            if (activity.isWaitingForPlayerCard)
            {
                List<Card> legalCards = TablePlayer.LegalCards(activity);
                Card illegalCard = null;
                for (Card card : you.cards)
                {
                    // The last illegal card in hand order is the one tapped.
                    if (!legalCards.contains(card)) illegalCard = card;
                }
                if (illegalCard != null)
                {
                    List<Card> trick = new ArrayList<Card>(game.trickCards);
                    TablePlayer.TapCard(activity, illegalCard);

                    assertTrue(you.cards.contains(illegalCard));
                    assertEquals(trick, game.trickCards);
                    assertTrue(activity.isWaitingForPlayerCard);
                    List<CardsCanvasText> messages = ReflectionHelpers.getField(activity.cardsCanvas, "messages");
                    String expected = activity.getString(trick.isEmpty() ? R.string.spades_not_broken : R.string.follow_suit);
                    // The message depends on whether the trick had started, matching
                    // OnPlayerTouchedCard.
                    assertEquals(expected, messages.get(0).Text);

                    Card legalCard = legalCards.get(0);
                    TablePlayer.TapCard(activity, legalCard);
                    assertFalse(you.cards.contains(legalCard));
                    assertEquals(legalCard, game.cardsPlayedThisRound.get(game.cardsPlayedThisRound.size() - 1));
                    return;
                }
            }
            TablePlayer.MakeYourMove(activity, 3);
        }
    }

    @Test
    public void ARoundIsPlayedToItsEndAndScored() throws Exception
    {
        MainActivity activity = StartGame(R.id.new_game_easy);
        Game game = activity.game;
        // Plays one whole round, with you bidding 3.
        TablePlayer.PlayRound(activity, 3);

        assertEquals(Stage.RoundOver, game.stage);
        int tricks = 0;
        for (int seat = 0; seat < 4; seat++)
        {
            Player player = game.players.get(seat);
            int bid = game.roundBids.get(0)[seat];
            int taken = game.roundTricksTaken.get(0)[seat];
            tricks += taken;
            // With a score of 0 before the round, the bag digit starts at 0.
            assertEquals(MainActivity.GetRoundScore(bid, taken, 0), game.roundScores.get(0)[seat]);
            assertEquals(game.roundScores.get(0)[seat], player.gameScore);
        }
        assertEquals(13, tricks);
        assertEquals(3, game.roundBids.get(0)[0]);

        // The scoreboard expands over the table with the bags and the round, and contracts on a tap
        // on its strip.
        LinearLayout columns = activity.scoreBoard.findViewById(R.id.scoreboard_round_scores_layout);
        // The same tap at 20, 20 first expands the scoreboard and then contracts it.
        TablePlayer.Tap(activity.getWindow().getDecorView(), 20, 20);
        assertTrue(activity.scoreBoard.IsExpanded);
        assertEquals(2, columns.getChildCount());
        TablePlayer.Tap(activity.getWindow().getDecorView(), 20, 20);
        assertFalse(activity.scoreBoard.IsExpanded);

        // The next round moves the dealer to seat 1 and the lead to seat 2 and deals 13 cards
        // each.
        TablePlayer.Until(() -> game.stage == Stage.Bidding);
        assertEquals(1, game.dealerIndex);
        assertEquals(1, game.roundNumber);
        assertEquals(2, game.leadIndex);
        for (Player player : game.players)
        {
            assertEquals(13, player.cards.size());
        }
    }

    @Test
    public void GameOverNamesTheWinnerAndOffersANewGame() throws Exception
    {
        MainActivity activity = StartGame(R.id.new_game_easy);
        Game game = activity.game;
        // West starts at 700, above the 500 target, so the first scored round can end the game.
        game.players.get(1).gameScore = 700;
        TablePlayer.PlayRound(activity, 3);
        TablePlayer.Until(() -> game.stage == Stage.None);

        assertEquals(View.VISIBLE, activity.newGameView.getVisibility());
        assertEquals("", Text(activity.scoreBoard, R.id.scoreboard_difficulty));
        List<CardsCanvasText> messages = ReflectionHelpers.getField(activity.cardsCanvas, "messages");
        assertEquals(activity.getString(R.string.game_over, "Conrad", game.GetTheHumanPlayersPlace()), messages.get(0).Text);

        // A new game replaces the game object and sets the difficulty text again.
        activity.findViewById(R.id.new_game_pro).performClick();
        assertNotEquals(game, activity.game);
        assertEquals(Skill.Pro, activity.game.skill);
        assertEquals("Difficulty: Pro", Text(activity.scoreBoard, R.id.scoreboard_difficulty));
    }

    @Test
    public void RoundScoring()
    {
        assertEquals(43, MainActivity.GetRoundScore(4, 7, 0));
        assertEquals(40, MainActivity.GetRoundScore(4, 4, 0));
        assertEquals(-40, MainActivity.GetRoundScore(4, 3, 0));
        assertEquals(100, MainActivity.GetRoundScore(0, 0, 0));
        assertEquals(-100, MainActivity.GetRoundScore(0, 1, 0));
        // Eight bags and three more reach ten: 100 points are taken off.
        assertEquals(33 - 100, MainActivity.GetRoundScore(3, 6, 128));
        // 127 gives a bag digit of 7, and 7 + 2 stays below 10, so the score is 30 + 2 with no
        // penalty.
        assertEquals(32, MainActivity.GetRoundScore(3, 5, 127));
    }
}
