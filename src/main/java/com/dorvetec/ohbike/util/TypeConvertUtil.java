/*
 * Copies a JSON object into request parameters for the async HTTP client, and decrypts Base64 text
 * laid out as a 16-byte IV followed by ciphertext. On failure both methods log and return what
 * they have: the parameters added so far, or an empty string.
 */
package com.dorvetec.ohbike.util;

import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.util.Iterator;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeConvertUtil {

    /**
     * Each top-level key is added with the raw value from get; a key whose get throws is logged
     * and skipped.
     */
    public static RequestParams sConvertJsonObjectToRequestParams(JSONObject jsonObject) {
        RequestParams requestParams = new RequestParams();

        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key=iterator.next().toString();
            try {
                requestParams.put(key,jsonObject.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return requestParams;
    }

    public static String sDecodeAES256(String sorStr,String key){
        //解密
        byte [] sorData=Base64.decode(sorStr,Base64.DEFAULT);
        byte[] iv=new byte[16];
        System.arraycopy(sorData,0,iv,0,16);

        byte [] message=new byte[sorData.length-16];
        System.arraycopy(sorData,16,message,0,message.length);

        // The key bytes come from the platform default charset.
        SecretKeySpec secretKeySpec=new SecretKeySpec(key.getBytes(),"DESede");
        String res="";
        try {

            byte[] result = AESCrypt.decrypt(secretKeySpec,iv, message);
            // The plaintext is also decoded with the platform default charset.
            res = new String(result);
            Log.d("","");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();

        }

        return res;
    }

}
