/*
 * A typed HashMap, usable where a Serializable map type is wanted.
 */
package com.daltalia.utils;

import java.io.Serializable;
import java.util.HashMap;

public class SerializableMap<K, V> extends HashMap<K, V> implements Serializable {
}
