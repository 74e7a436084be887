package com.dorvarex.ihavespeaker.rangebar;

import android.view.View;

public enum MeasureSpecMode {

    /**
     * Measure specification mode: The parent has determined a maximum size for
     * the child.
     */
    AT_MOST(View.MeasureSpec.AT_MOST),

    /**
     * Measure specification mode: The parent has determined an exact size of the
     * child.
     */
    EXACTLY(View.MeasureSpec.EXACTLY),

    /**
     * Measure specification mode: The parent has not imposed any constraint on
     * the child.
     */
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    /**
     * Maps the mode bits of a packed measure spec to the matching constant; the size bits are
     * ignored.
     */
    public static MeasureSpecMode getMode(int measureSpec) {
        final int modeValue = View.MeasureSpec.getMode(measureSpec);
        for (MeasureSpecMode mode : values()) {
            if (mode.getModeValue() == modeValue) {
                return mode;
            }
        }

        // Reached only if the mode bits match none of the three platform modes, so callers must
        // handle null.
        return null;
    }
}
