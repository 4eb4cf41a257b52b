package com.dorvetec.ohbike.googlemapservice.delegate;

import com.dorvetec.ohbike.data.MapLatLng;

/**
 * 地图定位回调方法
 */
public interface OnMylocationCallback {
    /**
     * 我的位置发生改变调用的方法
     * 参数一为 改变之后的位置信息
     */
    public void mylocationHaveChanged(MapLatLng location) ;

}
