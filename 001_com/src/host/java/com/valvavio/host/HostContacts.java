/*
 * Host glue, not a test: the phone's contacts, call log and messages, as their content providers
 * answer the launcher (com.android.contacts, call_log, sms), from a file or from a test.
 * A line of the file: "contact,Name,number", "call,number" (newest first) or "sms,number" (newest first).
 */
package com.valvavio.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowContentResolver;

public class HostContacts extends ContentProvider {

  final List<String[]> contacts = new ArrayList<>(); // name, number
  final List<String> calls = new ArrayList<>();
  final List<String> messages = new ArrayList<>();

  /** Registers the providers with the lines of the file, and grants the launcher their permissions. */
  public static HostContacts install(Application app, File file) throws Exception {
    HostContacts p = new HostContacts();
    for (String line : Files.readAllLines(file.toPath())) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      String[] f = line.split(",", 3);
      if (f[0].equals("contact")) p.contacts.add(new String[] {f[1].trim(), f[2].trim()});
      else if (f[0].equals("call")) p.calls.add(f[1].trim());
      else if (f[0].equals("sms")) p.messages.add(f[1].trim());
    }
    for (String authority : new String[] {"com.android.contacts", "call_log", "sms"}) {
      ShadowContentResolver.registerProviderInternal(authority, p);
    }
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE);
    return p;
  }

  static String digits(String number) {
    return number.replaceAll("[^0-9+]", "");
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
    String[] all = {"_id", "contact_id", "display_name", "number", "data1", "lookup", "address", "name", "duration", "date"};
    MatrixCursor c = new MatrixCursor(projection != null ? projection : all);
    List<String> path = uri.getPathSegments();
    if (uri.getAuthority().equals("call_log")) {
      for (String number : calls) row(c, number, number);
    } else if (uri.getAuthority().equals("sms")) {
      for (String number : messages) row(c, number, number);
    } else if (path.size() >= 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
      String filter = path.size() == 4 && path.get(2).equals("filter") ? digits(path.get(3)) : null;
      for (String[] contact : contacts) {
        if (filter == null || digits(contact[1]).equals(filter)) row(c, contact[1], contact[1]);
      }
    }
    return c;
  }

  /** One row for the number: the contact's fields where it is a contact's. */
  private void row(MatrixCursor c, String number, String address) {
    int id = 0;
    String name = null;
    for (int i = 0; i < contacts.size(); i++) {
      if (digits(contacts.get(i)[1]).equals(digits(number))) {
        id = i + 1;
        name = contacts.get(i)[0];
      }
    }
    Object[] values = new Object[c.getColumnCount()];
    for (int i = 0; i < values.length; i++) {
      switch (c.getColumnName(i)) {
        case "_id": case "contact_id": values[i] = id; break;
        case "display_name": case "name": values[i] = name; break;
        case "number": case "data1": values[i] = number; break; // Phone.NUMBER is data1
        case "address": values[i] = address; break;
        case "lookup": values[i] = "lookup" + id; break;
        default: values[i] = 0;
      }
    }
    c.addRow(values);
  }

  @Override public boolean onCreate() { return true; }
  @Override public String getType(Uri uri) { return null; }
  @Override public Uri insert(Uri uri, ContentValues values) { return null; }
  @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
  @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
