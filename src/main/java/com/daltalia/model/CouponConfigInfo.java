/*
 * Declares an empty class: no fields, no methods, only the implicit default constructor.
 */
package com.daltalia.model;

public class CouponConfigInfo {



}
