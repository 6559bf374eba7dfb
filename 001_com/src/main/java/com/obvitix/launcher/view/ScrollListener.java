package com.obvitix.launcher.view;

/** Set on a MyHorizontalScrollView to hear of its scrolling. */
public interface ScrollListener {
}
