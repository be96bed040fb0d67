package com.brinotro.spadescardclassic;

public enum Suit
{
    Club(0), Diamond(1), Heart(2), Spade(3);
    private int suit;
    Suit(int suit) { this.suit = suit; }
    /**
     * Reads back the suit text that toString() writes into a CardID, e.g. "Spade".
     */
    public static Suit InitializeSuit(String suitStr)
    {
        return Suit.valueOf(suitStr);
    }
    public int IntValue() {
        return suit;
    }
}
