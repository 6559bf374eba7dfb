/*
 * Host glue, not a test: the phone's contacts, call log and messages, as their content providers
 * answer the launcher (com.android.contacts, call_log, sms), from a file or from a test.
 * A line of the file: "contact,Name,number", "call,number" (newest first) or "sms,number" (newest first).
 * The rows stand in an in-memory SQLite database, which applies a query's selection, arguments and sort order.
 */
package com.valvavio.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * One provider answers all three authorities: the table comes from the authority, and for contacts
 * from the path as well.
 */
public class HostContacts extends ContentProvider {

  /** The columns of each table (phones, calls, sms); each also has digits, the number's digits, for the phone filter. */
  static final String[] ALL = {"_id", "contact_id", "display_name", "number", "data1", "lookup", "address", "person", "name", "duration", "date"};

  /** The tables, which answer each query with its projection, selection, arguments and sort order. */
  final SQLiteDatabase db = SQLiteDatabase.create(null);
  final List<String[]> contacts = new ArrayList<>(); // name, number

  /** Registers the providers with the lines of the file, and grants the launcher their permissions. */
  public static HostContacts install(Application app, File file) throws Exception {
    HostContacts p = new HostContacts();
    List<String[]> calls = new ArrayList<>(), messages = new ArrayList<>();
    for (String line : Files.readAllLines(file.toPath())) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      // The limit of 3 keeps everything after the second comma in the last field. A contact's name
      // therefore cannot hold a comma, but its number can.
      String[] f = line.split(",", 3);
      if (f[0].equals("contact")) p.contacts.add(new String[] {f[1].trim(), f[2].trim()});
      else if (f[0].equals("call")) calls.add(f);
      else if (f[0].equals("sms")) messages.add(f);
    }
    // Every table gets every column, so a projection drawn from ALL works on any table. The extra
    // digits column is what the phone filter matches.
    for (String table : new String[] {"phones", "calls", "sms"}) {
      p.db.execSQL("CREATE TABLE " + table + " (" + String.join(",", ALL) + ", digits)");
    }
    // Contacts all go in with n 0, so they share one date.
    for (String[] contact : p.contacts) p.row("phones", contact[1], 0);
    // The index is the line's place in the list, so the first call line is the newest.
    for (int i = 0; i < calls.size(); i++) p.row("calls", calls.get(i)[1].trim(), i);
    for (int i = 0; i < messages.size(); i++) p.row("sms", messages.get(i)[1].trim(), i);
    for (String authority : new String[] {"com.android.contacts", "call_log", "sms"}) {
      ShadowContentResolver.registerProviderInternal(authority, p);
    }
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE);
    return p;
  }

  /**
   * Keeps only digits and '+': "+1 (555) 010-2030" gives "+15550102030". A number with the '+' and
   * one without it do not match.
   */
  static String digits(String number) {
    return number.replaceAll("[^0-9+]", "");
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
    List<String> path = uri.getPathSegments();
    String table;
    // The authority is checked first, so any path under call_log or sms reads its table.
    if (uri.getAuthority().equals("call_log")) {
      table = "calls";
    } else if (uri.getAuthority().equals("sms")) {
      table = "sms";
    } else if (path.size() >= 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
      table = "phones";
      if (path.size() == 4 && path.get(2).equals("filter")) { // the rows of that number
        selection = DatabaseUtils.concatenateWhere(selection, "digits = ?");
        args = DatabaseUtils.appendSelectionArgs(args, new String[] {digits(path.get(3))});
      }
    } else {
      // Any other contacts URI gets an empty cursor with the asked columns.
      return new MatrixCursor(projection != null ? projection : ALL);
    }
    return db.query(table, projection != null ? projection : ALL, selection, args, null, null, sort);
  }

  /**
   * One row for the number: the contact's fields where it is a contact's. The n-th line of a list
   * (newest first) is dated n minutes before the first.
   */
  private void row(String table, String number, int n) {
    int id = 0;
    String name = null;
    // There is no break, so the last contact with the same digits wins. The id is the contact's
    // 1-based place in the list; 0 means no contact.
    for (int i = 0; i < contacts.size(); i++) {
      if (digits(contacts.get(i)[1]).equals(digits(number))) {
        id = i + 1;
        name = contacts.get(i)[0];
      }
    }
    ContentValues v = new ContentValues();
    v.put("_id", id);
    v.put("contact_id", id);
    v.put("display_name", name);
    v.put("name", name);
    v.put("number", number);
    v.put("data1", number); // Phone.NUMBER is data1
    v.put("address", number);
    // null, not 0, when the number is no contact's.
    v.put("person", id == 0 ? null : id); // an sms sender's contact id
    v.put("lookup", "lookup" + id);
    v.put("duration", 0);
    // For n = 2 the row is dated 120000 ms before the newest.
    v.put("date", System.currentTimeMillis() - n * 60_000L);
    v.put("digits", digits(number));
    db.insert(table, null, v);
  }

  @Override public boolean onCreate() { return true; }
  @Override public String getType(Uri uri) { return null; }
  @Override public Uri insert(Uri uri, ContentValues values) { return null; }
  @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
  @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
