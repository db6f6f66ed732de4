/*
 * Converts between JSON text and model objects with Gson, swallowing parse errors. Single models
 * and lists come back null on empty or unparsable input, except getModelArrayNotNull, which always
 * returns a list.
 */
package com.daltalia.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ResolveJsonHelper
{
  public static <T> T getModel(String json, Class<T> className)
  {
    // Empty or null input and any Gson failure both give null, so callers cannot tell them apart.
    if(TextUtils.isEmpty(json))
    {
      return null;
    }

    Gson gson = new Gson();
    T t = null;
    try
    {
      t = gson.fromJson(json, className);
    }
    catch (Exception e)
    {

    }

    return t;
  }

  /**
   * Builds elements one by one from a parsed JSON array. One bad element or non-array input
   * discards the whole list and returns null, while "[]" gives an empty list.
   */
  public static <T> List<T> getModelArray(String arrayJson, Class<T> className)
  {
    List<T> li = null;
    if(TextUtils.isEmpty(arrayJson))
    {
      return null;
    }
    try
    {
      li = new ArrayList<T>();

      Gson gson = new Gson();
      JsonParser parser = new JsonParser();
      JsonArray Jarray = parser.parse(arrayJson).getAsJsonArray();

      for(JsonElement obj : Jarray )
      {
        T cse = gson.fromJson(obj, className);
        li.add(cse);
      }
    }
    catch (Exception e)
    {
      li = null;
    }


    return li;
  }
  
  /**
   * Never returns null. With no empty check, null or bad input lands in the catch, and the list
   * keeps whatever elements were added before the failure, possibly none.
   */
  public static <T> List<T> getModelArrayNotNull(String arrayJson, Class<T> className)
  {
    List<T> li = new ArrayList<T>();
    try
    {

      Gson gson = new Gson();
      JsonParser parser = new JsonParser();
      JsonArray Jarray = parser.parse(arrayJson).getAsJsonArray();

      for(JsonElement obj : Jarray )
      {
        T cse = gson.fromJson(obj, className);
        li.add(cse);
      }
    }
    catch (Exception e)
    {

    }
    
    return li;
  }
  
  /**
   * Same rules as getModelArray, but returns the concrete ArrayList type.
   */
  public static <T> ArrayList<T> getModelArrayList(String arrayJson, Class<T> className)
  {
	  ArrayList<T> li = null;
	  
	  if(TextUtils.isEmpty(arrayJson))
	  {
	      return null;
	  }
  	try
  	{
  		li = new ArrayList<T>();
  		
  		Gson gson = new Gson();
  		JsonParser parser = new JsonParser();
  		JsonArray Jarray = parser.parse(arrayJson).getAsJsonArray();
  		
  		for(JsonElement obj : Jarray )
  		{
  			T cse = gson.fromJson(obj, className);
  			li.add(cse);
  		}
  	}
  	catch (Exception e)
  	{
  		li = null; 
  	}
	
	return li;
  }

  /**
   * Null input and any serialization failure both give null.
   */
  public static <T> String ObjectToJson(T object)  
  {  
      if (object == null)  
      {  
          return null;  
      } 
      String jsonstring = null;
      try  
      {  
    	  Gson gson = new Gson();  
    	  jsonstring = gson.toJson(object); 
      }  
      catch(Exception e)  
      {  
 		 
      }
      return jsonstring;
  }
}
