/*
 * Draws a possibly multi-line white caption with a black drop shadow on a CardsCanvas, with
 * fade-in, fade-out, sliding and an animated text swap. The setter methods store start times and
 * targets and invalidate the parent canvas. Draw, given the current time, advances each animation,
 * commits the new position and text when they finish, draws the text and returns true while
 * anything is still animating. Once a fade-out ends, the caption is marked hidden and is drawn at
 * alpha 0 while isHidden stays set.
 */
package com.brinotro.spadescardclassic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Interpolator;

public class CardsCanvasText
{
    public String Text;
    public float X;
    public float Y;
    public float shadowOffset = 3.0F;
    public float TextSize;
    public Paint.Align alignment = Paint.Align.CENTER;
    /**
     * Starts true, so a new caption fades in from AppearTime over AppearDuration without a
     * separate call.
     */
    public boolean isAppearing = true;
    public boolean isDisappearing;
    public boolean isChangingText;
    /**
     * Set when a fade-out completes; while it is set, Draw skips all fade logic and alpha stays 0.
     */
    public boolean isHidden;
    public long AppearTime;
    public long AppearDuration;
    public long DisappearDuration;
    public long DisappearStartTime;
    /**
     * Length of a text swap in milliseconds. The old text slides down during the first half and
     * the new text rises back into place during the second.
     */
    public long changeTextDuration = 500L;
    public long changeTextStartTime;
    public RectF changeTextClipRegion;
    public String changeTextDesiredText;
    public float changeTextDesiredTextSize;
    public CardsCanvas ParentCardsCanvas;

    private boolean isTranslating;
    private float translateStartX;
    private float translateStartY;
    private float translateEndX;
    private float translateEndY;
    private long translateStartTime;
    private long translateDuration;
    private Interpolator translateInteropolator;

    public CardsCanvasText(String text, float x, float y, float textSize, long appearTime, long appearDuration)
    {
        this.isTranslating = false;
        this.Text = text;
        this.X = x;
        this.Y = y;
        this.TextSize = textSize;
        this.AppearTime = appearTime;
        this.AppearDuration = appearDuration;
    }

    private void SignalInvalidState()
    {
        if (this.ParentCardsCanvas != null)
        {
            this.ParentCardsCanvas.invalidate();
        }
    }

    public void ChangeText(String desiredText, float desiredTextSize, float clipAbove, float lineHeight, long startTime)
    {
        // Asking for the text already in Text does nothing, so no swap starts.
        if (this.Text.equals(desiredText))
            return;

        this.changeTextDesiredText = desiredText;
        this.changeTextDesiredTextSize = desiredTextSize;
        this.changeTextStartTime = startTime;
        // Clip box spans 50 line heights on either side of X, from clipAbove above Y down to two
        // line heights below Y. Example: X 100, Y 200, clipAbove 30 and lineHeight 20 give left
        // -900, top 170, right 1100 and bottom 240; its height, 70, sets how far the text slides.
        this.changeTextClipRegion = new RectF(this.X - 50.0F * lineHeight, this.Y - clipAbove, this.X + 50.0F * lineHeight, lineHeight * 2.0F + this.Y);
        this.isChangingText = true;
        SignalInvalidState();
    }

    public void AnimateTranslation(long startTime, long duration, float endX, float endY)
    {
        this.translateStartX = this.X;
        this.translateStartY = this.Y;
        this.translateEndX = endX;
        this.translateEndY = endY;
        this.translateStartTime = startTime;
        this.translateDuration = duration;
        this.isTranslating = true;
        SignalInvalidState();
    }

    /**
     * Fade-out timing is kept separate from the appear timing, and once it is active it takes
     * precedence over the fade-in in Draw.
     */
    public void AnimateDisappear(long startTime, long duration)
    {
        this.DisappearStartTime = startTime;
        this.DisappearDuration = duration;
        this.isDisappearing = true;
        SignalInvalidState();
    }

