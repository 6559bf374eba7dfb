// Stand-in for the obfuscated image loader's disk-cache choice (com.b.a.d.b.b_2), which no registry
// serves under this name. NONE asks the loader to read the file again each time.
package com.b.a.d.b;

public enum b_2 {
    NONE, ALL
}
