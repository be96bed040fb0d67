package com.brinotro.spadescardclassic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class GameSimulator
{
    /**
     * Finds a bid by trying 1, 2, 3 and so on, with 100 simulated rounds for each candidate. The
     * first candidate whose average falls below it stops the search, and one less is returned.
     * Example: bid 3 averages 3.4 tricks and bid 4 averages 3.9, so 3 is returned. Failing at bid
     * 1 returns 0.
     */
    public static int FindBidForPlayer(Game currentGame, Player aPlayer)
    {
        // Don't fully simulate a game - just simulate enough to find the number of tricks that the player is expected to win
        Game workingGame = new Game(currentGame.skill, currentGame.winningScore, true);
        Player workingPlayer = workingGame.players.get(aPlayer.position.IntValue());
        
        CardDeck entireDeck = new CardDeck();
        for (int i = 0; i < aPlayer.cards.size(); i++)
        {
            entireDeck.RemoveCardID(aPlayer.cards.get(i).CardID);
        }

        // Bookmark is taken only after the player's own cards are removed, and each simulation
        // calls Restore before any card is drawn.
        entireDeck.Bookmark();

        int optimalExpectedValue = 1;
        // Scratch array reused for legal-card lookups on every simulated turn; 13 slots cover a
        // full hand.
        Card[] legalCardsArrayToSpeedUp = new Card[13];
        TrickResult latestTrickResult = new TrickResult();
        // Simulate 100 times and get the best tricks count by averaging results
        for (int i = 1; i < 14; i++)
        {
            int gameSum = 0;
            for (int j = 0; j < 100; j++)
            {
                // Setup the game
                for (int k = 0; k < 4; k++) // always simulate four players!
                {
                    Player realPlayer = currentGame.players.get(k);
                    Player dummyPlayer = workingGame.players.get(k);
                    // Simulated seats all play Standard, which picks cards by fixed rules. Pro
                    // would call back into this simulator for every card.
                    dummyPlayer.skill = Skill.Standard;
                    // A bid of -1 marks a seat that has not bid yet; such seats get the desperate
                    // bid below.
                    dummyPlayer.currentRoundBid = realPlayer.currentRoundBid;  // all other players have the same bid!
                    dummyPlayer.currentRoundTricksTaken = 0;
                    dummyPlayer.cards.clear();
                    for (int l = 0; l < 4; l++)
                    {
                        dummyPlayer.isShownVoidInSuit[l] = false;
                    }
                }

                workingGame.cardsPlayedThisRound.clear();
                workingGame.trickCards.clear();
                workingGame.roundNumber = currentGame.roundNumber;
                workingGame.dealerIndex = currentGame.dealerIndex;
                workingGame.leadIndex = currentGame.leadIndex;
                // dealerIndex + 1 is 4 when dealerIndex is 3, so seats are always picked with % 4.
                workingGame.turnIndex = currentGame.dealerIndex+1; // don't override later
                workingGame.isSpadesBroken = false;

                entireDeck.Restore();
                for (int k = 0; k < aPlayer.cards.size(); k++)
                {
                    workingPlayer.cards.add(aPlayer.cards.get(k));
                }

                // The candidate bid is set before bids are summed, so it counts toward bidSum.
                workingPlayer.currentRoundBid = i;

                // Get desperate bids for the players who haven't bid yet
                int unbidCount = 0, bidSum = 0;
                for (int k = 0; k < 4; k++)
                {
                    Player dummyPlayer = workingGame.players.get(k);
                    if (dummyPlayer.currentRoundBid >= 0)
                    {
                        bidSum += dummyPlayer.currentRoundBid;
                    }
                    else
                    {
                        unbidCount++;
                    }
                }

                if (unbidCount > 0)
                {
                    // Spreads the tricks not covered by known bids over the seats without a bid,
                    // rounded up and clamped to 2..5. Example: bids 3 and 4 known with two seats
                    // open gives ceil(6/2) = 3. If known bids already reach 13, the result 0
                    // becomes 2.
                    int desperateBid = (int)Math.ceil((13.0 - bidSum)/unbidCount);
                    if (desperateBid < 2)
                    {
                        desperateBid = 2;
                    }

                    if (desperateBid > 5)
                    {
                        desperateBid = 5;
                    }

                    for (int k = 0; k < 4; k++)
                    {
                        Player dummyPlayer = workingGame.players.get(k);
                        if (dummyPlayer.currentRoundBid == -1)
                        {
                            dummyPlayer.currentRoundBid = desperateBid;
                        }
                    }
                }

                // The working player's hand was added above, so only the other seats draw here.
                // Each seat is filled to exactly 13, so no hand may hold more than 13 cards at
                // this point.
                for (int k = 0; k < 4; k++)
                {
                    Player dummyPlayer = workingGame.players.get(k);
                    // Give leftover cards to the unclaimed users
                    while (dummyPlayer.cards.size() != 13)
                    {
                        Card toAdd = entireDeck.DrawCard();
                        dummyPlayer.cards.add(toAdd);
                    }
                }

                // Now we're ready to play!
                while (workingPlayer.cards.size() > 0)
                {
                    while (workingGame.trickCards.size() < 4)
                    {
                        Player playerChoosingCard = workingGame.players.get((workingGame.turnIndex)%4);
                        Card aCard = Player.FindBestPlayingCard(workingGame, playerChoosingCard.skill, legalCardsArrayToSpeedUp);
                        workingGame.PlayCard(aCard);
                    }
                    workingGame.GetTrickResult(latestTrickResult);
                    latestTrickResult.trickTaker.currentRoundTricksTaken++;
                    // The trick winner leads the next trick, and play goes on until the working
                    // player's hand is empty.
                    workingGame.leadIndex = latestTrickResult.trickTaker.position.IntValue();
                    workingGame.turnIndex = workingGame.leadIndex;
                    workingGame.trickCards.clear();
                }

                gameSum += workingPlayer.currentRoundTricksTaken;
            }

            // Average over the 100 runs. A candidate passes when the average is at least the bid,
            // e.g. 340 tricks gives 3.4 and passes a bid of 3.
            double realAverage = (double)gameSum/100;
            if (realAverage < i)
            {
                // the computer thinks it didn't win as many tricks as it bid (before processing any tricks from the current round)
                // This "fails" the round - bid one less than i!
                optimalExpectedValue = i-1;
                break;
            }
            else
            {
                // the computer thinks it won more tricks than it bid - try a more ambitious number of bids!
                optimalExpectedValue = i;
            }
        }
        return optimalExpectedValue;
    }

    /**
     * Returns, for each legal card of the player to move, the share of simulated tricks it wins.
     * The order matches the array filled by GetLegalCardsForCurrentPlayerTurn. Values are exactly
     * 0 or 1 when three cards are already down, and otherwise multiples of 0.01.
     */
    public static float[] FindPossiblePlayProbabilities(Game currentGame)
    {
        Game workingGame = new Game(currentGame.skill, currentGame.winningScore, true);
        Player realPlayer = currentGame.players.get((currentGame.turnIndex)%4);
        Player workingPlayer = workingGame.players.get((currentGame.turnIndex)%4);

        int numLegalCards = 0;
        Card[] legalCards = new Card[13];
        currentGame.GetLegalCardsForCurrentPlayerTurn(legalCards);
        // Legal cards fill the array from slot 0 with empty slots after, so the count is one past
        // the last filled slot. With no legal card the result is empty.
        for (int i = legalCards.length-1; i >= 0; i--)
        {
            if (legalCards[i] != null)
            {
                numLegalCards = i+1;
                break;
            }
        }

        float[] results = new float[numLegalCards];

        TrickResult latestTrickResult = new TrickResult();

        // Since we already know what cards have been played and the current players' hand, we only need to simulate ONE TRICK and is outcome!
        // ... since other than that one trick, we are already at the exact state that we "check" for future plays
        if (currentGame.trickCards.size() == 3)
        {
            for (int i = 0; i < numLegalCards; i++)
            {
                workingGame.turnIndex = currentGame.turnIndex;
                workingGame.leadIndex = currentGame.leadIndex;
                workingGame.trickCards.clear();

                for (int j = 0; j < currentGame.trickCards.size(); j++)
                {
                    workingGame.trickCards.add(currentGame.trickCards.get(j));
                }

                workingGame.PlayCard(legalCards[i]);
                workingGame.GetTrickResult(latestTrickResult);
                results[i] = (latestTrickResult.trickTaker == workingPlayer) ? 1.0f:0f;
            }
        }
        else
        {
            // The cards dealt to other seats are those neither played this round nor held by the
            // player to move.
            CardDeck entireDeck = new CardDeck();
            for (int i = 0; i < currentGame.cardsPlayedThisRound.size(); i++)
            {
                entireDeck.RemoveCardID(currentGame.cardsPlayedThisRound.get(i).CardID);
            }

            for (int i = 0; i < realPlayer.cards.size(); i++)
            {
                entireDeck.RemoveCardID(realPlayer.cards.get(i).CardID);
            }

            entireDeck.Bookmark();

            Card[] legalCardsArrayToSpeedUp = new Card[13];
            // Simulate 100 times and get the best tricks count by averaging results
            for (int i = 0; i < numLegalCards; i++)
            {
                int wonTrickCount = 0;
                for (int j = 0; j < 100; j++)
                {
                    // Setup the game
                    for (int k = 0; k < 4; k++) // always simulate four players!
                    {
                        Player realPlayerK = currentGame.players.get(k);
                        Player dummyPlayer = workingGame.players.get(k);
                        dummyPlayer.skill = Skill.Standard;
                        // Tricks taken, bids and shown voids are copied, so simulated opponents
                        // choose as the real ones would at this point.
                        dummyPlayer.currentRoundTricksTaken = realPlayerK.currentRoundTricksTaken;
                        dummyPlayer.currentRoundBid = realPlayerK.currentRoundBid;  // all other players have the same bid!
                        dummyPlayer.cards.clear();

                        // Copy over the voids
                        System.arraycopy(realPlayerK.isShownVoidInSuit, 0, dummyPlayer.isShownVoidInSuit, 0, 4);
                    }

                    workingGame.cardsPlayedThisRound.clear();
                    workingGame.trickCards.clear();

                    for (int k = 0; k < currentGame.trickCards.size(); k++)
                    {
                        workingGame.trickCards.add(currentGame.trickCards.get(k));
                    }
                    workingGame.roundNumber = currentGame.roundNumber;
                    workingGame.dealerIndex = currentGame.dealerIndex;
                    workingGame.leadIndex = currentGame.leadIndex;
                    workingGame.turnIndex = currentGame.turnIndex;  // don't override later
                    workingGame.isSpadesBroken = currentGame.isSpadesBroken;

                    entireDeck.Restore();

                    for (int k = 0; k < realPlayer.cards.size(); k++)
                    {
                        workingPlayer.cards.add(realPlayer.cards.get(k));
                    }

                    // play the card immediately for the current player
                    workingGame.PlayCard(legalCards[i]);

                    // Each other seat is dealt up to its real hand size, so seats that have
                    // already played to this trick hold one card fewer.
                    for (int k = 0; k < 4; k++)
                    {
                        Player dummyPlayer = workingGame.players.get(k);
                        Player realPlayerK = currentGame.players.get(k);
                        if (dummyPlayer != workingPlayer)
                        {
                            while (dummyPlayer.cards.size() != realPlayerK.cards.size())
                            {
                                Card toAdd = entireDeck.DrawCard();
                                dummyPlayer.cards.add(toAdd);
                            }
                        }
                    }

                    // At this point, all computer players can only have card combinations that they've ever played before.
                    // So we'll need a more sophisticated way to redistribute the remaining cards in the deck
                    // For each computer player, check if their hand can still be possibly valid
                    // If it can't be valid, swap cards with another player

                    for (int k = 0; k < 4; k++)
                    {
                        Player dummyPlayer = workingGame.players.get(k);
                        if (dummyPlayer != workingPlayer)
                        {
                            for (int npcCardIndex = 0; npcCardIndex < dummyPlayer.cards.size(); npcCardIndex++)
                            {
                                Card npcCard = dummyPlayer.cards.get(npcCardIndex);
                                // A card in a suit its holder is void in is traded to another
                                // opponent who is not void in that suit. The card received must be
                                // in a suit the holder is not void in. The working player never
                                // takes part. A card with no such trade stays where it is.
                                if (dummyPlayer.isShownVoidInSuit[npcCard.suit.IntValue()])
                                {
                                    boolean didSwap = false;
                                    for (int npcPlayerIndex = 1; npcPlayerIndex < 4; npcPlayerIndex++)
                                    {
                                        Player npcPlayer = workingGame.players.get((k + npcPlayerIndex)%4);
                                        if (npcPlayer == workingPlayer)
                                        {
                                            continue;
                                        }

                                        // If this player has the possibility of having this card, we'll assume that somewhere, it's valid with that card!
                                        if (npcPlayer.isShownVoidInSuit[npcCard.suit.IntValue()] == false)
                                        {
                                            // Find a card that it can swap, ensureing that the original player will still be valid
                                            for (int npcPlayerCardIndex = 0; npcPlayerCardIndex < npcPlayer.cards.size(); npcPlayerCardIndex++)
                                            {
                                                Card npcPlayerCard = npcPlayer.cards.get(npcPlayerCardIndex);
                                                if (dummyPlayer.isShownVoidInSuit[npcPlayerCard.suit.IntValue()] == false)
                                                {
                                                    // this is a valid swap for the original player
                                                    dummyPlayer.cards.set(npcCardIndex, npcPlayerCard);
                                                    npcPlayer.cards.remove(npcPlayerCard);
                                                    npcPlayer.cards.add(npcCard);
                                                    didSwap = true;        // we swapped a card successfully!
                                                    break;
                                                }
                                            }

                                            if (didSwap)
                                            {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Now we're ready to play!
                    while (workingGame.trickCards.size() < 4)
                    {
                        Card aCard = Player.FindBestPlayingCard(workingGame, Skill.Standard, legalCardsArrayToSpeedUp);
                        workingGame.PlayCard(aCard);
                    }
                    // Only this trick is played out; later tricks do not change the result.
                    workingGame.GetTrickResult(latestTrickResult);
                    wonTrickCount += (latestTrickResult.trickTaker == workingPlayer) ? 1:0;
                }

                // Example: 37 tricks won out of 100 gives 0.37.
                results[i] = wonTrickCount/100.0f;
            }
        }
        return results;
    }

    /**
     * Picks among the legal cards by their simulated chance of taking the trick. It aims to win
     * while below the bid and to lose otherwise.
     */
    public static Card FindOptimalPlayForCurrentPlayer(Game game, boolean changeModelLiveSoIknowTimeToErrorFix)
    {
        Player realPlayer = game.players.get((game.turnIndex)%4);
        Card[] legalCards = new Card[13];
        game.GetLegalCardsForCurrentPlayerTurn(legalCards);

        // probabilities[i] belongs to legalCards[i] only because both arrays come from
        // GetLegalCardsForCurrentPlayerTurn on the same unchanged game.
        float[] probabilities = FindPossiblePlayProbabilities(game);

        for (int i = 0; i < probabilities.length; i++)
        {
            // The chance is stored on the Card object itself so it stays with the card through the
            // sorts below.
            legalCards[i].trickTakingProbability = probabilities[i];
        }

        // Sort by trick taking probability, lowest first, with empty slots last
        Arrays.sort(legalCards, new Comparator<Card>() {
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

                return Float.compare(lhs.trickTakingProbability, rhs.trickTakingProbability);
            }
        });

        // Needs at least one legal card, since probabilities.length-1 indexes the array. The exact
        // 1.0 and 0.0 tests work because 100/100 and 0/100 are exact. With a single legal card the
        // first test is skipped, and the later branches return that card.
        if (realPlayer.currentRoundTricksTaken < realPlayer.currentRoundBid)
        {
            // we need to take more tricks
            if (legalCards[probabilities.length-1].trickTakingProbability == 1.0 && probabilities.length > 1)
            {
                // If we can take the trick, choose among the cards that definitely take it
                ArrayList<Card> cardsThatDefinitelyWin = new ArrayList<Card>();
                for (int i = 0; i < probabilities.length; i++)
                {
                    if (legalCards[i].trickTakingProbability == 1.0)
                    {
                        cardsThatDefinitelyWin.add(legalCards[i]);
                    }
                }

                if (cardsThatDefinitelyWin.size() == 1)
                {
                    return cardsThatDefinitelyWin.get(0);
                }

                Collections.sort(cardsThatDefinitelyWin, new Comparator<Card>() {
                    @Override
                    public int compare(Card lhs, Card rhs) {
                        return lhs.Value - rhs.Value;
                    }
                });

                // With more than one trick still needed, the lowest-valued sure winner is spent
                // and the higher ones are kept; with one needed, the highest goes. Example: two
                // tricks short holding sure winners 5 and K plays the 5.
                return (realPlayer.currentRoundBid - realPlayer.currentRoundTricksTaken > 1) ? cardsThatDefinitelyWin.get(0):cardsThatDefinitelyWin.get(cardsThatDefinitelyWin.size()-1);
            }
            else if (legalCards[probabilities.length-1].trickTakingProbability >= 0.5)
            {
                return legalCards[probabilities.length-1];    // plays the card that has the highest probability
            }
            else
            {
                // Card's not good enough - play a low card!
                Arrays.sort(legalCards, new Comparator<Card>() {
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
                });
                return legalCards[0];
            }
        }
        else
        {
            // We need to avoid taking any more tricks and get rid of high-trick taking cards

            if (legalCards[0].trickTakingProbability == 0.0 && probabilities.length > 1)
            {
                ArrayList<Card> cardThatDefinitelyLose = new ArrayList<Card>();
                for (int i = 0; i < probabilities.length; i++)
                {
                    if (legalCards[i].trickTakingProbability == 0.0)
                    {
                        cardThatDefinitelyLose.add(legalCards[i]);
                    }
                }

                if (cardThatDefinitelyLose.size() == 1)
                {
                    return cardThatDefinitelyLose.get(0);
                }

                Collections.sort(cardThatDefinitelyLose, new Comparator<Card>() {
                    @Override
                    public int compare(Card lhs, Card rhs) {
                        return lhs.Value - rhs.Value;
                    }
                });

                // Here tricks taken already reach the bid, so the difference is never above 1 and
                // the highest-valued sure loser is always returned.
                return (realPlayer.currentRoundBid - realPlayer.currentRoundTricksTaken > 1) ? cardThatDefinitelyLose.get(0):cardThatDefinitelyLose.get(cardThatDefinitelyLose.size()-1);
            }
            else if (legalCards[0].trickTakingProbability == 1.0 && probabilities.length > 1)
            {
                // Sometimes we don't find a way to throw away cards without taking tricks.
                // In that case every card takes the trick, so play the highest one to unload it
                Arrays.sort(legalCards, new Comparator<Card>() {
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

                        return rhs.Value - lhs.Value;
                    }
                });
                return legalCards[0];
            }
            else
            {
                return legalCards[0];    // plays the card that has the lowest probability of taking the trick
            }
        }
    }
}
