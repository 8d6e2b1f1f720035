package com.selterix.api.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Static helpers that check a Gson element's type before converting it. A mismatch fails with an
 * IllegalStateException naming the expected type, not a less specific error from Gson.
 */
public class GsonUtil 
{
    /// <summary>
    /// JsonElement 인스턴스가 JsonObject 형식인지 검사하고, 맞으면 JsonObject 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static JsonObject
    getAsJsonObject(
        JsonElement je) 
    {
        // A JSON null becomes a Java null instead of an exception, so callers must check the
        // result. A Java null argument throws NullPointerException here.
        if (je.isJsonNull())
            return null;
        
        if (false == je.isJsonObject())
        {
            throw
                new IllegalStateException(
                    "JsonElement 인스턴스가 JsonObject형식이 아닙니다.");
        }
        
        return (JsonObject)je;
    }
    
    /// <summary>
    /// JsonElement 인스턴스가 JsonArray 형식인지 검사하고, 맞으면 JsonArray 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static JsonArray
    getAsJsonArray(
        JsonElement je) 
    {
        if (je.isJsonNull())
            return null;
        
        if (false == je.isJsonArray())
        {
            throw
                new IllegalStateException(
                    "JsonElement 인스턴스가 JsonArray형식이 아닙니다.");
        }
        
        return je.getAsJsonArray();
    }
    
    /// <summary>
    /// JsonElement 인스턴스가 Boolean 형식인지 검사하고, 맞으면 Boolean 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static boolean
    getAsBoolean(
        JsonElement je)
    {
        // Booleans have no null case, since a primitive boolean cannot hold null. A JSON null
        // fails the primitive check and throws.
        if (false == je.isJsonPrimitive() ||
            !((JsonPrimitive)je).isBoolean())
        {
            throw
                new IllegalStateException(
                    "JsonElement 인스턴스가 Boolean형식이 아닙니다.");
        }
        
        return je.getAsBoolean();
    }
    
    /// <summary>
    /// JsonElement 인스턴스가 Number 형식인지 검사하고, 맞으면 Number 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static Number
    getAsNumber(
        JsonElement je)
    {
        // Numbers also have no null case, so a JSON null throws. A numeric string such as "12" is
        // rejected by the isNumber check.
        if (false == je.isJsonPrimitive() ||
            !((JsonPrimitive)je).isNumber())
        {
            throw
                new IllegalStateException(
                    "JsonElement 인스턴스가 Number형식이 아닙니다.");
        }
        
        return je.getAsNumber();
    }

    /// <summary>
    /// JsonElement 인스턴스가 String 형식인지 검사하고, 맞으면 String 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static String
    getAsString(
        JsonElement je)
    {
        if (je.isJsonNull())
            return null;
        
        // Only string primitives pass this check. "5" is accepted, but 5 and true throw.
        if (false == je.isJsonPrimitive() ||
            !((JsonPrimitive)je).isString())
        {
            throw
                new IllegalStateException(
                    "JsonElement 인스턴스가 String형식이 아닙니다.");
        }
        
        return je.getAsString();
    }
    
    /// <summary>
    /// JsonObject에서 key에 해당하는 값이 JsonObject 형식인지 검사하고, 맞으면 JsonObject 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static JsonObject
    getAsJsonObject(
        JsonObject  je,
        String      sName) 
    {
        // JsonObject.get returns null only for an absent key, which throws here. A key present
        // with JSON null yields JsonNull and follows the single-argument rules above.
        JsonElement jeProperty = je.get(sName);
        if (jeProperty == null)
            throw new IllegalStateException("key '"+sName+"'가 존재하지 않습니다.");
        
        return
            getAsJsonObject(jeProperty);
    }
    
    /// <summary>
    /// JsonObject에서 key에 해당하는 값이 JsonArray 형식인지 검사하고, 맞으면 JsonArray 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static JsonArray
    getAsJsonArray(
        JsonObject  je,
        String      sName) 
    {
        JsonElement jeProperty = je.get(sName);
        if (jeProperty == null)
            throw new IllegalStateException("key '"+sName+"'가 존재하지 않습니다.");
        
        return
            getAsJsonArray(jeProperty);
    }
    
    /// <summary>
    /// JsonObject에서 key에 해당하는 값이 Boolean 형식인지 검사하고, 맞으면 Boolean 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static boolean
    getAsBoolean(
        JsonObject  je,
        String      sName)
    {
        JsonElement jeProperty = je.get(sName);
        if (jeProperty == null)
            throw new IllegalStateException("key '"+sName+"'가 존재하지 않습니다.");
        
        return
            getAsBoolean(jeProperty);
    }

    /// <summary>
    /// JsonObject에서 key에 해당하는 값이 Number 형식인지 검사하고, 맞으면 Number 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static Number
    getAsNumber(
        JsonObject  je,
        String      sName)
    {
        JsonElement jeProperty = je.get(sName);
        if (jeProperty == null)
            throw new IllegalStateException("key '"+sName+"'가 존재하지 않습니다.");
        
        return
            getAsNumber(jeProperty);
    }
    
    /// <summary>
    /// JsonObject에서 key에 해당하는 값이 String 형식인지 검사하고, 맞으면 String 형식으로 형변환을 수행합니다. 
    /// </summary>
    public static String
    getAsString(
        JsonObject  je,
        String      sName)
    {
        JsonElement jeProperty = je.get(sName);
        if (jeProperty == null)
            throw new IllegalStateException("key '"+sName+"'가 존재하지 않습니다.");
        
        return
            getAsString(jeProperty);
    }
}
