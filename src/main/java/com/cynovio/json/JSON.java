/*
 * Empty class with no fields or methods; it defines no behaviour.
 */
package com.cynovio.json;

public class JSON {

}
