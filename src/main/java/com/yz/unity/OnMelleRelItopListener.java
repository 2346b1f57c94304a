package com.yz.unity;

/**
 * 公会的回调接口
 * @ClassName: OnMelleRelItopListener
 *
 */
public interface OnMelleRelItopListener {

     /**
          * 回调方法
          * @param moduleName 对应功能的module名,	如果换调用的api接口, moduleName为api
          * @param funcName 对应功能的funchName名,如果是调用的是api接口,funcName为接口名
          * @param result 返回结果, json字符串
          */
     public void onMellerelItop(String moduleName,String funcName,String result);
     
}
