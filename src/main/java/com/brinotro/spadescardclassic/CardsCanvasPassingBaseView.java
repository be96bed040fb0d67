/*
 * Draws a shared highlight bitmap over a card-sized area of a CardsCanvas, fading it in or out by
 * alpha and sliding it to new positions over time. The Animate methods only record start times and
 * targets and ask the parent canvas to invalidate. Draw, called with the current time, advances
 * the fade and the move, draws the bitmap with the resulting alpha, and returns true while any
 * animation is still running. X, Y, CenterX, CenterY and the drawing matrix are updated together
 * whenever the position changes.
 */
package com.brinotro.spadescardclassic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.Interpolator;

public class CardsCanvasPassingBaseView 
{
    //Times are in milliseconds
    public long AppearTime;
    /**
     * Length of a fade in milliseconds, used for both appearing and disappearing.
     */
    public long AppearDuration = 500;

    public boolean isAppearing = false;
    public boolean isDisappearing = false;

    public float X;
    public float Y;

    public float CenterX;
    public float CenterY;

    private float translateStartX;
    private float translateStartY;
    private float translateEndX;
    private float translateEndY;
    private long translateStartTime;
    private long translateDuration;
    private Interpolator translateInteropolator;
    private boolean isTranslating = false;
    /**
     * DesiredX and DesiredY hold the target of the latest AnimateTranslation at once, while X and
     * Y only reach it when Draw finishes the move.
     */
    public float DesiredX;
    public float DesiredY;

    public Card card;

    public CardsCanvas ParentCardsCanvas;
    
    //NOTE: Does NOT support rotation
    private float viewWidth;
    private float viewHeight;

    /**
     * Uniform scale from the bitmap's width to widthInPixels. The same factor is used vertically,
     * so the drawn height follows the bitmap's proportions, and viewHeight only feeds CenterY.
     */
    private float scalar;

    /**
     * Static, so every instance shares one decoded bitmap, loaded by the first constructor call.
     */
    private static Bitmap image;
    private Matrix matrix = new Matrix();
    /**
     * Starts at 0, so a new view is invisible until Appear or a finished AnimateAppear raises it.
     */
    private int curAlpha = 0;

    public CardsCanvasPassingBaseView(Context context, float widthInPixels, float heightInPixels, float x, float y)
    { 
        X = x;
        Y = y;

        viewWidth = widthInPixels;
        viewHeight = heightInPixels;

        CenterX = X + 0.5f * widthInPixels;
        CenterY = Y + 0.5f * heightInPixels;

        if(image == null)
        {
            image = BitmapFactory.decodeResource(context.getResources(),R.drawable.card_highlight);
        }

        // Example: a 120-pixel-wide view over a 60-pixel-wide bitmap gives scalar 2.
        scalar = widthInPixels / image.getWidth();
        matrix.setScale(scalar,scalar);
        // Scale first, then translate, so x and y are in screen pixels and are not scaled.
        matrix.postTranslate(x,y);
    }

    //Sets the starting animation time and state
    public void AnimateAppear()
    {
        // Only a fully transparent view starts a fade-in; while any alpha is showing the call does
        // nothing.
        if(curAlpha != 0)
            return;
        
        AppearTime = System.currentTimeMillis();

        isAppearing = true;

        SignalInvalidState();
    }

    public void Appear()
    {
        // Jumps straight to full alpha without animation and without invalidating the parent, so
        // the change shows on the next redraw.
        curAlpha = 255;
    }

    public void AnimateDisappear()
    {
        // AppearTime is shared with AnimateAppear, so a disappear requested during an appear ends
        // that appear, and the fade-out runs from full alpha.
        AppearTime = System.currentTimeMillis();

        isAppearing = false;
        isDisappearing = true;

        SignalInvalidState();
    }

    public void AnimateTranslation(long startTime,long duration,float endX,float endY,Interpolator interpolator)
    {
        translateStartX = X; 
        translateStartY = Y; 
        translateEndX = endX; 
        translateEndY = endY; 
        DesiredX = endX;
        DesiredY = endY;
        translateStartTime = startTime; 
        translateDuration = duration; 
        translateInteropolator = interpolator;
        isTranslating = true;

        SignalInvalidState();
    }

    private void SignalInvalidState()
    {
        if(ParentCardsCanvas != null)
        {
            ParentCardsCanvas.invalidate();
        }
    }

    public boolean Draw(Canvas canvas, Paint paint, long currentTimeInMilliseconds)
    {
        if(isTranslating)
        {
            // The move reads the system clock, while the fades below use
            // currentTimeInMilliseconds.
            long curTime = System.currentTimeMillis();
            // Past the end the view snaps exactly to the end point; at or before
            // translateStartTime nothing moves yet.
            if(curTime > translateStartTime + translateDuration)
            {
                isTranslating = false;

                X = translateEndX;
                Y = translateEndY;

                CenterX = X + 0.5f * viewWidth;
                CenterY = Y + 0.5f * viewHeight;

                matrix.reset();
                matrix.setScale(scalar,scalar);
                matrix.postTranslate(X,Y);
            }
            else if(curTime > translateStartTime)
            {
                // Fraction of the duration elapsed, from 0 to 1, which the interpolator may
                // reshape. Example: 150 ms into a 300 ms linear move from X 0 to X 100 gives ratio
                // 0.5 and X 50.
                float ratio = (float)(curTime - translateStartTime) / (float)translateDuration;

                if(translateInteropolator != null)
                {
                    ratio = translateInteropolator.getInterpolation(ratio);
                }

                float curX = translateStartX + ((translateEndX - translateStartX) * ratio);
                float curY = translateStartY + ((translateEndY - translateStartY) * ratio);

                X = curX;
                Y = curY;

                CenterX = X + (0.5f * viewWidth);
                CenterY = Y + (0.5f * viewHeight);

                matrix.reset();
                matrix.setScale(scalar,scalar);
                matrix.postTranslate(X,Y);
            }
        }

        if(isAppearing)
        {
            if(currentTimeInMilliseconds > AppearTime + AppearDuration)
            {
                curAlpha = 255;
                isAppearing = false;
            }
            else if(currentTimeInMilliseconds > AppearTime)
            {
                // Example: 250 ms into the 500 ms fade gives 255 * 0.5 = 127.5, truncated to 127.
                curAlpha = (int)(255.0f * (float)(currentTimeInMilliseconds - AppearTime) / (float)AppearDuration);
            }
        }
        else if(isDisappearing)
        {
            if(currentTimeInMilliseconds > AppearTime + AppearDuration)
            {
                curAlpha = 0;
                isDisappearing = false;
            }
            else if(currentTimeInMilliseconds > AppearTime)
            {
                curAlpha = (int)(255.0f * (1.0f - (float)(currentTimeInMilliseconds - AppearTime) / (float)AppearDuration));
            }
        }

        // Alpha is set back to 255 afterwards so the shared paint does not carry this fade into
        // later drawing.
        paint.setAlpha(curAlpha);
        canvas.drawBitmap(image,matrix,paint);
        paint.setAlpha(255);

        // Non-short-circuit OR; true while any of the three animations still needs frames.
        return isAppearing | isDisappearing | isTranslating;
    }
}
