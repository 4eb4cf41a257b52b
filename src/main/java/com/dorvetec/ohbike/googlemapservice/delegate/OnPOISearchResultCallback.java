/*
 * Declares a single-method listener that receives POI detail data as one String.
 */
package com.dorvetec.ohbike.googlemapservice.delegate;

public interface OnPOISearchResultCallback {


    /**
     *  函数回调 ， 可以将搜索得到的POI数据返回到页面中展示
     */
    public void OnPOIDetailInformationCallback(String data);

}