    public boolean Draw(Canvas canvas, Paint paint, long currentTimeInMilliseconds)
    {
        int alpha=0;

        if (this.isTranslating)
        {
            long curTime = System.currentTimeMillis();

            if (curTime > this.translateStartTime + this.translateDuration)
            {
                this.isTranslating = false;
                this.X = this.translateEndX;
                this.Y = this.translateEndY;
            }
            else if (curTime > this.translateStartTime)
            {
                float ratio = (float)(curTime - this.translateStartTime) / (float)this.translateDuration;

                if (this.translateInteropolator != null)
                    ratio = this.translateInteropolator.getInterpolation(ratio);

                float curX = this.translateStartX + ratio * (this.translateEndX - this.translateStartX);
                float curY = this.translateStartY + ratio * (this.translateEndY - this.translateStartY);

                this.X = curX;
                this.Y = curY;
            }
        }

        if (!this.isHidden)
        {
            if (this.isDisappearing)
            {
                // Uses >=, so a zero duration hides the caption as soon as the start time is
                // reached, without dividing by zero.
                if (currentTimeInMilliseconds >= this.DisappearStartTime + this.DisappearDuration)
                {
                    this.isDisappearing = false;
                    this.isHidden = true;
                     alpha = 0;
                }
                else if (currentTimeInMilliseconds > this.DisappearStartTime)
                {
                    alpha = (int)(255.0F * (1.0F - (float)(currentTimeInMilliseconds - this.DisappearStartTime) / (float)this.DisappearDuration));
                }
                else
                    alpha = 255;
            }
            else if (currentTimeInMilliseconds > this.AppearTime + this.AppearDuration)
            {
                alpha = 255;
                this.isAppearing = false;
            }
            else if (currentTimeInMilliseconds > this.AppearTime)
            {
                // Example: 100 ms into a 400 ms fade-in gives 255 * 0.25 = 63.75, truncated to 63.
                alpha = (int)(255.0F * (float)(currentTimeInMilliseconds - this.AppearTime) / (float)this.AppearDuration);
            }
            else
                alpha = 0;
        }

        // save and restore wrap the clip so it does not reach later drawing on the shared canvas.
        canvas.save();
        float changeOffset = 0.0F;

        if (this.isChangingText)
        {
            // Progress of the swap, from 0 to 1. Outside that range no offset is applied, and once
            // progress passes 1 the new text and size are committed for good.
            changeOffset = (float)(currentTimeInMilliseconds - this.changeTextStartTime) / (float)this.changeTextDuration;

            if ((changeOffset < 0.0F ) || (changeOffset > 1.0F))
            {
                if (changeOffset > 1.0F)
                {
                    this.isChangingText = false;
                    this.Text = this.changeTextDesiredText;
                    this.TextSize = this.changeTextDesiredTextSize;
                }

                changeOffset = 0.0F;
            }
            else if (changeOffset < 0.5F)
            {
                // First half: the old text moves down from 0 to the clip height. Example: a clip
                // height of 70 at progress 0.25 gives an offset of 35.
                changeOffset *= this.changeTextClipRegion.height() * 2.0F;
            }
            else
            {
                // Second half: the new text is swapped in already shifted by up to the clip height
                // and rises back to 0. At progress 0.75 with a height of 70 the offset is again
                // 35, and the clip hides whatever lies below the box.
                changeOffset = (1.0F - changeOffset) * this.changeTextClipRegion.height() * 2.0F;
                this.Text = this.changeTextDesiredText;
                this.TextSize = this.changeTextDesiredTextSize;
            }

            canvas.clipRect(this.changeTextClipRegion);
        }

        paint.setTextAlign(this.alignment);
        paint.setTextSize(this.TextSize);
        // setColor also sets the alpha, so setAlpha must follow it.
        paint.setColor(Color.BLACK);
        paint.setAlpha(alpha);
        float shadowLineOffset = 0.0F;

        // Each following line moves down by the paint's ascent-to-descent height for the TextSize
        // just set. The shadow pass repeats the same layout, shifted by shadowOffset on both axes.
        String[] shadowLines = this.Text.split("\n");
        int shadowLineCount = shadowLines.length;

        for (int lineIndex = 0; lineIndex < shadowLineCount; lineIndex++)
        {
            String line = shadowLines[lineIndex];
            canvas.drawText(line, this.X + this.shadowOffset, this.Y + changeOffset + shadowLineOffset + this.shadowOffset, paint);
            shadowLineOffset = shadowLineOffset + (-paint.ascent() + paint.descent());
        }
        // The white text is drawn after the shadow so it sits on top.
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        float lineOffset = 0.0F;

        String[] lines = this.Text.split("\n");
        int lineCount = lines.length;

        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++)
        {
            String line = lines[lineIndex];
            canvas.drawText(line, this.X, this.Y + changeOffset + lineOffset, paint);
            lineOffset = lineOffset + (-paint.ascent() + paint.descent());
        }
        // Only alpha is restored; the paint keeps the white color, alignment and text size set
        // here.
        paint.setAlpha(255);
        canvas.restore();
        // Non-short-circuit OR of the four animation flags.
        return this.isAppearing | this.isDisappearing | this.isChangingText | this.isTranslating;
    }
}
