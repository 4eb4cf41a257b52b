// Stand-in for the Umeng push SDK's UMessage (push server not available here): a pushed message.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String custom;
    public String ticker;
    public Map<String, String> extra;
}
