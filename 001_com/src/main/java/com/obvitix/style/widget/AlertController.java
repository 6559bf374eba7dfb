/*
 * Builds the content of an alert dialog window from a layout resource. Callers first store the
 * title, message, icon, buttons, list and custom view, usually through AlertParams.apply. They
 * then call installContent, which sets the content view and runs setupView to fill or hide each
 * panel. A button click copies that button's stored Message and posts it to AlertHandler, which
 * calls the DialogInterface.OnClickListener and then dismisses the dialog. Setters called after
 * installation update the title, message and icon views directly only when setup found those
 * views.
 */
package com.obvitix.style.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvitix.style.AppResources;

import java.lang.ref.WeakReference;

/**
 * Holds the dialog state between configuration and installContent; fields set before installation
 * decide which panels setupView shows, and the view fields stay null until then.
 */
class AlertController {

    private final Context context;
    private final DialogInterface dialogInterface;
    private final Window window;

    private CharSequence title;
    private CharSequence message;
    private Button positiveButton;
    private CharSequence positiveButtonText;
    private Message positiveButtonMessage;
    private Button negativeButton;
    private CharSequence negativeButtonText;
    private Message negativeButtonMessage;
    private Button neutralButton;
    private CharSequence neutralButtonText;
    private Message neutralButtonMessage;
    private ScrollView scrollView;
    /**
     * iconId and icon exclude each other: each icon setter clears the other, and setupTitle checks
     * iconId first.
     */
    private int iconId = 0;
    private Drawable icon;
    private TextView titleView;
    private TextView messageView;

    /**
     * Only one of customView and customLayoutId is kept, because each setter clears the other;
     * setupView prefers customView.
     */
    private View customView;
    private View customTitleView;
    private int customLayoutId;
    private int viewSpacingBottom;//自定义view 的边距
    private int viewSpacingTop;
    private int viewSpacingLeft;
    private int viewSpacingRight;
    private boolean viewSpacingSpecified = false;

    private ListView listView;
    private boolean inverseBackgroundForced;
    private ListAdapter listAdapter;
    /**
     * -1 means no item is checked; setupListView only marks positions above -1.
     */
    private int checkedItem = -1;
    private int layoutMode = 0;
    /**
     * Built in the constructor; setButton creates button messages on it, and the click listener
     * posts the dismiss message through it.
     */
    private Handler handler;

    private int defaultLayout;
    private int alternateLayout;
    private int listLayout;
    private int listHeaderLayout;
    private int listFooterLayout;
    private int listItemLayout;

    private ImageView iconView;

    /**
     * di is kept strongly here for the dismiss post and list item clicks, while AlertHandler keeps
     * it only weakly for button listener callbacks.
     */
    public AlertController(Context context, DialogInterface di, Window window) {
        this.context = context;
        this.dialogInterface = di;
        this.window = window;

        this.handler = new AlertHandler(di);

        defaultLayout = AppResources.Layout.alert_dialog_holo;
        alternateLayout = 0;
        listLayout = AppResources.Layout.select_dialog;
        listHeaderLayout = 0;
        listFooterLayout = 0;
        listItemLayout = AppResources.Layout.select_dialog_item;
    }

    private static boolean useCompactLayout(Context context) {
        return false;
    }

