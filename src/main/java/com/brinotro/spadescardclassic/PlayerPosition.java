/*
 * Names the four seats in play order South, West, North, East as indices 0 to 3, used to index the
 * players list and in modulo-4 turn arithmetic.
 */
package com.brinotro.spadescardclassic;

public enum PlayerPosition
{
    South(0), West(1), North(2), East(3);
    private int position;
    PlayerPosition(int position) { this.position = position; }
    /**
     * Any value other than 0, 1 or 2, including negatives, maps to East.
     */
    public static PlayerPosition Initialize(int pos)
    {
        if (pos == 0)
        {
            return South;
        }
        else if (pos == 1)
        {
            return West;
        }
        else if (pos == 2)
        {
            return North;
        }
        else
        {
            return East;
        }
    }
    public int IntValue() {
        switch (this)
        {
            case South:
                return 0;
            case West:
                return 1;
            case North:
                return 2;
            default:
                return 3;
        }
    }
}
