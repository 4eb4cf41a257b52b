/*
 * Reads the device's primary locale, applies it to the given context's resources, and returns it
 * as "language-country", for example "en-US". From API 24 on the locale is the first LocaleList
 * entry; on older versions it is Locale.getDefault().
 */
package com.dorvetec.ohbike.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class SystemLauguageUtil {
    public static String getCurrentLauguage(Context mContext) {

        StringBuilder sb = new StringBuilder();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale= LocaleList.getDefault().get(0);
            String mCurrentLanguage = locale.getLanguage();
            String country = locale.getCountry();
            // getCountry returns an empty string when the locale has no region, giving a value
            // such as "en-".
            sb.append(mCurrentLanguage+"-"+country);
        }else{
            locale = Locale.getDefault();
            String mCurrentLanguage = locale.getLanguage();
            String country = locale.getCountry();
            sb.append(mCurrentLanguage+"-"+country);
        }


        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        // This writes into the configuration of mContext's Resources, so later string lookups
        // through those resources use this locale.
        res.updateConfiguration(conf, dm);
        return sb.toString();
    }
}