    /**
     * Depth-first search that returns true as soon as the view or any descendant reports
     * onCheckIsTextEditor, scanning children from last to first; a view that is not a ViewGroup
     * only checks itself.
     */
    static boolean containsEditableText(View view) {

        if (view.onCheckIsTextEditor()) {
            return true;
        }

        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            final int size = vg.getChildCount();
            for (int i = size - 1;  i >= 0; i--) {
                if (containsEditableText(vg.getChildAt(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * FEATURE_NO_TITLE must be requested before setContentView, and setupView can only find the
     * panels after the content view is set; text, buttons, list and custom view must all be set
     * before this call.
     */
    public void installContent() {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        final int contentView = selectLayoutResource();
        window.setContentView(contentView);
        setupView();
        setupDecorView();
    }

    /**
     * With alternateLayout at 0, as the constructor sets it, defaultLayout is returned whatever
     * layoutMode holds; alternateLayout is used only when it is nonzero and layoutMode is 1.
     */
    private int selectLayoutResource() {
        if (alternateLayout == 0) {
            return defaultLayout;
        } else if (layoutMode == 1) {
            return alternateLayout;
        } else {
            return defaultLayout;
        }
    }

    /**
     * Before installation only the field is stored for setupTitle; afterwards the view is updated
     * only if a text title existed at setup, since titleView is looked up only in that case.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * A custom title takes precedence over the text title and icon in setupTitle, and must be set
     * before installContent to take effect.
     */
    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Resets the padding flag so that padding from an earlier setCustomViewWithPadding is not
     * applied to the new layout.
     */
    public void setCustomLayout(int layoutResId) {
        customView = null;
        customLayoutId = layoutResId;
        viewSpacingSpecified = false;
    }

    public void setCustomView(View view) {
        customView = view;
        customLayoutId = 0;
        viewSpacingSpecified = false;
    }

    public void setCustomViewWithPadding(View view, int viewSpacingLeft, int viewSpacingTop,
            int viewSpacingRight, int viewSpacingBottom) {
        customView = view;
        customLayoutId = 0;

        viewSpacingSpecified = true;
        this.viewSpacingLeft = viewSpacingLeft;
        this.viewSpacingTop = viewSpacingTop;
        this.viewSpacingRight = viewSpacingRight;
        this.viewSpacingBottom = viewSpacingBottom;
    }

    /**
     * With a listener but no msg, a message is built on handler with what set to whichButton and
     * obj set to the listener; for example, BUTTON_NEGATIVE gives what -2, which AlertHandler
     * turns back into onClick(dialog, -2). Empty or null text leaves the button hidden in
     * setupButtons, and any other whichButton throws.
     */
    public void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener, Message msg) {

        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * After installation, resId 0 hides the icon view, while a nonzero id only sets the image and
     * does not make an already hidden view visible.
     */
    public void setIconId(int resId) {
        icon = null;
        iconId = resId;
        if (iconView != null) {
            if (resId != 0) {
                iconView.setImageResource(this.iconId);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule for a drawable: after installation null hides the icon view, while a drawable is
     * set without changing visibility.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        iconId = 0;
        if (iconView != null) {
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the resource id the theme attribute points to; when the attribute does not resolve,
     * out keeps its default resourceId of 0, which setIconId treats as no icon.
     */
    public int resolveThemeResource(int attrId) {
        final TypedValue out = new TypedValue();
        context.getTheme().resolveAttribute(attrId, out, true);
        return out.resourceId;
    }


    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        inverseBackgroundForced = forceInverseBackground;
    }

    /**
     * Forwards the event to the message scroll view so that keys can scroll a long message; before
     * installContent scrollView is null and false is returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (scrollView != null && scrollView.executeKeyEvent(event));
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (scrollView != null && scrollView.executeKeyEvent(event));
    }

    /**
     * Lets the decor view fit system windows only when the installed layout contains the
     * parentPanel id.
     */
    private void setupDecorView() {
        final View decor = window.getDecorView();
        if (window.findViewById(AppResources.Id.parentPanel) != null &&
                decor != null) {
            decor.setFitsSystemWindows(true);
        }
    }

    /**
     * Panels are set up in a fixed order: message first so the list can take the scroll view's
     * place, then buttons, title, custom view and dividers, and the list adapter last. parentPanel
     * here is the contentPanel group, which setupMessage hides when there is neither a message nor
     * a list.
     */
    private void setupView() {
        final ViewGroup parentPanel = (ViewGroup) window.findViewById(AppResources.Id.contentPanel);
        setupMessage(parentPanel);

        final boolean hasButtons = setupButtons();

        final ViewGroup topPanel = (ViewGroup) window.findViewById(AppResources.Id.topPanel);
        final TypedArray a = context.obtainStyledAttributes(
                null, AppResources.Styleable.AlertDialog, AppResources.Attr.alertDialogStyle, 0);

        final boolean hasTitle = setupTitle(topPanel);


        final View buttonPanel = window.findViewById(AppResources.Id.buttonPanel);
        // With no visible button, the button bar is hidden and the spacer, when the layout has
        // one, is shown instead.
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
            final View spacer = window.findViewById(AppResources.Id.textSpacerNoButtons);
            if (spacer != null) {
                spacer.setVisibility(View.VISIBLE);
            }
        }

        final FrameLayout customPanel = (FrameLayout) window.findViewById(AppResources.Id.customPanel);

        // A layout id is inflated against customPanel, so its root receives that parent's layout
        // params, but it is not attached there.
        View custom = null;
        if (customView != null) {
            custom = customView;
        } else if (customLayoutId != 0) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            custom = inflater.inflate(customLayoutId, customPanel, false);
        }

        boolean hasCustomPanel = custom != null;
        // The FLAG_ALT_FOCUSABLE_IM flag is set when there is no custom view or it holds no text
        // editor, so the focusable dialog window does not interact with the soft keyboard; a
        // custom view with an editable field leaves the flag clear so the keyboard can serve it.
        if (!hasCustomPanel || !containsEditableText(custom)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        if (hasCustomPanel) {
            final FrameLayout custom2 = (FrameLayout) window.findViewById(AppResources.Id.custom);
            // The custom view fills the inner custom frame, and padding from
            // setCustomViewWithPadding goes on that frame, not on the view.
            custom2.addView(custom, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (viewSpacingSpecified) {
                custom2.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                        viewSpacingBottom);
            }

            // With a list also present, the custom panel's weight drops to 0 so it takes only its
            // own height in the LinearLayout and leaves the weighted space to other panels.
            if (listView != null) {
                final LinearLayout.LayoutParams customParams = (LinearLayout.LayoutParams) customPanel.getLayoutParams();
                customParams.weight = 0;
            }
        } else {
            customPanel.setVisibility(View.GONE);
        }

        /* With a title, show the divider below it, or the top divider
         * when there is no message, custom view or list.
         */
        if (hasTitle) {
            View divider = null;
            if (message != null || custom != null || listView != null) {
                divider = window.findViewById(AppResources.Id.titleDivider);
            } else {
                divider = window.findViewById(AppResources.Id.titleDividerTop);
            }

            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        }

        setupListView();
        a.recycle();
    }

    /**
     * Returns true when a custom title or a nonempty text title is shown and false when the whole
     * top panel is hidden; setupView uses this to choose a divider.
     */
    private boolean setupTitle(ViewGroup topPanel) {
        boolean hasTitle = true;

        if (customTitleView != null) {
            // Add the custom title view directly to the topPanel layout
            final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            topPanel.addView(customTitleView, 0, lp);

            // Hide the title template
            final View titleTemplate = window.findViewById(AppResources.Id.title_template);
            titleTemplate.setVisibility(View.GONE);
        } else {
            // An empty string counts as no title, so "" hides the top panel just as null does.
            final boolean hasTextTitle = !TextUtils.isEmpty(title);
            // On the text path iconView is looked up even for an empty title, so later setIcon and
            // setIconId calls can still reach it.
            iconView = (ImageView) window.findViewById(AppResources.Id.icon);

            if (hasTextTitle) {
                // Display the title if a title is supplied, else hide it.
                titleView = (TextView) window.findViewById(AppResources.Id.alertTitle);
                titleView.setText(title);

                // Use the supplied icon, if any; otherwise hide the icon view.
                if (iconId != 0) {
                    iconView.setImageResource(iconId);
                } else if (icon != null) {
                    iconView.setImageDrawable(icon);
                } else {
                    // Apply the padding from the icon to ensure the title is
                    // aligned correctly.
                    titleView.setPadding(iconView.getPaddingLeft(),
                            iconView.getPaddingTop(),
                            iconView.getPaddingRight(),
                            iconView.getPaddingBottom());
                    iconView.setVisibility(View.GONE);
                }
            } else {
                // Hide the title template
                //隐藏标题模板
                final View titleTemplate = window.findViewById(AppResources.Id.title_template);
                titleTemplate.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                topPanel.setVisibility(View.GONE);
                hasTitle = false;
            }
        }
        return hasTitle;
    }

    private void setupMessage(ViewGroup parentPanel) {
        // The layout must contain the scroll view, since it is used without a null check.
        scrollView = (ScrollView) window.findViewById(AppResources.Id.scrollView);
        scrollView.setFocusable(false);

        // Special case for users that only want to display a String
        messageView = (TextView) window.findViewById(AppResources.Id.message);
        // Without a message view, only the scroll view is configured, and the list and content
        // panel are left untouched.
        if (messageView == null) {
            return;
        }

        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);

            // This depends on listView being assigned before installContent, which createListView
            // does. The scroll view is replaced at the same child index by the list, which fills
            // the parent, so the list appears where the message would have been.
            if (listView != null) {
                final ViewGroup scrollParent = (ViewGroup) scrollView.getParent();
                final int childIndex = scrollParent.indexOfChild(scrollView);
                scrollParent.removeViewAt(childIndex);
                scrollParent.addView(listView, childIndex,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                parentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a bit mask of the visible buttons: 1 for positive, 2 for negative and 4 for neutral.
     * For example, texts for positive and neutral give 1 | 4 = 5. The click listener goes on all
     * three buttons, so the layout must contain each of them. The result is true when at least one
     * button is visible.
     */
    private boolean setupButtons() {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        positiveButton = (Button) window.findViewById(AppResources.Id.button1);
        positiveButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        negativeButton = (Button) window.findViewById(AppResources.Id.button2);
        negativeButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        neutralButton = (Button) window.findViewById(AppResources.Id.button3);
        neutralButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(neutralButtonText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }

        // Only a mask equal to a single bit, meaning exactly one visible button, leads to
        // centering.
        if (useCompactLayout(context)) {
            if (whichButtons == BIT_BUTTON_POSITIVE) {
                centerButton(positiveButton);
            } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
                centerButton(negativeButton);
            } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
                centerButton(neutralButton);
            }
        }
        return whichButtons != 0;
    }

    /**
     * The button's parent must be a LinearLayout for this cast; a weight of 0.5 gives the button
     * half of the weighted share.
     */
    private void centerButton(Button button) {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }

    /**
     * Runs last in setupView, after setupMessage has placed the list, and does nothing unless both
     * the list and the adapter exist. For example, a checkedItem of 2 marks row 2 as checked and
     * scrolls it into view as the selection.
     */
    protected void setupListView() {
        final ListView lv = listView;
        if (lv == null || listAdapter == null) {
            return;
        }

        lv.setAdapter(listAdapter);
        final int checkedItem = this.checkedItem;
        if (checkedItem > -1) {
            lv.setItemChecked(checkedItem, true);
            lv.setSelection(checkedItem);
        }
    }

    /**
     * The stored message is copied with Message.obtain because a message sent to a queue is
     * recycled after dispatch, so the stored one stays usable for later clicks. A dismiss message
     * follows on every click, even without a listener, and for messages built by setButton the
     * listener runs before the dismissal because both wait in the same handler's queue.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Message m = null;
            if (v == positiveButton && positiveButtonMessage != null) {
                m = Message.obtain(positiveButtonMessage);
            } else if (v == negativeButton && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
            } else if (v == neutralButton && neutralButtonMessage != null) {
                m = Message.obtain(neutralButtonMessage);
            }

            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            handler.obtainMessage(AlertHandler.SEND_TO_DISSMISS, dialogInterface)
                    .sendToTarget();
        }
    };

    /**
     * The button what values are the DialogInterface.BUTTON_ constants, which are negative, and
     * dismissal uses 1, so they never collide. The dialog is held weakly, so a listener may
     * receive null once it has been collected; dismissal uses the strong reference carried in obj.
     */
    private static final class AlertHandler extends Handler {

        static final int SEND_TO_DISSMISS = 1;//要销毁

        private WeakReference<DialogInterface> dialogRef;

        public AlertHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;

                case SEND_TO_DISSMISS:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    /**
     * listLayout must inflate to this class, because createListView casts its root to it;
     * recycleOnMeasure is copied from AlertParams.
     */
    public static class RecycleListView extends ListView {

        boolean recycleOnMeasure = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    /**
     * Gathers dialog settings; apply copies those it reads into an AlertController, which has to
     * happen before installContent.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;

        public Drawable icon;
        public int iconId = 0;
        public int iconAttrId = 0;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener itemClickListener;
        public View customView;
        public boolean viewSpacingSpecified = false;
        public boolean forceInverseBackground;

        public OnPrepareListViewListener onPrepareListViewListener;
        public int checkedItem = -1;
        public boolean stayOpenOnItemClick;
        public boolean recycleOnMeasure = true;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;
        public View customViewWithPadding;
        /**
         * Resource layout id of a custom view for the content.
         */
        public int layoutId;
        public int viewSpacingTop;
        public int viewSpacingLeft;
        public int viewSpacingRight;
        public int viewSpacingBottom;


        public interface OnPrepareListViewListener {
            void onPrepareListView(ListView listView);
        }

        public AlertParams(Context context) {
            this.context = context;
            cancelable = true;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Apply the values in this object to the supplied AlertController.
         */
        public void apply(final AlertController controller) {
            // Here customView becomes the custom title and, when set, the title and icon fields
            // are skipped; the content custom view comes from customViewWithPadding or layoutId.
            if (customView != null) {
                controller.setCustomTitle(customView);
            } else {
                if (title != null) {
                    controller.setTitle(title);
                }

                // Icons are applied in the order drawable, resource id, theme attribute, and each
                // clears the previous one, so setting both icon and iconAttrId ends with the
                // attribute's resource.
                if (icon != null) {
                    controller.setIcon(icon);
                }

                if (iconId != 0) {
                    controller.setIconId(iconId);
                }

                if (iconAttrId != 0) {
                    controller.setIconId(controller.resolveThemeResource(iconAttrId));
                }
            }

            if (message != null) {
                controller.setMessage(message);
            }

            // Buttons are configured only when their text is non-null, and setButton turns each
            // listener into a handler message.
            if (positiveButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText,
                        positiveButtonListener, null);
            }

            if (negativeButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText,
                        negativeButtonListener, null);
            }

            if (neutralButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText,
                        neutralButtonListener, null);
            }
            
            if (forceInverseBackground) {
                controller.setInverseBackgroundForced(true);
            }

            // For a list, the client can either supply an array of items or an
            // adapter

            if ((items != null) || (adapter != null)) {
                createListView(controller);
            }

            // customViewWithPadding beats layoutId, and the viewSpacing values count only when
            // viewSpacingSpecified is true.
            if (customViewWithPadding != null) {
                if (viewSpacingSpecified) {
                    controller.setCustomViewWithPadding(customViewWithPadding, viewSpacingLeft,
                            viewSpacingTop, viewSpacingRight, viewSpacingBottom);
                } else {
                    controller.setCustomView(customViewWithPadding);
                }
            } else if (layoutId != 0) {
                controller.setCustomLayout(layoutId);
            }
        }

        private void createListView(final AlertController dialog) {
            // The list is inflated without a parent and attached later by setupMessage.
            // onPrepareListView sees it before any adapter, because the adapter is only stored
            // here and attached in setupListView.
            final RecycleListView listView =
                    (RecycleListView) inflater.inflate(dialog.listLayout, null);

            ListAdapter adapter;

            final int itemLayout = dialog.listItemLayout;
            if (this.adapter != null) {
                adapter = this.adapter;

            } else {
                // Rows use listItemLayout with their text in text1, taken from the items array.
                adapter = new CharSequenceArrayAdapter(context, itemLayout,
                        AppResources.Id.text1, items);
            }

            if (onPrepareListViewListener != null) {
                onPrepareListViewListener.onPrepareListView(listView);
            }

            // Attach a given adapter to the ListView.
            dialog.listAdapter = adapter;
            dialog.checkedItem = checkedItem;

            // A row tap reports its position to itemClickListener along with the dialog, then
            // dismisses unless stayOpenOnItemClick is set; without an itemClickListener, taps do
            // not dismiss.
            if (itemClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        itemClickListener.onClick(dialog.dialogInterface, position);
                        if (!stayOpenOnItemClick) {
                            dialog.dialogInterface.dismiss();
                        }
                    }
                });
            }

            if (onItemSelectedListener != null) {
                listView.setOnItemSelectedListener(onItemSelectedListener);
            }

            listView.recycleOnMeasure = recycleOnMeasure;
            dialog.listView = listView;
        }
    }

    /**
     * Ids equal positions and hasStableIds is true, so each row's id matches its index in the
     * fixed items array.
     */
    private static class CharSequenceArrayAdapter extends ArrayAdapter<CharSequence> {
        public CharSequenceArrayAdapter(Context context, int resourceId, int textViewResourceId,
                CharSequence[] objects) {
            super(context, resourceId, textViewResourceId, objects);
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
