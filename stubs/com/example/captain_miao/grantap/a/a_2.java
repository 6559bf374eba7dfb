// Stand-in for the obfuscated permission helper's listener (com.example.captain_miao.grantap.a.a_2),
// which no registry serves under this name: a() is called when every permission is granted, b()
// when one is denied.
package com.example.captain_miao.grantap.a;

public interface a_2 {
    void a();

    void b();
}
