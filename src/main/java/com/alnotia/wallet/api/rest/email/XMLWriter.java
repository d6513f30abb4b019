/*
 * Turns a sorted map of dot-separated paths into an XML string, one element chain per key, reusing
 * elements that earlier keys left open. The sorted order keeps keys with a shared prefix next to
 * each other, and the open-tag list depends on that to nest them under one parent.
 */
package com.alnotia.wallet.api.rest.email;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import org.xmlpull.v1.XmlSerializer;

public class XMLWriter{

    public static String getXML(SortedMap<String, String> parameters) {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xmlSerializer.setOutput(writer);

            // start DOCUMENT
            xmlSerializer.startDocument(Xml.Encoding.UTF_8.toString(), true);

            // Names of the elements still open, in the order they were opened, so position i lines
            // up with segment i of the current key.
            List<String> tagsOpen = new ArrayList<String>();

            for(String key: parameters.keySet()){
                String[] tags = key.split("\\.");
                String tag = null;
                for(int i = 0; i < tags.length; i++){
                    tag = tags[i];
                    // A segment such as "#2#item" splits into "", "2" and "item" and becomes the
                    // tag "item", so prefixed keys can sort in a chosen order and still share one
                    // tag name.
                    if(tag.startsWith("#"))
                        tag = tag.split("#")[2];

                    // Example: after "a.b" the list holds [a]. For "a.c", a is found and kept, and
                    // c is new, so closeTags from depth 1 closes nothing and c opens inside a. A
                    // later "d.x" closes a first.
                    if(!tagsOpen.contains(tag)){
                        closeTags(xmlSerializer, tagsOpen, i);
                        xmlSerializer.startTag("", tag);
                        tagsOpen.add(tag);
                    }
                }

                xmlSerializer.text(parameters.get(key));
                xmlSerializer.endTag("", tag);
                tagsOpen.remove(tag);
            }

            // endDocument closes any tags that are still open. After a caught exception, whatever
            // was written so far is returned.
            xmlSerializer.endDocument();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return writer.toString();
    }

    private static void closeTags(XmlSerializer xmlSerializer, List<String> tagsOpen, int index) throws IllegalArgumentException, IllegalStateException, IOException{
        for(int i = tagsOpen.size() - 1; i >= index; i--){
            xmlSerializer.endTag("", tagsOpen.get(i));
            tagsOpen.remove(i);
        }
    }
}
