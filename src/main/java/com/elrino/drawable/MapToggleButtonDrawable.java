package com.elrino.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stacks floor drawables, drawing the active floor with the active drawable
 * and the other floors with the passive drawable
 */
public class MapToggleButtonDrawable extends Drawable {

    // ~ Variables =================================================================================

    private int floorCount;
    // Active floor index it's bottom-up index, it's starts from the zero
    private int activeFloorIndex = 0;
    // Bounds from the top floor to the bottom floor
    private Rect[] boundsArray;
    private Drawable activeDrawable;
    private Drawable passiveDrawable;
    private int intrinsicWidth = 0;
    private int intrinsicHeight = 0;

    // ~ Constructors ==============================================================================

    public MapToggleButtonDrawable(Context context) {
    }

    // ~ Methods ===================================================================================
    public void setFloorCount(int floorCount) {
        // Recomputes only when the count changes, so a later size change of the active drawable is
        // not picked up. activeDrawable must be set first, and a negative count throws.
        if (this.floorCount != floorCount) {
            this.floorCount = floorCount;

            boundsArray = new Rect[floorCount];
            // For the first (top) drawable
            boundsArray[0] = new Rect(0, 0, activeDrawable.getIntrinsicWidth(), activeDrawable.getIntrinsicHeight() );

            // All next bounds will build based on the previous bound.
            // Top of the current bound is the vertical center of the previous bound,
            // the size is the size of the active drawable
            for (int i = 1; i < floorCount; i++) {
                int left = 0;
                // Each floor starts at the vertical centre of the one above, so neighbours overlap
                // by half. With a 40x20 active drawable and 3 floors the tops are 0, 10 and 20 and
                // the total height is 40.
                int top = boundsArray[i - 1].centerY();
                int right = activeDrawable.getIntrinsicWidth();
                int bottom = top + activeDrawable.getIntrinsicHeight();
                boundsArray[i] = new Rect(left, top, right, bottom);
            }

            intrinsicWidth = activeDrawable.getIntrinsicWidth();
            // The lowest floor's bottom is the overall height.
            intrinsicHeight = boundsArray[floorCount - 1].bottom;
        }
    }

    /**
     * Counted bottom-up from 0. An index outside 0..floorCount-1 draws every floor as passive.
     */
    public void setActiveFloorIndex(int activeFloorIndex) {
        this.activeFloorIndex = activeFloorIndex;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw images from the bottom floor to the top one
        if (boundsArray != null) {
            // Lowest first, so each higher floor paints over the overlapping half below it. Bounds
            // are fixed from (0,0); this drawable's own bounds are not applied.
            for (int i = boundsArray.length - 1; i >= 0; i--) {
                Rect bounds = boundsArray[i];
                // Array index counts top-down and floor index bottom-up: with 3 floors, i = 2 is
                // floor 0.
                int activeIndex = boundsArray.length - 1 - i;  // equals index of the current floor
                if (activeFloorIndex == activeIndex) {
                    activeDrawable.setBounds(bounds);
                    activeDrawable.draw(canvas);
                } else {
                    passiveDrawable.setBounds(bounds);
                    passiveDrawable.draw(canvas);
                }
            }
        }
    }
}
