/*
 * Checks the game rules without the table UI: legal cards, who takes a trick, when someone has
 * won, drawing from the deck, reading card IDs back, and whether the computer's picks are legal.
 * Each test sets up a Game by hand, placing cards, trick cards, the leader and bids directly, and
 * then calls one rule method. The Robolectric runner provides the Android classes.
 */
package com.brinotro.spadescardclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest
{
    /**
     * Builds cards from IDs in the order given; the list comparisons below depend on that order.
     */
    private static List<Card> Cards(String... cardIDs)
    {
        List<Card> cards = new ArrayList<Card>();
        for (String cardID : cardIDs) cards.add(new Card(cardID));
        return cards;
    }

    private static List<Card> Legal(Game game)
    {
        // GetLegalCardsForCurrentPlayerTurn fills a 13-slot array; the null slots are dropped so
        // the result can be compared with a plain list.
        Card[] legalCards = new Card[13];
        game.GetLegalCardsForCurrentPlayerTurn(legalCards);
        List<Card> cards = new ArrayList<Card>();
        for (Card card : legalCards) if (card != null) cards.add(card);
        return cards;
    }

    @Test
    public void LegalCards()
    {
        Game game = new Game(Skill.Easy, 500, false);
        Player you = game.players.get(0);
        you.cards.addAll(Cards("AHeart", "2Heart", "3Club", "KSpade"));

        // Leading before spades are broken: anything but a spade.
        assertEquals(Cards("AHeart", "2Heart", "3Club"), Legal(game));
        game.isSpadesBroken = true;
        assertEquals(Cards("AHeart", "2Heart", "3Club", "KSpade"), Legal(game));

        // Following: the led suit if held, else anything.
        game.trickCards.addAll(Cards("9Heart"));
        assertEquals(Cards("AHeart", "2Heart"), Legal(game));
        game.trickCards.set(0, new Card("9Diamond"));
        assertEquals(Cards("AHeart", "2Heart", "3Club", "KSpade"), Legal(game));

        // Only spades held: a spade may be led though spades are not broken.
        game.trickCards.clear();
        game.isSpadesBroken = false;
        you.cards.clear();
        you.cards.addAll(Cards("2Spade", "QSpade"));
        assertEquals(Cards("2Spade", "QSpade"), Legal(game));
    }

    @Test
    public void TrickWinner()
    {
        Game game = new Game(Skill.Easy, 500, false);
        TrickResult result = new TrickResult();
        // Trick card i comes from seat (3 + i) % 4. The last card, the heart ace, is seat 2's, and
        // the club does not count against a heart lead.
        game.leadIndex = 3;

        game.trickCards.addAll(Cards("5Heart", "KHeart", "AClub", "AHeart"));
        game.GetTrickResult(result);
        assertEquals(new Card("AHeart"), result.highestCard);
        assertSame(game.players.get(2), result.trickTaker);

        game.trickCards.clear();
        // No spade leads, so spades win: the three of spades beats the two, and the third card
        // comes from seat (3 + 2) % 4 = 1.
        game.trickCards.addAll(Cards("KDiamond", "2Spade", "3Spade", "ADiamond"));
        game.GetTrickResult(result);
        assertEquals(new Card("3Spade"), result.highestCard);
        assertSame(game.players.get(1), result.trickTaker);

        game.trickCards.clear();
        // Only the led club follows suit, so the leader, seat 3, takes the trick.
        game.trickCards.addAll(Cards("2Club", "AHeart", "KDiamond", "3Heart"));
        game.GetTrickResult(result);
        assertSame(game.players.get(3), result.trickTaker);
    }

    @Test
    public void WinningPlayer()
    {
        Game game = new Game(Skill.Easy, 500, false);
        game.players.get(2).gameScore = 499;
        assertNull(game.TryToGetWinningPlayer());

        // A tie at the top, even above 500, gives no winner yet.
        game.players.get(2).gameScore = 520;
        game.players.get(3).gameScore = 520;
        assertNull(game.TryToGetWinningPlayer());

        game.players.get(3).gameScore = 510;
        assertSame(game.players.get(2), game.TryToGetWinningPlayer());
        // You hold 0, behind 520 and 510, which gives place 3.
        assertEquals(3, game.GetTheHumanPlayersPlace());
    }

    @Test
    public void DeckDrawBookmarkAndRestore()
    {
        CardDeck deck = new CardDeck();
        // After one card is removed, the bookmark records the 51 that are left, and Restore brings
        // all 51 back after the deck is drawn empty.
        deck.RemoveCardID("AClub");
        deck.Bookmark();

        Set<Card> drawn = new HashSet<Card>();
        for (int i = 0; i < 51; i++) drawn.add(deck.DrawCard());
        assertEquals(51, drawn.size());
        assertTrue(!drawn.contains(new Card("AClub")));
        assertNull(deck.DrawCard());

        deck.Restore();
        drawn.clear();
        for (int i = 0; i < 51; i++) drawn.add(deck.DrawCard());
        assertEquals(51, drawn.size());
        assertNull(deck.DrawCard());
    }

    @Test
    public void CardIDReadsBack()
    {
        for (Suit suit : Suit.values())
        {
            for (int number = 1; number <= 13; number++)
            {
                Card card = new Card(suit, number);
                Card readBack = new Card(card.CardID);
                assertEquals(card, readBack);
                assertEquals(card.Value, readBack.Value);
                assertSame(suit, readBack.suit);
            }
        }
        // An ace is number 1 but Value 14, so it ranks highest. Ten is written as "T" in its ID.
        assertEquals(14, new Card("ASpade").Value);
        assertEquals("TDiamond", new Card(Suit.Diamond, 10).CardID);
    }

    @Test
    public void ComputerPicksAreLegalAtEverySkill()
    {
        for (Skill skill : Skill.values())
        {
            Game game = new Game(skill, 500, false);
            game.DealCardsForRound();
            for (Player player : game.players)
            {
                // Bids are filled in directly, and trick counts start at 0, as in a real round.
                player.currentRoundBid = Player.FindBid(game, player);
                assertTrue(player.currentRoundBid >= 0 && player.currentRoundBid <= 13);
                player.currentRoundTricksTaken = 0;
            }
            // Lead 1 is the seat after dealer 0. The test never advances turnIndex itself, so
            // game.PlayCard moves the turn along.
            game.leadIndex = 1;
            game.turnIndex = 1;
            TrickResult result = new TrickResult();
            while (!game.players.get(0).cards.isEmpty())
            {
                while (game.trickCards.size() < 4)
                {
                    List<Card> legalCards = Legal(game);
                    // Every computer pick at every skill must be one of the legal cards, over a
                    // whole dealt round.
                    Card card = Player.FindBestPlayingCard(game, skill, new Card[13]);
                    assertNotNull(card);
                    assertTrue(skill + " played " + card + " of " + legalCards, legalCards.contains(card));
                    game.PlayCard(card);
                }
                game.GetTrickResult(result);
                result.trickTaker.currentRoundTricksTaken++;
                game.leadIndex = result.trickTaker.position.IntValue();
                game.turnIndex = game.leadIndex;
                game.trickCards.clear();
            }
            // All 52 cards have been played once the round ends.
            assertEquals(52, game.cardsPlayedThisRound.size());
        }
    }

    @Test
    public void StandardFollowingATrumpedTrick()
    {
        // No heart wins: below its bid it keeps the king, at its bid it throws it.
        Game game = new Game(Skill.Standard, 500, false);
        game.turnIndex = 2;
        game.trickCards.addAll(Cards("5Heart", "2Spade"));
        game.players.get(2).cards.addAll(Cards("KHeart", "3Heart"));
        game.players.get(2).currentRoundBid = 3;
        assertEquals(new Card("3Heart"), Player.FindBestPlayingCard(game, Skill.Standard, new Card[13]));
        game.players.get(2).currentRoundBid = 0;
        assertEquals(new Card("KHeart"), Player.FindBestPlayingCard(game, Skill.Standard, new Card[13]));
        // Last to play, under a queen of spades.
        game.trickCards.set(1, new Card("QSpade"));
        // The trick is now 5Heart, QSpade, 2Heart, with seat 3 last to play.
        game.trickCards.add(new Card("2Heart"));
        game.turnIndex = 3;
        game.players.get(3).cards.addAll(Cards("KHeart", "3Heart"));
        assertEquals(new Card("KHeart"), Player.FindBestPlayingCard(game, Skill.Standard, new Card[13]));
    }

    @Test
    public void SimulatedHandsKeepShownVoids()
    {
        // East is shown void in all but spades, so it holds the two unseen spades and trumps the ace.
        Game game = new Game(Skill.Pro, 500, false);
        // The other 44 cards are marked as played, and the eight unseen cards go two to each seat
        // in order, so seat 3 holds the two spades.
        List<Card> unseen = Cards("ADiamond", "4Club", "KDiamond", "QDiamond", "JDiamond", "TDiamond", "2Spade", "3Spade");
        for (Suit suit : Suit.values())
            for (int number = 1; number <= 13; number++)
                if (!unseen.contains(new Card(suit, number))) game.cardsPlayedThisRound.add(new Card(suit, number));
        for (int seat = 0; seat < 4; seat++) game.players.get(seat).cards.addAll(unseen.subList(2 * seat, 2 * seat + 2));
        Arrays.fill(game.players.get(3).isShownVoidInSuit, true);
        game.players.get(3).isShownVoidInSuit[Suit.Spade.IntValue()] = false;
        // The first probability must come out exactly 0.
        assertEquals(0f, GameSimulator.FindPossiblePlayProbabilities(game)[0], 0f);
    }
}
