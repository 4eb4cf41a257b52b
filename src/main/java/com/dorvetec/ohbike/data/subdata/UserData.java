/*
 * Holds the logged-in user's token, id, nickname and contact and third-party login values.
 * ParseUserData fills token, id and nickname from a server reply. The two clear methods reset only
 * token and id.
 */
package com.dorvetec.ohbike.data.subdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息表
 */

public class UserData {
    public int userId ;
    //用来 在发起请求的时候启用 不用暴露相关的东西
    public String userToken = "" ;

    public int isCheckBox;

    //email地址或者电话号码
    public String userEmailAddressOrPhoneNumber = "";

    //第三方登录用到的对应的数据值
    public String thirdToken = "" ;
    public String thirdOpenId = "" ;

    private String userNickName = "";

    public String avatarImageUrl = "" ;

    //用户选择的城市
    public String userChooseArea ;

    public UserData(){
        this.userToken = "";
        this.userNickName = "" ;
        this.avatarImageUrl = "";
        // A new user starts with isCheckBox 1 and empty token, nickname and avatar.
        this.isCheckBox = 1;
    }

    //解析用户数据
    public void ParseUserData(String content){
        JSONObject objectInstance = null;
        try {
            objectInstance = new JSONObject(content);
            // Expects a reply shaped like {"data":{"userToken":"t","userId":"42","nickName":"n"}},
            // which yields userId 42.
            JSONObject detailData = objectInstance.getJSONObject("data");
            String userToken = detailData.getString("userToken");
            // userId arrives as a string; a non-numeric value throws NumberFormatException, which
            // the JSONException catch does not handle.
            int userId = Integer.parseInt(detailData.getString("userId"));
            String userNickName = detailData.getString("nickName");
            // All three values are read before any field is assigned.
            this.userToken = userToken;
            this.userId = userId;
            this.userNickName = userNickName;
        } catch (JSONException e) {
            // On a JSON error no field is changed.
            e.printStackTrace();
        }


    }

    //获取nickname
    public String GetUserNickName(){
        return this.userNickName;
    }

    //设置nickname
    public void SetUserNickName(String data){
        this.userNickName = data;
    }

    public void clearAllUserData(){
        this.userToken = "";
        // Integer.MIN_VALUE marks "no user"; nickname, contact and third-party fields keep their
        // values.
        this.userId = Integer.MIN_VALUE ;
    }
    public void clearBaseUserData(){
        this.userToken = "";
        this.userId = Integer.MIN_VALUE ;
    }
}
