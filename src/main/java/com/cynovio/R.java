package com.cynovio;

public final class R {
    public static final class attr {
        public static final int layout_widthPercent    = 0x7f0100de;
        public static final int layout_heightPercent   = 0x7f0100df;
        public static final int layout_marginPercent   = 0x7f0100e0;
        public static final int layout_marginLeftPercent = 0x7f0100e1;
        public static final int layout_marginTopPercent = 0x7f0100e2;
        public static final int layout_marginRightPercent = 0x7f0100e3;
        public static final int layout_marginBottomPercent = 0x7f0100e4;
        public static final int layout_marginStartPercent = 0x7f0100e5;
        public static final int layout_marginEndPercent = 0x7f0100e6;
        public static final int layout_textSizePercent = 0x7f0100e7;
        public static final int layout_maxWidthPercent = 0x7f0100e8;
        public static final int layout_maxHeightPercent = 0x7f0100e9;
        public static final int layout_minWidthPercent = 0x7f0100ea;
        public static final int layout_minHeightPercent = 0x7f0100eb;
        public static final int layout_paddingPercent  = 0x7f0100ec;
        public static final int layout_paddingTopPercent = 0x7f0100ed;
        public static final int layout_paddingBottomPercent = 0x7f0100ee;
        public static final int layout_paddingLeftPercent = 0x7f0100ef;
        public static final int layout_paddingRightPercent = 0x7f0100f0;
    }
    public static final class string {
        public static final int app_name               = 0x7f060025;
    }
    public static final class style {
        public static final int MyDiyDialogTheme       = 0x7f0800d7;
    }
    public static final class styleable {
        public static final int[] PercentLayout_Layout = {
            0x7f0100de, 0x7f0100df, 0x7f0100e0, 0x7f0100e1,
            0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5,
            0x7f0100e6, 0x7f0100e7, 0x7f0100e8, 0x7f0100e9,
            0x7f0100ea, 0x7f0100eb, 0x7f0100ec, 0x7f0100ed,
            0x7f0100ee, 0x7f0100ef, 0x7f0100f0
        };
        public static final int PercentLayout_Layout_layout_widthPercent = 0;
        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        public static final int PercentLayout_Layout_layout_marginPercent = 2;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
        public static final int PercentLayout_Layout_layout_textSizePercent = 9;
        public static final int PercentLayout_Layout_layout_maxWidthPercent = 10;
        public static final int PercentLayout_Layout_layout_maxHeightPercent = 11;
        public static final int PercentLayout_Layout_layout_minWidthPercent = 12;
        public static final int PercentLayout_Layout_layout_minHeightPercent = 13;
        public static final int PercentLayout_Layout_layout_paddingPercent = 14;
        public static final int PercentLayout_Layout_layout_paddingTopPercent = 15;
        public static final int PercentLayout_Layout_layout_paddingBottomPercent = 16;
        public static final int PercentLayout_Layout_layout_paddingLeftPercent = 17;
        public static final int PercentLayout_Layout_layout_paddingRightPercent = 18;
    }
}
