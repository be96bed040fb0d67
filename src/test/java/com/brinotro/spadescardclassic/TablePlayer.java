/*
 * Drives MainActivity the way a player would. Until polls a condition while alternately sleeping
 * the test thread and advancing the main looper, and IsYourMove tells when the table waits for a
 * bid or a card. MakeYourMove answers with a picker click or a tap on the first legal card, found
 * among the card views. PlayRound repeats wait-then-move until the round history grows by one
 * entry.
 */
package com.brinotro.spadescardclassic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: plays at the table as a person would, by taps, while the computer players' work
 * runs on its background threads and reports through the main looper.
 */
class TablePlayer
{
    /**
     * Up to 4000 tries: each sleeps 2 ms of real time so background threads progress, then
     * advances the main looper 100 ms so their posted results run; the final assert fails the test
     * if the condition never held.
     */
    static void Until(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 4000 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the table did not get there in time", condition.getAsBoolean());
    }

    static boolean IsYourMove(MainActivity activity)
    {
        return activity.bidView.getVisibility() == View.VISIBLE || activity.isWaitingForPlayerCard;
    }

    static List<Card> LegalCards(MainActivity activity)
    {
        // Arrays.asList keeps all 13 slots, so any slot the game leaves unfilled stays null;
        // MakeYourMove relies on slot 0 holding a card.
        Card[] legalCards = new Card[13];
        activity.game.GetLegalCardsForCurrentPlayerTurn(legalCards);
        return Arrays.asList(legalCards);
    }

    static void Tap(View view, float x, float y)
    {
        // A down and an up at the same point, both with zero times, make a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void TapCard(MainActivity activity, Card card)
    {
        for (CardView cardView : activity.cardsCanvas.cardViews)
        {
            if (cardView.card.equals(card))
            {
                // Taps 2 pixels inside the top-left corner of the card's area, with X and Y taken
                // as coordinates in the decor view.
                Tap(activity.getWindow().getDecorView(), cardView.X + 2, cardView.Y + 2);
                return;
            }
        }
        throw new AssertionError("no card view for " + card);
    }

    /**
     * Bids the given number, or taps the first legal card, whichever the table asks for.
     */
    static void MakeYourMove(MainActivity activity, int bid)
    {
        if (activity.bidView.getVisibility() == View.VISIBLE)
        {
            ((android.widget.NumberPicker) activity.findViewById(R.id.bid_picker)).setValue(bid);
            activity.findViewById(R.id.bid_button).performClick();
        }
        else
        {
            TapCard(activity, LegalCards(activity).get(0));
        }
    }

    static void PlayRound(MainActivity activity, int bid) throws InterruptedException
    {
        // The round count before play marks the round; once roundScores grows, the round has been
        // scored and the loop ends.
        final int rounds = activity.game.roundScores.size();
        while (activity.game.roundScores.size() == rounds)
        {
            Until(() -> IsYourMove(activity) || activity.game.roundScores.size() > rounds);
            // The wait can end because the round finished rather than because it is your move, so
            // this check prevents a move at the next round's start.
            if (activity.game.roundScores.size() == rounds)
            {
                MakeYourMove(activity, bid);
            }
        }
    }
}
