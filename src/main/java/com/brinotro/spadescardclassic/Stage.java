package com.brinotro.spadescardclassic;

/**
 * Where a game stands: None before its first deal and once it is over, then Bidding and Playing
 * in each round, and RoundOver while the round's scores are shown.
 */
public enum Stage
{
    None, Bidding, Playing, RoundOver;
    /**
     * Reads back the text that toString() writes into a saved game.
     */
    public static Stage Initialize(String stageStr)
    {
        return Stage.valueOf(stageStr);
    }
}
