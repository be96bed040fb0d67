/*
 * Holds one seat's hand, bid, tricks taken, score and the suits it has shown void in, and chooses
 * bids and cards for computer seats. ChooseBid and ChoosePlayCard either prompt the activity for a
 * human seat or compute the choice on an AsyncTask thread and post the result to the main looper.
 * FindBestPlayingCard dispatches on skill: Easy takes the first legal card, Standard applies fixed
 * rules based on whether the bid is met and what the trick holds, and Pro hands off to
 * GameSimulator. The three comparators order the caller's legal-card array in place for those
 * rules.
 */
package com.brinotro.spadescardclassic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

public class Player
{
    /**
     * Starts with capacity 13, one full hand; GameSimulator refills it to 13 or to the real
     * player's count before each simulated deal.
     */
    public ArrayList<Card> cards;
    public String name;
    public PlayerPosition position;
    /**
     * -1 means no bid yet; GameSimulator counts seats still at -1 as unbid and gives them an
     * estimated bid.
     */
    public int currentRoundBid;
    public int currentRoundTricksTaken;
    public int gameScore;
    public boolean isHuman;
    public Skill skill;
    /**
     * Four entries indexed by Suit.IntValue(); GameSimulator copies them and swaps simulated cards
     * so a seat is not dealt a suit it is marked void in.
     */
    public boolean[] isShownVoidInSuit;

    /**
     * Set only by ChooseBid and read later by the callback posted from the background thread.
     */
    private MainActivity mainActivity;

    /**
     * Orders by ascending Value only, ignoring suit, with nulls pushed to the end so the filled
     * legal cards stay at the front of the array.
     */
    private static Comparator SameSuitComparator = new Comparator<Card>() {
        @Override
        public int compare(Card lhs, Card rhs) {
            if (lhs == null && rhs == null)
            {
                return 0;
            }
            if (lhs == null)
            {
                return 1;
            }

            if (rhs == null)
            {
                return -1;
            }

            return lhs.Value - rhs.Value;
        }
    };

    /**
     * Spades before every other suit, then ascending Value, nulls last; for example a heart of
     * Value 3, a spade of Value 9 and a club of Value 2 sort as spade 9, club 2, heart 3, so index
     * 0 is the lowest spade if one is held.
     */
    private static Comparator TrumpOrLowComparator = new Comparator<Card>() {
        @Override
        public int compare(Card lhs, Card rhs) {
            if (lhs == null && rhs == null)
            {
                return 0;
            }

            if (lhs == null)
            {
                return 1;
            }

            if (rhs == null)
            {
                return -1;
            }

            if (lhs.suit == Suit.Spade && rhs.suit != Suit.Spade)
            {
                return -1;
            }

            if (rhs.suit == Suit.Spade && lhs.suit != Suit.Spade)
            {
                return 1;
            }

            return lhs.Value - rhs.Value;
        }
    };

    /**
     * The reverse preference: non-spades first in descending Value, spades only after them, nulls
     * last; a heart of Value 10 sorts before one of Value 4, and both before any spade.
     */
    private static Comparator TrumpOrHighCard = new Comparator<Card>() {
        @Override
        public int compare(Card lhs, Card rhs) {
            // In the case where we're desperate to lose, we want to get rid of high-valued non-trump cards first!
            if (lhs == null && rhs == null)
            {
                return 0;
            }

            if (lhs == null)
            {
                return 1;
            }

            if (rhs == null)
            {
                return -1;
            }

            if (lhs.suit == Suit.Spade && rhs.suit != Suit.Spade)
            {
                return 1;
            }

            if (rhs.suit == Suit.Spade && lhs.suit != Suit.Spade)
            {
                return -1;
            }

            // Play the higher cards first!
            return rhs.Value - lhs.Value;
        }
    };

    /**
     * Voids start all false and the bid at -1, so a new player counts as unbid.
     */
    public Player(String name, boolean isHuman, Skill skill, PlayerPosition position)
    {
        this.cards = new ArrayList<Card>(13);
        this.isShownVoidInSuit = new boolean[4];
        this.name = name;
        this.isHuman = isHuman;
        this.skill = skill;
        this.position = position;
        this.currentRoundBid = -1;
        currentRoundTricksTaken = 0;
        this.gameScore = 0;
    }

