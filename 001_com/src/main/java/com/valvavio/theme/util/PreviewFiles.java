/*
 * Constants for locating preview images by suffix and by path pattern.
 */
package com.valvavio.theme.util;

import java.io.File;

public interface PreviewFiles {
    String[] previewSuffixes = { "1", "2" };
    String previewFileRegex = ".*" + File.separator + "preview(_[1-9])?.(jpg|png)";
}
