/*
 * Gives the style widgets their resource ids under the names they use, each constant copied from
 * the app's R, or from android.R for the dialog style attribute, and grouped by kind as R groups
 * them. Widgets that read ids from here depend only on this class for the app's resources, so
 * changing where an id lives means changing only its line here. Every name on the right must exist
 * in the app's resources for the code to build.
 */
package com.obvitix.style;

import com.valvavio.launcher.R;

/**
 * The style widgets' resource ids, by the names they use, mapped onto R.
 */
public final class AppResources {

    /**
     * The layouts the style widgets inflate: the tab and title bars and the dialogs with their
     * item rows and progress.
     */
    public static final class Layout {
        public static final int custom_tab = R.layout.custom_tab;
        public static final int custom_title = R.layout.custom_title;
        public static final int alert_dialog_holo = R.layout.alert_dialog_holo;
        public static final int select_dialog = R.layout.select_dialog;
        public static final int select_dialog_item = R.layout.select_dialog_item;
        public static final int progress_dialog = R.layout.progress_dialog;
    }

    /**
     * Ids of views looked up inside those layouts, such as the dialog's panels, buttons and title
     * parts and the tab strip.
     */
    public static final class Id {
        public static final int slidingTabStrip = R.id.slidingTabStrip;
        public static final int title = R.id.title;
        public static final int right = R.id.right;
        public static final int up = R.id.up;
        public static final int parentPanel = R.id.parentPanel;
        public static final int contentPanel = R.id.contentPanel;
        public static final int topPanel = R.id.topPanel;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public static final int customPanel = R.id.customPanel;
        public static final int custom = R.id.custom;
        public static final int titleDivider = R.id.titleDivider;
        public static final int titleDividerTop = R.id.titleDividerTop;
        public static final int title_template = R.id.title_template;
        public static final int icon = R.id.icon;
        public static final int alertTitle = R.id.alertTitle;
        public static final int scrollView = R.id.scrollView;
        public static final int message = R.id.message;
        public static final int button1 = R.id.button1;
        public static final int button2 = R.id.button2;
        public static final int button3 = R.id.button3;
        public static final int text1 = R.id.text1;
        public static final int progress = R.id.progress;
        public static final int lewaSwitchWidget = R.id.lewaSwitchWidget;
    }

    /**
     * Two images of the sliding button, used under these names.
     */
    public static final class Drawables {
        public static final int lewa_sliding_btn_mask = R.drawable.lewa_sliding_btn_mask;
        public static final int lewa_sliding_btn_slider = R.drawable.lewa_sliding_btn_slider;
    }

    /**
     * With an empty array, a styled-attribute lookup by it reads no values.
     */
    public static final class Styleable {
        /** No attributes of its own: the dialog takes its look from the window's theme. */
        public static final int[] AlertDialog = {};
    }

    /**
     * Points at the platform's attribute, so the theme's own alertDialogStyle is the one that
     * resolves.
     */
    public static final class Attr {
        public static final int alertDialogStyle = android.R.attr.alertDialogStyle;
    }
}
