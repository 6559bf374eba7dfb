// Stand-in for the Umeng feedback SDK's UserInfo (com.umeng.fb.b.d, obfuscated): the contact map.
package com.umeng.fb.b;

import java.util.Map;

public class d {
    private Map<String, String> contact;

    public d() {}

    public Map<String, String> c() {
        return contact;
    }

    public void a(Map<String, String> contact) {
        this.contact = contact;
    }
}
