/*
 * Holds the state of a four-player spades game: the deck, each player's hand, the cards of the
 * current trick and of the whole round, and per-round score, bid and trick history. A game is
 * either started fresh, with the human in seat 0 and three computer players, or rebuilt from the
 * text SaveGame writes, so the two must keep the same field order. During play, DealCardsForRound
 * fills the hands, GetLegalCardsForCurrentPlayerTurn and PlayCard act on seat turnIndex modulo 4,
 * and GetTrickResult picks the trick taker. TryToGetWinningPlayer and GetTheHumanPlayersPlace rank
 * the players by gameScore.
 */
package com.brinotro.spadescardclassic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Game
{
    public CardDeck cardDeck;
    /**
     * Every card played in the current round, in play order; cleared by DealCardsForRound.
     */
    public ArrayList<Card> cardsPlayedThisRound;
    /**
     * Cards of the trick in progress; GetTrickResult treats index i as played by seat (leadIndex +
     * i) % 4.
     */
    public ArrayList<Card> trickCards;
    public ArrayList<Player> players;
    /**
     * One int[4] per finished round, indexed by seat. roundScores, roundBids and roundTricksTaken
     * grow together and are read at the same index by SaveGame.
     */
    public ArrayList<int[]> roundScores;
    public ArrayList<int[]> roundBids;
    public ArrayList<int[]> roundTricksTaken;
    public int winningScore;
    public int roundNumber;
    public int dealerIndex;
    public int leadIndex;
    /**
     * Only ever used modulo 4, so it may count past 3 as cards are played.
     */
    public int turnIndex;
    public boolean isSpadesBroken;
    public Skill skill;
    public Stage stage;

    public Game(Skill skill, int winningScore, boolean isEmptyGame)
    {
        this.skill = skill;
        this.winningScore = winningScore;

        // With isEmptyGame true no deck is created, and cardDeck stays null.
        if(!isEmptyGame)
        {
            this.cardDeck = new CardDeck();
        }

        this.cardsPlayedThisRound = new ArrayList<Card>(52);
        this.trickCards = new ArrayList<Card>(4);
        this.roundNumber = 0;
        this.dealerIndex = 0;
        this.stage = Stage.None;

        this.roundScores = new ArrayList<int[]>();
        this.roundBids = new ArrayList<int[]>();
        this.roundTricksTaken = new ArrayList<int[]>();

        this.players = new ArrayList<Player>(4);
        // Seat 0 is always the human at South with Pro skill. The switch only chooses the names
        // for seats 1 to 3 (West, North, East), which all get the game's skill.
        this.players.add(new Player("You",true,Skill.Pro,PlayerPosition.South));

        switch(skill)
        {
            case Easy:
                this.players.add(new Player("Conrad",false,this.skill,PlayerPosition.West));
                this.players.add(new Player("Louisa",false,this.skill,PlayerPosition.North));
                this.players.add(new Player("Davina",false,this.skill,PlayerPosition.East));
                break;

            case Standard:
                this.players.add(new Player("Catalina",false,this.skill,PlayerPosition.West));
                this.players.add(new Player("Amelia",false,this.skill,PlayerPosition.North));
                this.players.add(new Player("Seward",false,this.skill,PlayerPosition.East));
                break;

            default:
            case Pro:
                this.players.add(new Player("Charlotte",false,this.skill,PlayerPosition.West));
                this.players.add(new Player("Dixon",false,this.skill,PlayerPosition.North));
                this.players.add(new Player("Isabella",false,this.skill,PlayerPosition.East));
                break;

        }
    }

    public Game(String gameStateString)
    {
        String[] lines = gameStateString.split("\n");
        String[] gameStateLine = lines[0].split(",");

        this.skill = Skill.Initialize(gameStateLine[0]);
        this.winningScore = Integer.parseInt(gameStateLine[1]);
        this.stage = Stage.Initialize(gameStateLine[2]);
        this.roundNumber = Integer.parseInt(gameStateLine[3]);
        this.dealerIndex = Integer.parseInt(gameStateLine[4]);
        this.leadIndex = Integer.parseInt(gameStateLine[5]);
        this.turnIndex = Integer.parseInt(gameStateLine[6]);
        this.isSpadesBroken = Integer.parseInt(gameStateLine[7]) == 1;

        // The deck is built first because every saved card ID is turned back into a Card through
        // it.
        this.cardDeck = new CardDeck();

        //Cards played this round line
        this.cardsPlayedThisRound = new ArrayList<Card>(52);

        if(lines[1].length() > 0)
        {
            String[] cardIDStrings = lines[1].split("_");

            for(String cardID : cardIDStrings)
            {
                // Skips empty pieces. Java's split already drops the trailing empty string after
                // the final underscore.
                if(cardID.length() > 0)
                {
                    Card card = this.cardDeck.CardFromCardID(cardID);
                    this.cardsPlayedThisRound.add(card);
                }
            }
        }

        //Trick cards line
        this.trickCards = new ArrayList<Card>(4);

        if(lines[2].length() > 0)
        {
            String[] cardIDStrings = lines[2].split("_");

            for(String cardID : cardIDStrings)
            {
                if(cardID.length() > 0)
                {
                    Card card = this.cardDeck.CardFromCardID(cardID);
                    this.trickCards.add(card);
                }
            }
        }

        //Players
        this.players = new ArrayList<Player>(4);

        // Exactly four player lines are read, into seats 0 to 3 in saved order.
        for(int i=0;i < 4; i++)
        {
            int playerLineIndex = i + 3;

            //Player name,isHuman,skill,position,bid,tricksTaken,gameScore,cardsInHand,isShownVoidInSuit
            String[] playerLine = lines[playerLineIndex].split(",");

            String name = playerLine[0];
            boolean isHuman = Integer.parseInt(playerLine[1]) == 1;
            Skill skill = Skill.Initialize(playerLine[2]);
            PlayerPosition position = PlayerPosition.Initialize(Integer.parseInt(playerLine[3]));

            Player player = new Player(name,isHuman,skill,position);
            player.currentRoundBid = Integer.parseInt(playerLine[4]);
            player.currentRoundTricksTaken = Integer.parseInt(playerLine[5]);
            player.gameScore = Integer.parseInt(playerLine[6]);

            // An empty hand is saved as an empty field between commas, which split(",") keeps.
            // Splitting it yields one empty ID, which is skipped.
            String[] cardIDStrings = playerLine[7].split("_");

            for(String cardID : cardIDStrings)
            {
                if(cardID.length() > 0)
                {
                    Card card = this.cardDeck.CardFromCardID(cardID);
                    player.cards.add(card);
                }
            }

            String[] voidStrings = playerLine[8].split("_");

            // Reads exactly four void flags, indexed by suit as in PlayCard's Suit.IntValue.
            for(int j=0;j < 4; j++)
            {
                boolean isVoid = Integer.parseInt(voidStrings[j]) == 1;
                player.isShownVoidInSuit[j] = isVoid;
            }

            this.players.add(player);
        }

        //Round scores, bids and tricks taken
        this.roundScores = new ArrayList<int[]>();
        this.roundBids = new ArrayList<int[]>();
        this.roundTricksTaken = new ArrayList<int[]>();


        //Roughly this format: 5@3@4_3@3@1_2@2@2_6@2@3_,

        if(lines.length > 7)
        {
            String roundsString = lines[7];

            if(roundsString.length() > 0)
            {
                String[] rounds = roundsString.split(",");

                //5@3@4_3@3@1_2@2@2_6@2@3_
                for(String round : rounds)
                {
                    // Each round holds four score@bid@tricks triplets in seat order. Example:
                    // 5@3@4_3@3@1_2@2@2_6@2@3_ gives scores {5,3,2,6}, bids {3,3,2,2} and tricks
                    // {4,1,2,3}.
                    String[] scoreBidTricksTriplets = round.split("_");
                    int[] currentRoundScores = new int[4];
                    int[] currentRoundBids = new int[4];
                    int[] currentRoundTricks = new int[4];

                    for(int i=0;i < 4;i++)
                    {
                        String[] scoreBidTricks = scoreBidTricksTriplets[i].split("@");

                        currentRoundScores[i] = Integer.parseInt(scoreBidTricks[0]);
                        currentRoundBids[i] = Integer.parseInt(scoreBidTricks[1]);
                        currentRoundTricks[i] = Integer.parseInt(scoreBidTricks[2]);
                    }

                    this.roundScores.add(currentRoundScores);
                    this.roundBids.add(currentRoundBids);
                    this.roundTricksTaken.add(currentRoundTricks);
                }
            }
        }
    }

    /**
     * Writes the whole game in the format the string constructor parses and stores it under the
     * key currentgame. The settings database is opened before the write and closed after it.
     */
    public void SaveGame(Context context)
    {
        /*Line 1.  skill,winningScore,stage,roundNumber,dealerIndex,leadIndex,turnIndex,isSpadesBroken

        Line 2.  Cards played this round:  CardID_

        Line 3.  Trick cards on table:  CardID_

        Line 4.  Your PlayerState

        Line 5.  West PlayerState

        Line 6.  North PlayerState

        Line 7.  East PlayerState

        Line 8.  Optional Scoreboard Line

        PlayerState:  Player name,isHuman,skill,position,bid,tricksTaken,gameScore,cardsInHand,isShownVoidInSuit_isShownVoidInSuit_isShownVoidInSuit_isShownVoidInSuit_

        */
        StringBuilder saveStringBuilder = new StringBuilder();

        saveStringBuilder.append(this.skill.toString()).append(",").append(this.winningScore).append(",");
        saveStringBuilder.append(this.stage.toString()).append(",");
        saveStringBuilder.append(this.roundNumber).append(",").append(this.dealerIndex).append(",");
        saveStringBuilder.append(this.leadIndex).append(",").append(this.turnIndex).append(",");
        saveStringBuilder.append(this.isSpadesBroken ? 1 : 0).append("\n");

        //Cards played this round
        for(Card card : this.cardsPlayedThisRound)
        {
            // Each ID is followed by an underscore, including the last, which the loader
            // tolerates.
            saveStringBuilder.append(card.CardID).append("_");
        }

        saveStringBuilder.append("\n");

        //Trick cards
        for(Card card : this.trickCards)
        {
            saveStringBuilder.append(card.CardID).append("_");
        }

        saveStringBuilder.append("\n");

        //Player states
        for(Player player : this.players)
        {
            // Players are written in list order, so each keeps its seat index when loaded.
            saveStringBuilder.append(player.name).append(",").append(player.isHuman ? 1 : 0).append(",");
            saveStringBuilder.append(player.skill.toString()).append(",").append(player.position.IntValue());
            saveStringBuilder.append(",").append(player.currentRoundBid).append(",");
            saveStringBuilder.append(player.currentRoundTricksTaken).append(",");
            saveStringBuilder.append(player.gameScore).append(",");

            for(Card card : player.cards)
            {
                saveStringBuilder.append(card.CardID).append("_");
            }

            saveStringBuilder.append(",");

            // Writes one flag per entry of isShownVoidInSuit; the loader reads exactly four.
            for(int i=0;i < player.isShownVoidInSuit.length; i++)
            {
                boolean val = player.isShownVoidInSuit[i];
                saveStringBuilder.append(val ? 1 : 0).append("_");
            }

            saveStringBuilder.append("\n");
        }

        //RoundScores, bids and tricks taken
        for(int i=0;i < this.roundScores.size(); i++)
        {
            int[] scores = this.roundScores.get(i);
            int[] bids = this.roundBids.get(i);
            int[] tricksTaken = this.roundTricksTaken.get(i);

            for(int j=0;j < scores.length; j++)
            {
                saveStringBuilder.append(scores[j]).append("@").append(bids[j]).append("@").append(tricksTaken[j]).append("_");
            }

            // Rounds are separated by commas; the trailing comma is dropped by split on load.
            saveStringBuilder.append(",");
        }
        saveStringBuilder.append("\n");

        SettingsDatabase settingsDatabase = new SettingsDatabase(context);
        settingsDatabase.open();
        settingsDatabase.putSetting("currentgame",saveStringBuilder.toString());
        settingsDatabase.close();
    }

    public void DealCardsForRound()
    {
        // Starts a round: spades are unbroken, the played-cards list is cleared and the deck is
        // reset. Then 13 passes deal one card each to seats 0 to 3, 52 cards in all, appended to
        // the existing hands.
        this.isSpadesBroken = false;
        this.cardsPlayedThisRound.clear();
        this.cardDeck.Reset();

        for(int i=0;i < 13; i++)
        {
            Card card = this.cardDeck.DrawCard();
            this.players.get(0).cards.add(card);

            card = this.cardDeck.DrawCard();
            this.players.get(1).cards.add(card);

            card = this.cardDeck.DrawCard();
            this.players.get(2).cards.add(card);

            card = this.cardDeck.DrawCard();
            this.players.get(3).cards.add(card);
        }

        //Sort the player(s)' cards based on Suit then Value
        Collections.sort(this.players.get(0).cards,new Comparator<Card>()
        {
            // Orders by suit IntValue, then by ascending Value. Only seat 0's hand is sorted; the
            // other hands keep deal order.
            public int compare(Card card1,Card card2)
            {
                int suitDifference = 0;
                int valueDifference = 0;

                if(card1.suit != card2.suit)
                {
                    suitDifference = card1.suit.IntValue() - card2.suit.IntValue();
                    return suitDifference;
                }

                valueDifference = card1.Value - card2.Value;

                return valueDifference;
            }
        });
    }

    //Stuffs legalCardsArray with cards for the current player that may be played in their turn considering
    //the card(s) in the current trick and the player(s)' cards.
    public void GetLegalCardsForCurrentPlayerTurn(Card[] legalCardsArray)
    {
        //Clear legal cards array
        for(int i=0; i < legalCardsArray.length; i++)
        {
            // The caller's array must have at least as many slots as the hand has cards. It is
            // nulled first, so the legal cards fill a prefix and the remaining slots stay null.
            legalCardsArray[i] = null;
        }

        //Fill legal cards array
        int currentLegalCardsArrayIndex = 0;
        Player curTurnPlayer = this.players.get(this.turnIndex % 4);

        if(this.trickCards.size() == 0)
        {
            for(int i=0;i < curTurnPlayer.cards.size(); i++)
            {
                Card card = curTurnPlayer.cards.get(i);

                // When leading, spades are excluded until isSpadesBroken is set.
                if(this.isSpadesBroken || card.suit != Suit.Spade)
                {
                    legalCardsArray[currentLegalCardsArrayIndex] = card;
                    currentLegalCardsArrayIndex++;
                }
            }
        }
        else
        {
            //Must follow suit if possible
            Card card = this.trickCards.get(0);

            for(int i=0;i < curTurnPlayer.cards.size(); i++)
            {
                Card card2 = curTurnPlayer.cards.get(i);

                // When following, only cards of the led suit, trickCards[0], qualify.
                if(card2.suit == card.suit)
                {
                    legalCardsArray[currentLegalCardsArrayIndex] = card2;
                    currentLegalCardsArrayIndex++;
                }
            }
        }

        //A player can play any card if they have nothing legal to play
        if(currentLegalCardsArrayIndex == 0)
        {
            // Example: leading with a hand of only spades before spades are broken yields nothing
            // above, so every spade becomes legal here.
            for(int i=0; i < curTurnPlayer.cards.size(); i++)
            {
                legalCardsArray[currentLegalCardsArrayIndex] = curTurnPlayer.cards.get(i);
                currentLegalCardsArrayIndex++;
            }
        }
    }

    //Plays (places down) the card on the table.
    //Removes the card from the player's hand.
    //Moves the turnIndex.
    public void PlayCard(Card cardToPlay)
    {
        // Plays whatever card it is given; legality is not checked here.
        Player currentTurnPlayer = this.players.get(this.turnIndex % 4);

        if(cardToPlay.suit == Suit.Spade)
        {
            // Playing any spade, whether led or not, breaks spades for the rest of the round.
            this.isSpadesBroken = true;
        }

        this.cardsPlayedThisRound.add(cardToPlay);

        if(this.trickCards.size() != 0)
        {
            Card originalCard = this.trickCards.get(0);

            if(cardToPlay.suit != originalCard.suit)
            {
                //This player is void in the trick's suit
                currentTurnPlayer.isShownVoidInSuit[originalCard.suit.IntValue()] = true;
            }
        }

        // The card leaves the hand and joins the trick in play order.
        currentTurnPlayer.cards.remove(cardToPlay);
        this.trickCards.add(cardToPlay);

        //Move to the next player
        this.turnIndex++;
    }

    /**
     * Fills and returns the caller's result object.
     */
    public TrickResult GetTrickResult(TrickResult result)
    {
        // Needs at least one trick card and leadIndex between 0 and 3; the leader holds the trick
        // until beaten.
        result.highestCard = this.trickCards.get(0);
        result.trickTaker = this.players.get(this.leadIndex);

        for(int i=1;i < this.trickCards.size(); i++)
        {
            Card card = this.trickCards.get(i);

            // A card beats the current best if it is higher in the same suit, or if it is a spade
            // over a non-spade; off-suit non-spades never win. Example: seat 2 leads a heart 10,
            // followed by the heart K, the spade 2 and the heart A. The spade at i=2 wins, taken
            // by seat (2 + 2) % 4 = 0.
            if( (card.suit == result.highestCard.suit && card.Value > result.highestCard.Value) ||
                    (card.suit == Suit.Spade && result.highestCard.suit != Suit.Spade))
            {
                result.highestCard = card;
                result.trickTaker = this.players.get((this.leadIndex + i) % 4);
            }
        }

        return result;
    }

    /**
     * Returns null unless some player has reached winningScore and the top score is strictly ahead
     * of the second; a tie at the top keeps the game going. Example: with winningScore 500 and
     * scores 510, 510, 300 and 200 the result is null.
     */
    public Player TryToGetWinningPlayer()
    {
        for(Player player : this.players)
        {
            if(player.gameScore < this.winningScore)
            {
                continue;
            }

            ArrayList<Player> playersSorted = new ArrayList<Player>();
            playersSorted.addAll(this.players);

            Collections.sort(playersSorted, new Comparator<Player>()
            {
                public int compare(Player x, Player y) 
                {
                    // Sorts by descending gameScore.
                    return y.gameScore - x.gameScore;
                }
            });

            Player bestPlayer = playersSorted.get(0);
            Player secondPlayer = playersSorted.get(1);

            if(bestPlayer.gameScore > secondPlayer.gameScore)
            {
                return bestPlayer;
            }

            // The check gives the same answer whichever player triggered it, so one pass is
            // enough.
            break;
        }

        return null;
    }

    public int GetTheHumanPlayersPlace()
    {
        // Returns the human's 1-based rank by descending gameScore, or 0 if no player is human.
        // Collections.sort is stable, so tied players keep seat order and the earlier seat ranks
        // higher.
        ArrayList<Player> playersSorted = new ArrayList<Player>();
        playersSorted.addAll(this.players);

        Collections.sort(playersSorted, new Comparator<Player>()
        {
            public int compare(Player x, Player y) 
            {
                return  y.gameScore - x.gameScore;
            }
        });

        int place = 0;

        // Assumes exactly four players.
        for(int i=0;i < 4;i++)
        {
            Player p = playersSorted.get(i);

            if(p.isHuman)
            {
                place = i + 1;
                break;
            }
        }

        return place;
    }
}
