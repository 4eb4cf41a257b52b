/*
 * A field-only container gathering the details of one support report; every field starts as null.
 */
package com.dorvetec.ohbike.data;

import java.util.ArrayList;

import org.json.JSONArray;

public class ZendeskModel {
    public String orderId;
    public MapLatLng userLocation;
    public ArrayList<String> imageTokenList;
    public String firstName;
    public String lastName;
    public String plateNumber;
    public String region;
    public String bikeId;
    public String issueType;
    public JSONArray issueList;
    public String remark;
    public JSONArray issueListNumber;
}
