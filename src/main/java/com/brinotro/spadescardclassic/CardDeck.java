package com.brinotro.spadescardclassic;

import java.util.Random;

public class CardDeck {
	
	// attributes
	private Random random = new Random();
	/**
	 * Filled rank by rank in Club, Diamond, Heart, Spade order. After construction cardsLeftInDeck
	 * is 52 and no card is drawn.
	 */
	private Card[] cards = new Card[52];
	private int cardsLeftInDeck = 0;
    private boolean[] bookmarkCardsDrawn;

    // constructor, create a new deck of 52 cards
	public CardDeck() {
		for(int i=1; i<14; ++i) {
			cards[cardsLeftInDeck++] = new Card(Suit.Club, i);
			cards[cardsLeftInDeck++] = new Card(Suit.Diamond, i);
			cards[cardsLeftInDeck++] = new Card(Suit.Heart, i);
			cards[cardsLeftInDeck++] = new Card(Suit.Spade, i);			
		}
        bookmarkCardsDrawn = new boolean[52];
	}

    // reset all cards back to not drawn
	public void Reset() {
		for(int i=0; i<cards.length; ++i) 
			cards[i].isDrawn = false;
		
		cardsLeftInDeck = cards.length;		
	}

    // draw a random undrawn card from the deck
	public Card DrawCard() {
		
		if(cardsLeftInDeck == 0) return null;

		// numSkip is in [0, cardsLeftInDeck). The loop walks until it has counted numSkip+1
		// undrawn cards, and i ends one past that card. Example: numSkip 0 picks the first undrawn
		// card at cards[i-1].
		int numSkip = random.nextInt(cardsLeftInDeck);
		int i = 0;
        Card card;
		
		for(int skippedCardsCount = 0; skippedCardsCount<=numSkip; ++i) {
			
			if(cards[i].isDrawn == false) skippedCardsCount++;
			
		}

        card = cards[i-1];
        card.isDrawn = true;
        --cardsLeftInDeck;

        return card;
	}


	// get the card that match with the UI id
	public Card CardFromCardID(String cardID){
		for(int i=0; i<cards.length; ++i) {
			if(cards[i].CardID.equals(cardID)) {
					return cards[i];
			}
		}
		return null;
	}

    //remove a card from a certain cardID from deck
    public void RemoveCardID(String cardID) {
        for(int i=0; i<cards.length; ++i) {
            if(cards[i].CardID.equals(cardID)) {
                cards[i].isDrawn = true;
                // The count drops even if the card was already drawn, so callers must pass only
                // undrawn IDs to keep cardsLeftInDeck accurate. An unknown ID changes nothing.
                --cardsLeftInDeck;
                return;
            }
        }
    }

    /**
     * Snapshots only the drawn flags, by array index, for a later Restore.
     */
    public void Bookmark() {
        for (int i=0;i<cards.length;++i) {
            bookmarkCardsDrawn[i] = cards[i].isDrawn;
        }
    }

    public void Restore() {
        // The count is rebuilt from the restored flags rather than saved, so it always matches
        // them.
        cardsLeftInDeck = 0;
        for (int i=0; i<cards.length;++i) {
            cards[i].isDrawn = bookmarkCardsDrawn[i];
            if (!cards[i].isDrawn) { ++cardsLeftInDeck; }
        }
    }
}
