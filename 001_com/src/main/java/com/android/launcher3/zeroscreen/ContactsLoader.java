/*
 * Keeps an in-memory list of phone contacts, one number per contact id, and answers name searches
 * and recent-call requests against the contacts provider. All queries run as runnables on one
 * static background thread, so they execute one at a time in posting order. Results go back to the
 * caller through a listener posted on the caller's Handler. A content observer on contact data
 * reloads the list and, after a 500 ms debounce, notifies registered change observers. Search and
 * recent-call results are built by createContact, which caches each built entry with its photo and
 * quick-contact intent.
 */
package com.android.launcher3.zeroscreen;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.android.launcher3.R;
import com.example.captain_miao.grantap.b.b_2;
import com.valvavio.launcher.model.external.ImageHelper;

import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ContactsLoader {
    public interface OnContactsResultListener {
        void onResult(List<ContactInfo> resultList);
    }

    /**
     * Created lazily by getInstance; onPermissionsChanged does nothing until it exists.
     */
    private static ContactsLoader sInstance = null;
    public static final Uri phoneUri = Phone.CONTENT_URI;
    /**
     * Column order matters: the contact id, name and number are read by projection[0], [1] and
     * [2]. createContact and loadContactPhoto also read projection[0] from cursors returned by the
     * phone filter URI.
     */
    public static final String[] projection = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
    /**
     * Guards contacts while loadContacts rebuilds it and searchContacts filters it.
     */
    private final Object lock = new Object();
    private ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
    /**
     * Cache of entries built by createContact, matched by contact id plus name ignoring case.
     * Nothing in this class removes entries, so a contact's photo and intent are built once and
     * later calls return the same object.
     */
    ArrayList<ContactInfo> matchedContacts = new ArrayList<ContactInfo>();
    Context context;
    Collator collator;
    /**
     * Listeners called by refreshTask on the query thread after contact data changes; addObserver
     * keeps the list free of duplicates.
     */
    ArrayList<OnContactsChangedListener> observers = new ArrayList<OnContactsChangedListener>();
    static HandlerThread queryThread = new HandlerThread("query-thread");
    static Handler queryHandler;

    static {
        // Started once when the class loads. Every reload, search, call-log query and refresh in
        // this class is posted to this looper, so they run one after another and never overlap.
        queryThread.start();
        queryHandler = new Handler(queryThread.getLooper());
    }

    /**
     * contentObserver is already non-null here because instance field initializers run before the
     * constructor body, even ones declared later in the class. The initial load is posted before
     * collator is set, and the load does not sort.
     */
    private ContactsLoader(Context context) {
        this.context = context;
        loadContacts();
        collator = Collator.getInstance(context.getResources().getConfiguration().locale);
        // With notifyForDescendants true, a change under any Data sub-URI also triggers
        // contentObserver.
        context.getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true, contentObserver);
    }

    /**
     * Lazy singleton: the context passed on the first call is kept for the life of the instance,
     * and contexts passed on later calls are ignored.
     */
    public static ContactsLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactsLoader(context);
        }
        return sInstance;
    }

    public void addObserver(OnContactsChangedListener observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(OnContactsChangedListener observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    public void clearObservers() {
        observers.clear();
    }

    /**
     * Rebuilds contacts asynchronously on the query thread, so callers return before the list is
     * filled.
     */
    public void loadContacts() {
        queryHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // The list is cleared before the b_2.a check. When that check returns false
                    // for READ_CONTACTS, the list stays empty and searches find nothing.
                    contacts.clear();
                    if(!b_2.a(context, Manifest.permission.READ_CONTACTS)) {
                        return;
                    }
                    Cursor c = null;
                    try {
                        c = context.getContentResolver().query(phoneUri, projection, null, null, null);
                        if (c != null) {
                            if (c.moveToFirst()) {
                                do {
                                    ContactInfo info = new ContactInfo();
                                    long id = c.getLong(c.getColumnIndex(projection[0]));
                                    String name = c.getString(c.getColumnIndex(projection[1]));
                                    String number = c.getString(c.getColumnIndex(projection[2]));
                                    // Spaces are stripped so numbers line up with call-log and
                                    // filter-URI numbers, which are stripped the same way; "555
                                    // 123 4567" becomes "5551234567".
                                    if(number != null) {
                                        number = number.replace(" ", "");
                                    }
                                    // A contact with several numbers yields several rows with the
                                    // same id, and only the first row's number is kept. The linear
                                    // scan makes the load quadratic in the number of rows.
                                    boolean exist = false;
                                    for(ContactInfo ci: contacts) {
                                        if(ci.getId() == id) {
                                            exist = true;
                                            break;
                                        }
                                    }
                                    if(exist) {
                                        // continue in a do-while jumps to the moveToNext
                                        // condition, so the cursor still advances.
                                        continue;
                                    }
                                    info.setId(id);
                                    info.setPhoneNumber(number);
                                    info.setName(name);
                                    contacts.add(info);
                                } while (c.moveToNext());
                            }
                            c.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null && c.isClosed()) {
                            c.close();
                        }
                    }
                }
            }
        });

    }

    /**
     * Matches cached names against query, then looks up each match's number again to get a row
     * with photo and lookup key. The listener is posted to handler once with the list, an empty
     * one for zero matches.
     */
    public void searchContacts(final Handler handler, final String query, final OnContactsResultListener listener) {
        queryHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Runs under lock so the list cannot be cleared by a reload while it is being
                    // filtered; the result is ordered by compareNames.
                    ArrayList<ContactInfo> filteredContacts = filterContacts(query);
                    final ArrayList<ContactInfo> finalResultList = new ArrayList<ContactInfo>();
                    for (ContactInfo info : filteredContacts) {
                        // When b_2.a returns false, every match is skipped and the listener
                        // receives an empty list.
                        if(!b_2.a(context, Manifest.permission.READ_CONTACTS)) {
                            // Do nothing.
                        } else {
                            Cursor c = null;
                            try {
                                // The filter URI matches by phone number, so it can return rows of
                                // other contacts that share the number. The loop below keeps only
                                // the row whose stripped number and name both equal the cached
                                // entry's.
                                Uri phoneFilterUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(info.getPhoneNumber()));
                                c = context.getContentResolver().query(phoneFilterUri, null, null, null, null);
                                if (c != null) {
                                    if (c.moveToFirst()) {
                                        boolean found = false;
                                        do {
                                            String name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
                                            String number = c.getString(c.getColumnIndex(Phone.NUMBER));
                                            if (number == null || name == null) {
                                                continue;
                                            }
                                            number = number.replace(" ", "");
                                            if (number.equalsIgnoreCase(info.getPhoneNumber()) && name.equalsIgnoreCase(info.getName())) {
                                                finalResultList.add(createContact(name, number, c));
                                                found = true;
                                            }
                                        } while (c.moveToNext() && !found);
                                    }
                                    c.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (c != null && !c.isClosed()) {
                                    c.close();
                                }
                            } finally {
                                if (c != null && !c.isClosed()) {
                                    c.close();
                                }
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(finalResultList);
                        }
                    });
                }
            }
        });
    }

    /**
     * The contact id comes from the cursor's projection[0] column, so the current row must carry
     * Phone.CONTACT_ID. Both callers pass a phone-filter cursor positioned on the chosen row. A
     * cached entry with the same id and name is returned unchanged, keeping the number and intent
     * it was first built with.
     */
    protected ContactInfo createContact(String name, String number, Cursor c) {
        long id = c.getLong(c.getColumnIndex(projection[0]));
        ContactInfo ci = null;
        boolean found = false;
        for(ContactInfo info: matchedContacts) {
            if(info.getId() == id && name.equalsIgnoreCase(info.getName())) {
                found = true;
                ci = info;
                break;
            }
        }
        if(!found) {
            ci = new ContactInfo();
            ci.setPhoneNumber(number);
            ci.setName(name);
            Drawable photo = loadContactPhoto(context, c);
            if(photo == null) {
                // Contacts without a decodable photo get the default drawable.
                photo = context.getResources().getDrawable(R.drawable.custom_contact);
            }
            ci.setIcon(photo);
            String key = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            Intent i = new Intent(ContactsContract.QuickContact.ACTION_QUICK_CONTACT );
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Builds a lookup URI of the form CONTENT_LOOKUP_URI/key/id, which the quick-contact
            // action resolves to the contact.
            Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/" + key + "/" + id );
            i.setData(uri);
            ci.setIntent(i);
            matchedContacts.add(ci);
        }
        return ci;
    }

    /**
     * Example: query "Jo Sm" lowercases to "jo sm" and splits into ["jo", "sm"]. "John Smith"
     * matches, while "Joan" does not because none of its name tokens contains "sm".
     */
    private ArrayList<ContactInfo> filterContacts(String query) {
        query = query.toLowerCase(Locale.getDefault());
        String[] tokens = WHITESPACE_PATTERN.split(query);

        ArrayList<ContactInfo> filteredList = new ArrayList<ContactInfo>();
        for(ContactInfo info:contacts) {
            if(matchesQuery(info, tokens)) {
                filteredList.add(info);
            }
        }

        Collections.sort(filteredList, contactComparator);

        return filteredList;
    }

    /**
     * Delegates to compareNames; used only by filterContacts.
     */
    Comparator<ContactInfo> contactComparator = new Comparator<ContactInfo>() {
        public int compare(ContactInfo a, ContactInfo b) {
            return compareContacts(a, b);
        }

        public int compareContacts(ContactInfo a, ContactInfo b) {
            return compareNames(a.getName(), b.getName());
        }
    };

    /**
     * Each query token must be a substring of at least one name token, and several query tokens
     * may match the same name token, so "jo oh" matches "John". The name is lowercased with the
     * default locale, as the query is in filterContacts, so both sides compare in the same case.
     */
    protected boolean matchesQuery(ContactInfo info, String[] tokens) {
        boolean matchAll = true;
        String name = info.getName();
        String[] nameTokens = WHITESPACE_PATTERN.split(name.toLowerCase(Locale.getDefault()));
        for (int i = 0; i < tokens.length; i++) {
            boolean matchToken = false;
            for (int j = 0; j < nameTokens.length; j++) {
                if (nameTokens[j].contains(tokens[i]) == true) {
                    matchToken = true;
                    break;
                }
            }
            if (!matchToken) {
                matchAll = false;
                break;
            } else {
                matchAll = true;
            }
        }
        return matchAll;
    }

    // Names starting with a letter or digit are sorted before all others.
    int compareNames(String a, String b) {
        int result = 0;
        // Example: "Anna" against "#work" returns -1 without consulting the collator. For "anna"
        // against "Bob" both start with a letter, so the order comes from the locale collator set
        // in the constructor. An empty name counts as not starting with a letter or digit.
        boolean aStartsWithNumeric = a.length() > 0 && Character.isLetterOrDigit(a.codePointAt(0));
        boolean bStartsWithNumeric = b.length() > 0 && Character.isLetterOrDigit(b.codePointAt(0));
        if (aStartsWithNumeric && !bStartsWithNumeric) {
            return -1;
        } else if (!aStartsWithNumeric && bStartsWithNumeric) {
            return 1;
        } else {
            result = collator.compare(a, b);
        }
        return result;
    }

    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("[\\s|\\p{javaSpaceChar}]+");


    /**
     * Walks the call log newest first, skipping null numbers and numbers already seen, and
     * resolves each one through the phone filter URI. A number becomes a result only when its
     * first matching row has a non-empty display name. The loop ends when the log runs out or
     * curCount exceeds count. Nothing is posted when b_2.a returns false or the log has no rows.
     */
    public void loadRecentCalls(final Handler handler, final int count, final OnContactsResultListener listener) {
        queryHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!b_2.a(context, Manifest.permission.READ_CONTACTS)) {
                        return;
                    }
                    int curCount = 0;
                    String[] strFields = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DURATION};
                    // Sorted by date descending, so the first distinct numbers met are the most
                    // recent calls.
                    Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null, "date desc");
                    if (c != null) {
                        if (c.moveToFirst()) {
                            // This local list shadows the contacts field; it holds only this
                            // request's results and is handed to the listener.
                            final ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
                            // Numbers are compared after spaces are removed, so "555 1234" and
                            // "5551234" count as one caller.
                            ArrayList<String> includedNums = new ArrayList<String>();
                            do {
                                String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                                if (number != null) {
                                    number = number.replaceAll(" ", "");
                                    if (includedNums.contains(number)) {
                                        continue;
                                    }
                                    includedNums.add(number);
                                } else {
                                    continue;
                                }
                                Uri phoneFilterUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(number));
                                Cursor phoneCursor = context.getContentResolver().query(phoneFilterUri, null, null, null, null);
                                if (phoneCursor != null) {
                                    if (phoneCursor.moveToFirst()) {
                                        String name = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DISPLAY_NAME));
                                        if (name != null && !name.equals("")) {
                                            // createContact runs here without lock, but it still
                                            // never overlaps a search because both run on the
                                            // query thread.
                                            contacts.add(createContact(name, number, phoneCursor));
                                            curCount++;
                                            phoneCursor.close();
                                        } else {
                                            phoneCursor.close();
                                            continue;
                                        }

                                    } else {
                                        phoneCursor.close();
                                        continue;
                                    }
                                }
                            } while (c.moveToNext() && curCount <= count);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult(contacts);
                                }
                            });
                        }
                        c.close();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built with queryHandler, so onChange runs on the query thread. Each change posts a reload
     * and restarts a 500 ms timer for refreshTask. Three changes 200 ms apart cause three reloads
     * but one round of onChanged calls, 500 ms after the last change. The reload is queued on the
     * same looper before the timer fires, so observers are notified after contacts has been
     * rebuilt.
     */
    public ContentObserver contentObserver = new ContentObserver(queryHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadContacts();
            queryHandler.removeCallbacks(refreshTask);
            queryHandler.postDelayed(refreshTask, 500);
        }
    };

    /**
     * Runs on the query thread, so observers are called off the main thread.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            for (OnContactsChangedListener ls:observers) {
                ls.onChanged();
            }
        }
    };

    public interface OnContactsChangedListener {
        public void onChanged();
    }

    /**
     * Reloads only when READ_CONTACTS appears in the array. A reload clears the list, so the list
     * stays empty if b_2.a then returns false.
     */
    public static void onPermissionsChanged(String[] deniedpermissions) {
        if(deniedpermissions == null || sInstance == null) {
            return;
        }
        for(String p:deniedpermissions) {
            if (Manifest.permission.READ_CONTACTS.equals(p)) {
                sInstance.loadContacts();
                break;
            }
        }
    }

    /**
     * Uses the cursor's projection[0] column as the contact id to open the contact's photo stream.
     * Returns null when no bitmap decodes, so callers supply a fallback. Otherwise ImageHelper
     * reshapes the bitmap to the call-log photo size with the round background and flag drawables.
     */
    public static Drawable loadContactPhoto(Context context, Cursor cursor) {
        Drawable photo = null;
        Long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
        Uri u = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
        InputStream inputStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), u);
        Bitmap photoBitmap = BitmapFactory.decodeStream(inputStream);
        if(photoBitmap != null) {
            int contact_photo_size = (int)context.getResources().getDimension(R.dimen.call_log_list_contact_photo_size);
            photoBitmap = ImageHelper.createContactPhoto(context, photoBitmap, contact_photo_size, R.drawable.bg_contact_photo_round, R.drawable.bg_smart_contact_photo_flag);
            BitmapDrawable bd = new BitmapDrawable(photoBitmap);
            photo = bd;
        }
        return photo;
    }
}
