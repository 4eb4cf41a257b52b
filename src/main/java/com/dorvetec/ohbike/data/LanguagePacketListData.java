/*
 * Fills a shared static map of text entries from an Android XML resource and serves lookups from
 * it. Parsing walks the pull parser to the end of the document and hands each languagepack start
 * tag to LanguagePacketData, which reads the entry.
 */
package com.dorvetec.ohbike.data;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.dorvetec.ohbike.data.subdata.LanguagePacketData;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguagePacketListData {
    public   static HashMap<String,LanguagePacketData> lanPacketList=new HashMap<>();
    public static void ParseDataFromXml(XmlResourceParser xmlParser){
        try {
            while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = xmlParser.getName();
                    if ("languagepack".equals(tagName)) {
                        LanguagePacketData lanData = new LanguagePacketData();
                        lanData.ParserFromXml(xmlParser);
                        // Entries are keyed by their key field, and HashMap.put lets a later
                        // duplicate key replace the earlier one. Parsing a second resource
                        // therefore merges into the same map.
                        lanPacketList.put(lanData.key, lanData);
                    }
                } else if (xmlParser.getEventType() == XmlPullParser.END_TAG) {

                } else if (xmlParser.getEventType() == XmlPullParser.TEXT) {

                }
                try {
                    xmlParser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        Log.d("","");

    }
    public static String GetLanWithLanId(String lanId){
        LanguagePacketData lanData= lanPacketList.get(lanId);
        // An id with no loaded entry yields an empty string rather than null, so callers can
        // display the result directly.
        return lanData!=null?lanData.text:"";
    }
}
