// Stand-in for the file-logging SDK com.filelog.core, which no registry serves: levels, lowest first.
package com.filelog.core;

public enum LogLevel {
    V, D, I, W, E
}
