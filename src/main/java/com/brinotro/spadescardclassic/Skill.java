package com.brinotro.spadescardclassic;

public enum Skill
{
    Easy, Standard, Pro;
    /**
     * Reads back the text that toString() writes into a saved game.
     */
    public static Skill Initialize(String skillStr)
    {
        return Skill.valueOf(skillStr);
    }
}
