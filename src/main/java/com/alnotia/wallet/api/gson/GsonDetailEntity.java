/*
 * Base for JSON-mapped objects that carry a free-form list of name/value attributes and share a
 * set of date formats. Subclasses read and write attributes through the protected helpers. These
 * helpers match names ignoring case and act only on the first matching entry.
 */
package com.alnotia.wallet.api.gson;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GsonDetailEntity implements Serializable
{
	private static final long serialVersionUID = 6329574982838093371L;
	@SuppressLint("SimpleDateFormat")
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
	public static final DateFormat exchangeDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	public static final DateFormat webFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
	public static final DateFormat exchangeDateFormat = new SimpleDateFormat("MM/dd/yy");
	/**
	 * Uses a 12-hour clock with an AM/PM marker, so 14:05 formats as 02:05 PM.
	 */
	public static final DateFormat exchangeTimeFormat = new SimpleDateFormat("hh:mm aa");
	

	public List<AdditionalEntityAttribute> additionalAttributes = new ArrayList<AdditionalEntityAttribute>();
	/**
	 * Removes the first entry whose name matches ignoring case. When nothing matches, remove(null)
	 * leaves the list unchanged unless it holds a null entry.
	 */
	protected void clearAttValue(String attName)
	{
		AdditionalEntityAttribute addAtt = null;
		for(AdditionalEntityAttribute att : additionalAttributes)
		{
			if(attName.equalsIgnoreCase(att.name))
			{
				addAtt = att;
				break;
			}
		}
		additionalAttributes.remove(addAtt);
	}
	
	protected void setAttValue(String attName, String attValue)
	{
		// A null value is ignored and does not clear an existing attribute; clearAttValue does
		// that.
		if(attValue!=null)
		{
			AdditionalEntityAttribute addAtt = null;
			for(AdditionalEntityAttribute att : additionalAttributes)
			{
				if(attName.equalsIgnoreCase(att.name))
				{
					addAtt = att;
					break;
				}
			}
			// A match ignoring case keeps the stored name, so setting Color over an existing color
			// updates only the value. The timestamp is cleared for both new and updated entries.
			if(addAtt==null)
			{
				addAtt = new AdditionalEntityAttribute();
				addAtt.name = attName;
				additionalAttributes.add(addAtt);
			}
			addAtt.value = attValue;
			addAtt.updatedTimestamp = null;
		}
	}
	
	protected String getAttValue(String attName)
	{
		String value = null;
		for(AdditionalEntityAttribute att : additionalAttributes)
		{
			// Null entries are skipped, and the result is null when no name matches or the
			// matching entry has no value.
			if(att!=null)
			{
				if(attName.equalsIgnoreCase(att.name))
				{
					value = att.value;
					break;
				}
			}
		}
		return value;
	}
	
	/**
	 * Same lookup as getAttValue, but it returns the entry itself, or null when none matches.
	 */
	protected AdditionalEntityAttribute getAtt(String attName)
	{
		AdditionalEntityAttribute att = null;
		for(Iterator<AdditionalEntityAttribute> iterator = additionalAttributes.iterator(); iterator.hasNext();)
		{                	
    		att = iterator.next();
			if(attName.equalsIgnoreCase(att.name))
			{
                return att;
            }
        }
        return null;
	}
}
