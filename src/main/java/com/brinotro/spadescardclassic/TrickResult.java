package com.brinotro.spadescardclassic;

/**
 * Filled by Game.GetTrickResult: the card that takes the trick and the player who played it.
 */
public class TrickResult
{
    public Card highestCard;
    public Player trickTaker;
}
