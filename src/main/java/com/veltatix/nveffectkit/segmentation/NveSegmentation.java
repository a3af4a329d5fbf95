package com.veltatix.nveffectkit.segmentation;

import com.meicam.sdk.NvsColor;

/**
 * Portrait segmentation settings read by SegmentationController. Nothing in the kit applies them
 * yet, so there are only getters.
 */
public class NveSegmentation {
    private String filePath;

    private StrengthMode strengthMode;

    private SegmentType segmentType;

    /**
     * With no constructor or setters here, every getter returns null unless the field is filled
     * from outside this class.
     */
    private NvsColor color;

    public NvsColor getColor() {
        return color;
    }

    public String getFilePath() {
        return filePath;
    }

    public SegmentType getSegmentType() {
        return segmentType;
    }

    public StrengthMode getStrengthMode() {
        return strengthMode;
    }

    /**
     * How the background fill is stretched, as the effect's int value.
     */
    public static class StrengthMode {
        /**
         * This stays 0 when never set.
         */
        private int mode;

        public int getMode() {
            return mode;
        }
    }

    /**
     * What is segmented, as the effect's menu value.
     */
    public static class SegmentType {
        private String type;

        public String getType() {
            return type;
        }
    }
}
