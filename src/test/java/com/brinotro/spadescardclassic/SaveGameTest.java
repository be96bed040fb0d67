/*
 * Checks that a game in progress survives being saved and loaded. Describe flattens a Game and its
 * players into one string, so two games match when every field it covers is equal.
 * SaveTextReadsBackWhole saves a hand-built Game and rebuilds one from the stored "currentgame"
 * text. The other tests play MainActivity by taps through TablePlayer, destroy it and build a new
 * one with LeaveAndComeBack, then compare descriptions. Each resume test first waits with Until
 * for a steady point, since computer players move on background threads.
 */
package com.brinotro.spadescardclassic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SaveGameTest
{
    /**
     * Opens the settings store, reads the saved-game text and closes the store again, returning
     * whatever getSetting gives for "currentgame" after the last SaveGame call.
     */
    private static String SavedText()
    {
        SettingsDatabase settingsDatabase = new SettingsDatabase(RuntimeEnvironment.getApplication());
        settingsDatabase.open();
        String text = settingsDatabase.getSetting("currentgame");
        settingsDatabase.close();
        return text;
    }

    private static String Describe(Game game)
    {
        StringBuilder text = new StringBuilder();
        // turnIndex is taken modulo 4, so turn counters that name the same seat match: 6 and 2
        // both give 2. Lists such as trickCards are appended through their toString, so card order
        // counts.
        text.append(game.skill).append(game.stage).append(game.roundNumber).append(game.dealerIndex)
                .append(game.leadIndex).append(game.turnIndex % 4).append(game.isSpadesBroken)
                .append(game.cardsPlayedThisRound).append(game.trickCards);
        for (Player player : game.players)
        {
            text.append(player.name).append(player.isHuman).append(player.skill).append(player.position)
                    .append(player.currentRoundBid).append(player.currentRoundTricksTaken)
                    .append(player.gameScore).append(player.cards);
            for (boolean isVoid : player.isShownVoidInSuit) text.append(isVoid);
        }
        // roundBids and roundTricksTaken are indexed by the size of roundScores, so all three
        // histories must hold at least as many entries as roundScores; with no rounds played
        // nothing is appended.
        for (int i = 0; i < game.roundScores.size(); i++)
        {
            for (int[] round : new int[][] { game.roundScores.get(i), game.roundBids.get(i), game.roundTricksTaken.get(i) })
            {
                for (int value : round) text.append(value).append(' ');
            }
        }
        return text.toString();
    }

    /**
     * Leaves the table with onPause and starts it again, as a person leaving and coming back.
     */
    private static MainActivity LeaveAndComeBack(ActivityController<MainActivity> controller)
    {
        controller.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void SaveTextReadsBackWhole()
    {
        // The steps below set unusual values on purpose: a card in play, a heart void flag, an
        // empty hand, a negative score, a bid of zero and two rounds of history, so each kind of
        // field is checked on reload.
        Game game = new Game(Skill.Pro, 500, false);
        game.DealCardsForRound();
        game.stage = Stage.Playing;
        game.leadIndex = 2;
        game.turnIndex = 2;
        game.PlayCard(game.players.get(2).cards.get(0));
        game.players.get(3).isShownVoidInSuit[Suit.Heart.IntValue()] = true;
        game.players.get(1).cards.clear();
        game.players.get(1).gameScore = -120;
        game.players.get(0).currentRoundBid = 0;
        game.roundScores.add(new int[] { 43, -40, 100, -100 });
        game.roundBids.add(new int[] { 4, 4, 0, 0 });
        game.roundTricksTaken.add(new int[] { 7, 3, 0, 2 });
        game.roundScores.add(new int[] { 1, 2, 3, 4 });
        game.roundBids.add(new int[] { 5, 6, 7, 8 });
        game.roundTricksTaken.add(new int[] { 9, 10, 11, 12 });

        game.SaveGame(RuntimeEnvironment.getApplication());
        assertEquals(Describe(game), Describe(new Game(SavedText())));

        // A fresh game has no round history, so this half checks the zero-round case, ending with
        // an explicit size check.
        Game newGame = new Game(Skill.Easy, 500, false);
        newGame.SaveGame(RuntimeEnvironment.getApplication());
        Game loaded = new Game(SavedText());
        assertEquals(Describe(newGame), Describe(loaded));
        assertEquals(0, loaded.roundScores.size());
    }

    @Test
    public void ResumesAtYourBid() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.new_game_standard).performClick();
        // Waits, letting the computer players run, until the table wants a bid or a card; the bid
        // view check below shows it is a bid at this point.
        TablePlayer.Until(() -> TablePlayer.IsYourMove(activity));
        String before = Describe(activity.game);

        MainActivity resumed = LeaveAndComeBack(controller);
        assertEquals(before, Describe(resumed.game));
        assertEquals(View.GONE, resumed.newGameView.getVisibility());
        assertEquals(View.VISIBLE, resumed.bidView.getVisibility());
        assertEquals("Difficulty: Standard", ((android.widget.TextView) resumed.findViewById(R.id.scoreboard_difficulty)).getText().toString());
        // Bidding on the resumed activity proves the restored picker still reaches the game: bid 2
        // ends up as player 0's currentRoundBid.
        TablePlayer.MakeYourMove(resumed, 2);
        assertEquals(2, resumed.game.players.get(0).currentRoundBid);
    }

    @Test
    public void ResumesInTheMiddleOfATrick() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.new_game_easy).performClick();
        // Plays the whole first round, bidding 3 and tapping the first legal card on each turn.
        TablePlayer.PlayRound(activity, 3);
        // In the second round North leads, so two cards lie on the table when your turn comes.
        TablePlayer.Until(() -> activity.isWaitingForPlayerCard || activity.bidView.getVisibility() == View.VISIBLE);
        // If the second round opens with bidding, this bids 3, and the next wait then reaches your
        // first card.
        TablePlayer.MakeYourMove(activity, 3);
        TablePlayer.Until(() -> activity.isWaitingForPlayerCard);
        assertEquals(2, activity.game.trickCards.size());
        String before = Describe(activity.game);
        List<Card> trick = new ArrayList<Card>(activity.game.trickCards);

        MainActivity resumed = LeaveAndComeBack(controller);
        assertEquals(before, Describe(resumed.game));
        assertEquals(1, resumed.game.roundScores.size());
        assertTrue(resumed.isWaitingForPlayerCard);
        int faceUp = 0;
        for (CardView cardView : resumed.cardsCanvas.cardViews)
        {
            if (cardView.isFaceUp) faceUp++;
        }
        // Your 13 cards, since you have not yet played in this round, plus the two cards on the
        // table must be drawn face up after the resume.
        assertEquals(13 + 2, faceUp);

        TablePlayer.MakeYourMove(resumed, 3);
        assertEquals(3, resumed.game.trickCards.size());
        // The two cards played before leaving stay first and in the same order, with your card
        // added after them.
        assertEquals(trick, resumed.game.trickCards.subList(0, 2));
        assertFalse(resumed.isWaitingForPlayerCard);
    }

    @Test
    public void NothingSavedOffersANewGame()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity resumed = LeaveAndComeBack(controller);
        // With no game started before leaving, the resumed activity offers a new game and holds no
        // Game object.
        assertEquals(View.VISIBLE, resumed.newGameView.getVisibility());
        assertEquals(null, resumed.game);
    }
}
