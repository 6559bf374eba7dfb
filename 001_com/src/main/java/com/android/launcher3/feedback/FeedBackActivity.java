/*
 * Runs the feedback screen. It either answers a create-shortcut request or shows a form with a
 * message, a contact and an optional picked image. Pressing send passes these to a FeedBackSender,
 * and results come back later through resultHandler. There, what 1 carries the image-compression
 * outcome and what 2 the send outcome, each as a Boolean. Those branches dismiss the loading
 * dialog and show DelayedToast messages. The picked image's Uri is kept as contentImageView's tag
 * between onActivityResult and the send click, and the contact is kept in the "feed_back"
 * preferences.
 */
package com.android.launcher3.feedback;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.launcher3.R;
import com.obvitix.style.widget.StyledProgressDialog;
import com.obvitix.style.widget.StyleHelper;
import com.valvavio.launcher.model.DeviceProfile;
import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.image.BitmapLoader;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class FeedBackActivity extends Activity implements View.OnClickListener {
    Button sendButton;
    ImageView importImageButton;
    EditText contactEdit;
    EditText messageEdit;
    ImageView contentImageView;

    FeedBackSender feedBackSender;
    DelayedToast toastHelper;
    /**
     * Set only by the contact field's TextWatcher; it decides whether a typed contact is written
     * back to preferences on send.
     */
    boolean emailChanged = false;
    private StyledProgressDialog loadingDialog;
    private StyleHelper styleHelper;
    /**
     * Created in a field initializer on the main thread, so FeedBackManager's posts are handled on
     * the main looper; msg.obj is always a Boolean from FeedBackManager.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean hasImageResult = (Boolean)(msg.obj);
                    if (hasImageResult) {
                        // A successful image leaves the loading dialog up; it is dismissed later
                        // by the what 2 branch.
                        feedBackSender.clearListener();
                    }else{
                        // Any exception from dismiss is swallowed so the error toast still
                        // appears.
                        try {
                            loadingDialog.dismiss();
                        }catch (Exception e){}
                        toastHelper.show(FeedBackActivity.this,
                                ExternalResources.getStringOr(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.feed_back_image_error), "feed_back_image_error"), 1500);
                    }
                    break;
                case 2:
                    boolean msgResult = (Boolean)msg.obj;
                    if (msgResult) {
                        // On success the picked image, its Uri tag and the message are cleared
                        // before finishing, while the contact field is left as typed.
                        contentImageView.setImageURI(null);
                        contentImageView.setTag(null);
                        messageEdit.setText(null);
                        try {
                            loadingDialog.dismiss();
                        }catch (Exception e){}
                        toastHelper.show(FeedBackActivity.this,
                                ExternalResources.getStringOr(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.feed_back_thanks), "feed_back_thanks"), 1500);


                        finish();
                    }else{
                        try {
                            loadingDialog.dismiss();
                        }catch (Exception e){}
                        toastHelper.show(FeedBackActivity.this,
                                ExternalResources.getStringOr(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.feed_back_net_error), "feed_back_net_error"), 1500);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A create-shortcut request only builds a result and finishes; no layout is inflated, so
        // every view and helper field stays null.
        if(Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())){
            createShortcut();
        }else{
            setTheme(R.style.LauncherSettings);
            setContentView(R.layout.activity_feed_back);
            final Window window = getWindow();
            // ADJUST_RESIZE lets the keyboard shrink the layout instead of covering the input
            // fields.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.styleHelper = new StyleHelper();
            this.styleHelper.attach(this, false,true);
            // On API 21 and above the content is laid out under a transparent status bar and the
            // navigation bar area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }

            if(DeviceProfile.hasStyle()){
                com.obvitix.style.manager.StyleManager.getInstance().applyStyle(DeviceProfile.getStyle());
            }

            this.toastHelper = new DelayedToast();
            this.sendButton = (Button) findViewById(R.id.btn_send);
            this.sendButton.setText(ExternalResources.getLocalizedString(this, R.string.feed_back_send, "feed_back_send"));
            this.importImageButton = (ImageView) findViewById(R.id.img_import);
            this.contactEdit = (EditText) findViewById(R.id.edit_contact);
            this.contactEdit.setHint(ExternalResources.getLocalizedString(this, R.string.feed_back_email_hint, "feed_back_email_hint"));
            this.messageEdit = (EditText) findViewById(R.id.edit_msg);
            this.messageEdit.setHint(ExternalResources.getLocalizedString(this, R.string.feed_back_msg_hint, "feed_back_msg_hint"));
            this.contentImageView = (ImageView) findViewById(R.id.img_import_content);

            this.sendButton.setOnClickListener(this);
            this.importImageButton.setOnClickListener(this);

            // The sender gets resultHandler, which is the only route by which asynchronous send
            // and image results return.
            this.feedBackSender = new FeedBackManager(this, this.resultHandler);


            // This reads the same "feed_back"/"feed_back_email" entry that the send branch writes.
            String recordedContact = getSharedPreferences("feed_back", Context.MODE_PRIVATE).getString("feed_back_email", "");
            if (!TextUtils.isEmpty(recordedContact)){
                this.contactEdit.setText(recordedContact);
            }

            // The watcher is added after the saved contact is restored, so that restore does not
            // set emailChanged; only later edits do.
            this.contactEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    FeedBackActivity.this.emailChanged = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Answers a launcher's shortcut request with an intent that reopens this activity, plus a
     * title, a bitmap icon and a resource icon, then finishes with RESULT_OK.
     */
    private void createShortcut() {
        Intent shortcutIntent = new Intent(this,getClass());
        Intent intent = new Intent();
        intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ExternalResources.getStringOr(this,getResources().getString(R.string.feed_back_title), "feed_back_title"));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getShortcutIcon());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_feed_back);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setResult(RESULT_OK, intent);
        finish();
    }

    private Bitmap getShortcutIcon() {
        // The cast requires ic_feed_back to resolve to a bitmap drawable; null is returned only
        // when no drawable comes back.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_feed_back);
        if (null != drawable){
            return drawable.getBitmap();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every release is null-checked because the shortcut path in onCreate never creates these
        // objects.
        if(this.styleHelper != null){
            this.styleHelper.detach();
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()){
            this.loadingDialog.dismiss();
        }

        if (this.feedBackSender != null){
            this.feedBackSender.release();
        }

        if (this.toastHelper != null){
            this.toastHelper.release();
        }
    }

    /**
     * Rejects only when the message is empty and no image Uri is set. An empty message with a
     * picked image passes, and the contact value plays no part.
     */
    private boolean validateInput(String text, String contact, Uri uri){
        if (TextUtils.isEmpty(text) && (uri == null)){
            toastHelper.show(this, ExternalResources.getStringOr(this, getString(R.string.feed_back_msg_null), "feed_back_msg_null"), 1500);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network reports
     * isAvailable; any missing piece gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo == null) {
                return false;
            }
            if (netinfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends an implicit broadcast with a custom action and no extras.
     */
    private void sendSyncBroadcast() {
        Intent intent = new Intent("ziwa.intent.action.SYNC_OPERATION_POINT");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_import:
                // The callback passed in starts the image picker in a() and shows a
                // permission-denied toast in b().
                com.example.captain_miao.grantap.a_2.a(this)
                        .a( ImageHelper.PERMISSION_WRITE_STORAGE, ImageHelper.PERMISSION_READ_STORAGE)
                        .a("request write or read sdcard permission")
                        .a(new com.example.captain_miao.grantap.a.a_2() {
                            @Override
                            public void a() {
                                Intent choosePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                choosePictureIntent.setType("image/*");
                                // Request code 150 is matched in onActivityResult, which stores
                                // the chosen image.
                                FeedBackActivity.this.startActivityForResult(choosePictureIntent, 150);
                            }

                            @Override
                            public void b() {
                                Toast.makeText(FeedBackActivity.this, ExternalResources.getLocalizedString(FeedBackActivity.this, R.string.permission_denied, "permission_denied"), Toast.LENGTH_SHORT).show();
                            }
                        }).a();
                break;
            case R.id.btn_send:
                String msgString  = messageEdit.getText().toString();
                // hidden codes: open the developer tools or trigger a sync broadcast
                if(msgString.equals("2015")) {
                    openDeveloperActivity();
                    return;
                } else if (msgString.equals("#*BD_DEMO*#")) {
                    sendSyncBroadcast();
                    finish();
                    return;
                }

                // Connectivity is checked before validation, so an offline tap on an empty form
                // shows the network error rather than the empty-message one.
                if (!isNetworkAvailable(this)){
                    toastHelper.show(this, ExternalResources.getStringOr(this, getString(R.string.feed_back_net_error), "feed_back_net_error"), 1500);
                    return;
                }
                String contactString = contactEdit.getText().toString();
                if (validateInput(msgString, contactString, (Uri)contentImageView.getTag())) {

                    // The dialog stays up until a resultHandler branch or the image-rejected
                    // branch below dismisses it.
                    loadingDialog = StyledProgressDialog.show(this, null, ExternalResources.getStringOr(this, getString(R.string.launcher_loading), "launcher_loading"), true, false);
                    if (feedBackSender instanceof FeedBackManager){
                        feedBackSender.saveContact(contactString);
                        // Preferences change only when the user edited the field and left it
                        // non-empty, so clearing the field keeps the last stored contact.
                        if ((this.emailChanged) && (!TextUtils.isEmpty(contactString))){
                            getSharedPreferences("feed_back", Context.MODE_PRIVATE).edit().putString("feed_back_email", contactString).commit();
                        }
                    }else {
                        // On this branch the sender also receives the contact only when it was
                        // edited and is non-empty.
                        if ((this.emailChanged) && (!TextUtils.isEmpty(contactString))){
                            feedBackSender.saveContact(contactString);
                            getSharedPreferences("feed_back", Context.MODE_PRIVATE).edit().putString("feed_back_email", contactString).commit();
                        }
                    }

                    // There are three outcomes. With no image, the text is sent, and validateInput
                    // has already ensured it is non-empty. An image that attachImage rejects
                    // dismisses the dialog with an error. An accepted image sends the text now,
                    // and the image result arrives later as what 1.
                    Uri uri = (Uri)(contentImageView.getTag());
                    if ((uri == null) || !feedBackSender.attachImage(uri)) {
                        if (uri != null){
                            try {
                                loadingDialog.dismiss();
                            }catch (Exception e){}
                            toastHelper.show(this, ExternalResources.getStringOr(this, getString(R.string.feed_back_image_error), "feed_back_image_error"), 1500);
                        }else {
                            if (!TextUtils.isEmpty(msgString)) {
                                feedBackSender.addReply(msgString);
                                feedBackSender.clearListener();
                            }
                        }
                    }else {
                        // An empty message is ignored by FeedBackManager.addReply, so an
                        // image-only send adds just the image.
                        feedBackSender.addReply(msgString);
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 150) {
            if (data != null && data.getData() != null) {
                ContentResolver resolver = getContentResolver();
                try {
                    InputStream stream = resolver.openInputStream(data.getData());
                    // The picked content is checked as an image before its Uri is stored as the
                    // tag that the send click reads.
                    boolean result = BitmapLoader.isImageStream(stream);
                    if (result) {
                        contentImageView.setTag(data.getData());
                        contentImageView.setImageURI(data.getData());
                    }else {
                        toastHelper.show(this, ExternalResources.getStringOr(this, getString(R.string.feed_back_image_error), "feed_back_image_error"), 1500);
                    }
                }catch (FileNotFoundException e){
                    toastHelper.show(this,ExternalResources.getStringOr(this,getString(R.string.feed_back_image_error), "feed_back_image_error"),1500);
                }
            }
        }
    }

    private void openDeveloperActivity() {
        // Starts another package's activity by explicit class name; any failure to start, such as
        // the activity being absent, is ignored.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClassName("com.valvavio.launcher.mate", "com.valvavio.launcher.mate.LauncherDeveloperActivity");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(i);
        } catch (Exception e) {

        }
    }

}
