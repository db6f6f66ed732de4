/*
 * One product's sales entry: its name and a piece count kept as text, both shown quoted by
 * toString.
 */
package com.daltalia.model;

public class SalesInfo {
    public String productName;
    public String piece;

    @Override
    public String toString() {
        return "SalesInfo{" +
                "productName='" + productName + '\'' +
                ", piece='" + piece + '\'' +
                '}';
    }
}
