/*
 * Holds a file path and a version string; toString wraps each value in single quotes.
 */
package com.daltalia.model;

public class HotfixInfo {
    public String file_path;
    public String version;

    @Override
    public String toString() {
        return "HotfixInfo{" +
                "file_path='" + file_path + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
