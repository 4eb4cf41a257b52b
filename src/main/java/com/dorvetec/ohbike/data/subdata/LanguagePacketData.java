/*
 * Reads one language entry's id, text and key from attributes 0, 1 and 2 of the parser's current
 * element; id falls back to -1.
 */
package com.dorvetec.ohbike.data.subdata;

import android.content.res.XmlResourceParser;

public class LanguagePacketData {
    public int id ;
    public String text;
    public String key;

    public LanguagePacketData(){

    }
    public void ParserFromXml(XmlResourceParser parser){
        this.id = parser.getAttributeIntValue(0,  -1) ;
        this.text =  parser.getAttributeValue(1) ;
        this.key =  parser.getAttributeValue(2) ;
    }
}
