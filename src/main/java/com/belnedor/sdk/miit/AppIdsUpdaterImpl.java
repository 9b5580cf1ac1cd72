/*
 * Splits newline-separated "key:value" text into a map and stores it in the shared static ids
 * field. getOAID reads the "OAID" entry from that map, and it returns the empty string before any
 * callback has run or when that entry is absent.
 */
package com.belnedor.sdk.miit;

import java.util.HashMap;
import java.util.Map;

public class AppIdsUpdaterImpl implements MiitHelper.AppIdsUpdater {

    // 存储获取到的设备标识符
    public static Map<String, String> ids;

    // 实现MiitHelper.AppIdsUpdater接口的onIdsAvailable方法，当获取到设备标识符时会回调该方法
    @Override
    public void onIdsAvailable(String idstr) {

        // 将从SDK获取到的字符串类型的设备标识符解析为Map类型（每行一个"键:值"）
        String[] lines = idstr.split("\n");
        Map<String, String> map = new HashMap<>();
        for (String item : lines){
            String[] keyValue = item.split(":");
            map.put(keyValue[0], keyValue[1]);
        }
        // The map is published only after every line is parsed, so getOAID never sees a partly
        // filled map; each callback replaces the previous map whole.
        ids = map;

    }

    public static String getOAID(){
        if(ids == null){
            return "";
        }

        if (ids.containsKey("OAID")){
            return ids.get("OAID");
        }else {
            return "";
        }
    }
}
