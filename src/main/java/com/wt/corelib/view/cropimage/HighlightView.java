package com.wt.corelib.view.cropimage;

/**
 * The crop screen's highlight; its frame is drawn by ClipImageView.
 */
public class HighlightView {
}