    /**
     * The activity is stored first because the posted callback reads the field, not the parameter.
     */
    public void ChooseBid(final Game aGame, final MainActivity parentActivity)
    {
        this.mainActivity = parentActivity;
        if (isHuman)
        {
            parentActivity.PromptPlayerToChooseBid();
        }
        else
        {
            final Player aPlayer = this;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run()
                {
                    // The elapsed time of the bid search decides how long to hold the callback
                    // back.
                    long startTime = System.currentTimeMillis();
                    int bidResult = FindBid(aGame, aPlayer);
                    // The bid is written on the background thread before the callback is posted,
                    // so the activity sees it when notified.
                    currentRoundBid = bidResult;
                    long endTime = System.currentTimeMillis();
                    final long timeDifference = endTime - startTime;
                    // Pads the reply to at least 500 ms: a search taking 120 ms is posted with a
                    // 380 ms delay, while one taking 800 ms is posted at once.
                    if (timeDifference < 500)
                    {
                        // report on the UI thread once at least 500 ms have passed
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.OnPlayerFinishedChoosingBid(aPlayer);
                            }
                        }, 500-timeDifference);
                    }
                    else
                    {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.OnPlayerFinishedChoosingBid(aPlayer);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Unlike ChooseBid, the callback uses the parameter directly and does not store the activity;
     * a new 13-slot array is passed for the legal cards.
     */
    public void ChoosePlayCard(final Game aGame, final MainActivity parentActivity)
    {
        if (isHuman)
        {
            parentActivity.PromptPlayerToPlayCard();
        }
        else
        {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run()
                {
                    final Card cardResult = FindBestPlayingCard(aGame, skill, new Card[13]);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            parentActivity.OnPlayerChosePlayCard(cardResult);
                        }
                    });
                }
            });
        }
    }

    /**
     * Easy skill gives a random bid from 1 to 4, since nextInt(4) yields 0 to 3; every other skill
     * runs GameSimulator's bid simulation.
     */
    public static int FindBid(Game aGame, Player aPlayer)
    {
        //Find the best bid, based on an algorithm!
        switch (aPlayer.skill)
        {
            case Easy:
            {
                Random rand = new Random();
                return rand.nextInt(4)+1;
            }
            default:
            {
                return GameSimulator.FindBidForPlayer(aGame, aPlayer);
            }
        }
    }

    /**
     * Acts for the seat at turnIndex modulo 4 and fills and sorts the caller's array in place, so
     * the array needs 13 slots and its contents are overwritten.
     */
    public static Card FindBestPlayingCard(Game aGame, Skill skill, Card[] legalCardsArrayToSpeedUp)
    {
        Player player = aGame.players.get((aGame.turnIndex)%4);
        switch (skill)
        {
            case Easy:
            {
                // Return the first legal card
                aGame.GetLegalCardsForCurrentPlayerTurn(legalCardsArrayToSpeedUp);
                return legalCardsArrayToSpeedUp[0];
            }
            case Standard:
            {
                aGame.GetLegalCardsForCurrentPlayerTurn(legalCardsArrayToSpeedUp);

                // count the legal cards by finding the last non-null entry
                int legalCardCount = 0;
                // The count is the index after the last non-null entry, which assumes the legal
                // cards are packed at the front.
                for (int i = legalCardsArrayToSpeedUp.length-1; i >= 0; i--)
                {
                    if (legalCardsArrayToSpeedUp[i] != null)
                    {
                        legalCardCount = i+1;
                        break;
                    }
                }

                Card cardToReturn = null;
                // Branch for a seat still short of its bid, which plays to win.
                if (player.currentRoundTricksTaken < player.currentRoundBid)
                {
                    // We don't have enough tricks
                    if (aGame.trickCards.size() == 0)
                    {
                        // Return the highest value card for the new lead player
                        Card highestCard = legalCardsArrayToSpeedUp[0];
                        // Picks the highest Value among legal cards, regardless of suit, when
                        // leading.
                        for (int i = 1; i < legalCardCount; i++)
                        {
                            Card newCard = legalCardsArrayToSpeedUp[i];
                            if (newCard.Value > highestCard.Value)
                            {
                                highestCard = newCard;
                            }
                        }
                        return highestCard;
                    }

                    // The first card of the trick fixes the lead suit.
                    Card leadSuitCard = aGame.trickCards.get(0);
                    // Only the first legal card's suit is checked to decide whether the seat is
                    // following the lead suit.
                    if (legalCardsArrayToSpeedUp[0].suit == leadSuitCard.suit)
                    {
                        // If its lead suit, try to trump it by playing the highest card you have, but only playing the lowest card needed to win
                        Arrays.sort(legalCardsArrayToSpeedUp, SameSuitComparator);
                        // Figure out if you're going to win the trick (have the highest card in the current trick!)
                        Card bestCard = leadSuitCard;
                        // Finds the card currently winning: a higher card of the same suit, or a
                        // spade over a non-spade; once a spade wins, only higher spades replace
                        // it.
                        for (int i = 1; i < aGame.trickCards.size(); i++)
                        {
                            Card cardToCompare = aGame.trickCards.get(i);
                            if ((cardToCompare.suit == bestCard.suit && cardToCompare.Value > bestCard.Value) ||
                                    (cardToCompare.suit == Suit.Spade && bestCard.suit != Suit.Spade))
                            {
                                bestCard = cardToCompare;
                            }
                        }

                        // Stays true only when no legal card of the best card's suit has a higher
                        // Value than it, and then the lowest card is thrown.
                        boolean highestRemainingCardIsBetter = true;
                        for (int i =0; i < legalCardCount; i++)
                        {
                            if (legalCardsArrayToSpeedUp[i].suit == bestCard.suit && legalCardsArrayToSpeedUp[i].Value > bestCard.Value)
                            {
                                highestRemainingCardIsBetter = false;
                                break;
                            }
                        }

                        if (highestRemainingCardIsBetter)
                        {
                            // Nothing can beat the winner, so the lowest card after the ascending
                            // sort is thrown away.
                            cardToReturn = legalCardsArrayToSpeedUp[0];
                        }
                        else
                        {
                            // With fewer than three cards down, seats still to play could overtake
                            // a low winner.
                            if (aGame.trickCards.size() < 3)
                            {
                                // not the last card, so go with the highest value card you have!
                                cardToReturn = legalCardsArrayToSpeedUp[legalCardCount-1];
                            }
                            else if (player.currentRoundBid - player.currentRoundTricksTaken == 1)
                            {
                                // we'll take the last one...no harm no foul.  The bidding will work itself out
                                cardToReturn = legalCardsArrayToSpeedUp[legalCardCount-1];
                            }
                            else
                            {
                                // it IS the last card!  Play the lowest card that will win a trick
                                boolean didFindProperCard = false;
                                // Takes the first card in ascending order whose Value exceeds the
                                // winner's, comparing Value only; with a winning 9 and legal cards
                                // 4, 7, 11, 13 it returns 11.
                                for (int i =0; i < legalCardCount; i++)
                                {
                                    if (legalCardsArrayToSpeedUp[i].Value > bestCard.Value)
                                    {
                                        didFindProperCard = true;
                                        cardToReturn = legalCardsArrayToSpeedUp[i];
                                        break;
                                    }
                                }

                                // Falls back to the lowest card and logs when no card out-values
                                // the winner.
                                if (didFindProperCard == false)
                                {
                                    cardToReturn = legalCardsArrayToSpeedUp[0];
                                    Log.e("SPADES", "There was an error trying to play the lowest card that would take the trick.  No card was high enough!");
                                }
                            }
                        }

                    }

                    // Reached only when not following the lead suit, since every lead-suit path
                    // above sets a card; the sort then yields the lowest spade, or the lowest card
                    // if no spade is held.
                    if (cardToReturn == null)
                    {
                        // discard smallest card, but prefer to trump
                        Arrays.sort(legalCardsArrayToSpeedUp, TrumpOrLowComparator);
                        cardToReturn = legalCardsArrayToSpeedUp[0];
                        return cardToReturn;
                    }
                }
                else
                {
                    // discard high cards as soon as possible
                    if (aGame.trickCards.size() == 0)
                    {
                        // Avoid winning tricks - play the least card
                        Card lowestCard = legalCardsArrayToSpeedUp[0];
                        // Leading with the bid met: picks the lowest Value regardless of suit.
                        for (int i = 1; i < legalCardCount; i++)
                        {
                            Card newCard = legalCardsArrayToSpeedUp[i];
                            if (newCard.Value < lowestCard.Value)
                            {
                                lowestCard = newCard;
                            }
                        }
                        return lowestCard;
                    }

                    // Same lead-suit test as the under-bid branch, on the first legal card only.
                    Card leadSuitCard = aGame.trickCards.get(0);
                    if (legalCardsArrayToSpeedUp[0].suit == leadSuitCard.suit)
                    {
                        Arrays.sort(legalCardsArrayToSpeedUp, SameSuitComparator);
                        // Figure out if you're going to win the trick (have the highest card in the current trick!)
                        Card bestCard = leadSuitCard;
                        // Same winner search as above, so the comparisons below are against the
                        // card taking the trick now.
                        for (int i = 1; i < aGame.trickCards.size(); i++)
                        {
                            Card cardToCompare = aGame.trickCards.get(i);
                            if ((cardToCompare.suit == bestCard.suit && cardToCompare.Value > bestCard.Value) ||
                                    (cardToCompare.suit == Suit.Spade && bestCard.suit != Suit.Spade))
                            {
                                bestCard = cardToCompare;
                            }
                        }

                        // Cards still to come could beat this seat, so a card just under the
                        // winner is still worth shedding.
                        if (aGame.trickCards.size() < 3)
                        {
                            // not the last card: if even the lowest card wins, play it, otherwise play the highest card that stays under the best card
                            if (legalCardsArrayToSpeedUp[0].suit == bestCard.suit && legalCardsArrayToSpeedUp[0].Value > bestCard.Value)
                            {
                                cardToReturn = legalCardsArrayToSpeedUp[0];
                            }
                            else
                            {
                                // Keeps the last card in ascending order that is off-suit or below
                                // the winner, so the highest safe card; with a winning 10 and
                                // cards 3, 6, 12 it returns 6, and a card equal in Value is never
                                // chosen.
                                Card cardToDiscard = legalCardsArrayToSpeedUp[0];
                                for (int i = 1; i < legalCardCount; i++)
                                {
                                    Card newCard = legalCardsArrayToSpeedUp[i];
                                    if (newCard.suit != bestCard.suit || newCard.Value < bestCard.Value)
                                    {
                                        cardToDiscard = newCard;
                                    }
                                }
                                cardToReturn = cardToDiscard;
                            }
                        }
                        else
                        {
                            // it IS the last card!  See if you'll win the trick, and if so, play the highest card
                            if (legalCardsArrayToSpeedUp[0].suit == bestCard.suit && legalCardsArrayToSpeedUp[0].Value > bestCard.Value)
                            {
                                // As last to play, the lowest card already wins, so the trick is
                                // taken regardless and the highest card is unloaded with it.
                                cardToReturn = legalCardsArrayToSpeedUp[legalCardCount-1];
                            }
                            else
                            {
                                // Same highest-card-under-the-winner search as the one used when
                                // cards are still to come.
                                Card cardToDiscard = legalCardsArrayToSpeedUp[0];
                                for (int i = 1; i < legalCardCount; i++)
                                {
                                    Card newCard = legalCardsArrayToSpeedUp[i];
                                    if (newCard.suit != bestCard.suit || newCard.Value < bestCard.Value)
                                    {
                                        cardToDiscard = newCard;
                                    }
                                }
                                cardToReturn = cardToDiscard;
                            }
                        }

                    }

                    // Reached only when not following the lead suit; the sort puts the highest
                    // non-spade first, and a spade only if all legal cards are spades.
                    if (cardToReturn == null)
                    {
                        // discard largest card, but avoid discarding trump
                        Arrays.sort(legalCardsArrayToSpeedUp, TrumpOrHighCard);
                        cardToReturn = legalCardsArrayToSpeedUp[0];
                        return cardToReturn;
                    }
                }

                return cardToReturn;
            }
            // Pro's simulation plays every simulated seat at Standard skill, so this case is not
            // re-entered from inside it.
            case Pro:
            {
                // Simulate the possible plays and pick a card based on how likely it is to take the trick
                return GameSimulator.FindOptimalPlayForCurrentPlayer(aGame, false);
            }
            // Any other skill logs an error and plays the first card in the hand, which need not
            // be legal.
            default:
            {
                Log.e("Spades", "Exception! Computer player did not find a best card to play");
                return player.cards.get(0);
            }
        }
    }
}
