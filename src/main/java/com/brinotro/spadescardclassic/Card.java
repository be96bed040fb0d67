/*
 * Represents a playing card by suit and face number 1..13. It carries an ace-high Value, a text ID
 * made of a rank character plus the suit's text, and an isDrawn flag a deck can toggle. A card can
 * be built from a suit and number or parsed back from that ID.
 */
package com.brinotro.spadescardclassic;

public class Card implements Comparable<Card> {
	
	public Suit suit;
	public int Number;
	public int Value;
	public String CardID;
	public float trickTakingProbability;
    public boolean isDrawn;

	public Card(Suit cardSuit, int number)
	{
		suit = cardSuit;
		Number = number;

		// Aces (1) get Value 14 so they outrank kings (13); every other card's Value equals its
		// Number.
		if(Number == 1) { Value = 14; } else { Value = Number; }
		
		CardID = CreateCardID(cardSuit, number); 
		
		isDrawn = false;
	}

	public Card(String IDStr)
	{
		// The first character is the rank: "A", "T", "J", "Q" and "K" map to 1 and 10..13, and
		// anything else goes to Integer.parseInt, so any other letter throws
		// NumberFormatException.
		String cardValue = IDStr.substring(0, 1);
		String cardSuitStr = IDStr.substring(1);
		
		if (cardValue.compareTo("A") == 0) {
            Number = 1;
        }
		else if (cardValue.compareTo("T") == 0) {
            Number = 10;
        }
		else if (cardValue.compareTo("J") == 0) {
            Number = 11;
        }
		else if (cardValue.compareTo("Q") == 0) {
            Number = 12;
        }
		else if (cardValue.compareTo("K") == 0) {
            Number = 13;
        }
		else Number = Integer.parseInt(cardValue);
		
		suit = Suit.InitializeSuit(cardSuitStr);

        if(Number == 1) { Value = 14; } else { Value = Number; }

		CardID = CreateCardID(suit, Number);
	}

    @Override
    public String toString() {
        return CreateCardID(suit, Number);
    }


   @Override
    public int hashCode() {
       int hash = 21 + suit.hashCode();
        hash = hash*7 + Number;

       return  hash;
   }


    // override from object class, gets called by array list .contains method

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Card))
            return false;
        if (obj == this)
            return true;

        Card rhs = (Card) obj;

        return (suit == rhs.suit && Number == rhs.Number);
    }

    //implement comparable to enable sorting of cards

    @Override
    public int compareTo(Card another) {
        // Sorts by Number, so aces come before twos even though their Value is the highest.
        return Number - another.Number;
    }

	
	/**
	 * Numbers above 12 all give "K".
	 */
	static public String CreateCardID(Suit suit, int number) {
		if(number == 1) {
			return "A" + suit.toString();
		}
		else if(number < 10) {
			return "" + number + suit.toString();
		}
		else if(number == 10) {
			return "T" + suit.toString();
		}
		else if(number == 11) {
			return "J" + suit.toString();
		}
		else if(number == 12) {
			return "Q" + suit.toString();
		}
		else { // number == 13 
			return "K" + suit.toString();
		} 
		
	}

	
}
