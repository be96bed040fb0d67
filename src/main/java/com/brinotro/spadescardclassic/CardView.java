/*
 * Draws one card and slides it between spots on the table. AnimateTranslation records where a
 * slide starts and ends, and each later Draw moves X and Y along that line by the clock before
 * painting the card's shape and, when it is face up, its rank and suit. Draw returns whether the
 * slide is still running, so frames must keep being drawn until it returns false.
 */
package com.brinotro.spadescardclassic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One card drawn on a CardsCanvas. Its face is a placeholder: a solid card shape with its rank and
 * suit written on it, red for hearts and diamonds, black for clubs and spades. A hidden card is a
 * solid blue back. It can slide to a spot over a set time, as CardsCanvasPassingBaseView does.
 */
public class CardView
{
    public Card card;
    public float X;
    public float Y;
    public boolean isFaceUp = false;
    public boolean isTouchActive = false;
    /**
     * This may stay null; AnimateTranslation then records the slide without asking for a redraw.
     */
    public CardsCanvas ParentCardsCanvas;

    private float viewWidth;
    private float viewHeight;
    private RectF rect = new RectF();

    private float translateStartX;
    private float translateStartY;
    private float translateEndX;
    private float translateEndY;
    private long translateStartTime;
    private long translateDuration;
    private boolean isTranslating = false;

    public CardView(Card card, float widthInPixels, float heightInPixels, float x, float y)
    {
        this.card = card;
        viewWidth = widthInPixels;
        viewHeight = heightInPixels;
        X = x;
        Y = y;
    }

    /**
     * The slide starts from wherever the card is now, so a card caught in the middle of a slide
     * goes on from its current spot. Invalidating the parent makes the first frame of the slide
     * get drawn.
     */
    public void AnimateTranslation(long startTime, long duration, float endX, float endY)
    {
        translateStartX = X;
        translateStartY = Y;
        translateEndX = endX;
        translateEndY = endY;
        translateStartTime = startTime;
        translateDuration = duration;
        isTranslating = true;

        if(ParentCardsCanvas != null)
        {
            ParentCardsCanvas.invalidate();
        }
    }

    public boolean IsTouchHit(float x, float y)
    {
        // Left and top edges count as inside and right and bottom edges do not: with X 100 and a
        // width of 50, x 100 hits and x 150 misses.
        return x >= X && x < X + viewWidth && y >= Y && y < Y + viewHeight;
    }

    /**
     * Returns true while the card is still sliding.
     */
    public boolean Draw(Canvas canvas, Paint paint)
    {
        if(isTranslating)
        {
            long curTime = System.currentTimeMillis();
            // Before the start time neither branch moves the card, so it waits at its start. The
            // division below only runs strictly between start and end, where the duration is above
            // zero; a zero duration just snaps the card to its end.
            if(curTime >= translateStartTime + translateDuration)
            {
                isTranslating = false;
                X = translateEndX;
                Y = translateEndY;
            }
            else if(curTime > translateStartTime)
            {
                // The move is linear in time. With start 1000, duration 300 and now 1150, the
                // ratio is 0.5 and the card is halfway.
                float ratio = (float)(curTime - translateStartTime) / (float)translateDuration;
                X = translateStartX + (translateEndX - translateStartX) * ratio;
                Y = translateStartY + (translateEndY - translateStartY) * ratio;
            }
        }

        float corner = viewWidth * 0.1f;
        rect.set(X, Y, X + viewWidth, Y + viewHeight);
        // Filling and then stroking the same rounded box gives the card a dark outline. The style
        // goes back to FILL afterwards so the text is filled.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isFaceUp ? Color.WHITE : Color.rgb(0x1E, 0x3A, 0x8A));
        canvas.drawRoundRect(rect, corner, corner, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(rect, corner, corner, paint);
        paint.setStyle(Paint.Style.FILL);

        if(isFaceUp)
        {
            boolean isRed = card.suit == Suit.Heart || card.suit == Suit.Diamond;
            // Card IDs write ten as "T", so ten is spelled out; every other rank uses the ID's
            // first character.
            String rank = card.Number == 10 ? "10" : card.CardID.substring(0, 1);
            paint.setColor(isRed ? Color.rgb(0xC6, 0x28, 0x28) : Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(viewWidth * 0.36f);
            canvas.drawText(rank, X + viewWidth * 0.08f, Y + viewWidth * 0.38f, paint);
            // The suit's IntValue, 0 to 3, picks one character of the four-character string. Both
            // baselines are offsets measured from the width, not the height.
            canvas.drawText("\u2663\u2666\u2665\u2660".substring(card.suit.IntValue(), card.suit.IntValue() + 1),
                    X + viewWidth * 0.08f, Y + viewWidth * 0.76f, paint);
        }

        return isTranslating;
    }
}
