/*
 * Parses a JSON array of province objects, each with a "name" and a "sub" string that itself holds
 * a JSON array of city names, and answers province and city lists from it. changeToJSONArray must
 * run first, since the other methods read the static ja it sets.
 */
package com.obbetia.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 读取城市数据库
 *
 */
public class ReadJson {

    /**
     * Holds the last parse; a failed parse leaves an empty array, so no province is listed.
     */
    private static JSONArray ja;

    /**
     * 将json字符串转换
     * @param json
     */
    public static void changeToJSONArray(String json) {
        try {
            ja = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ja = new JSONArray();
        }
    }

    /**
     * 获取省份信息
     */
    public static List<String> getProvince() {
        List<String> province = new ArrayList<String>();
        // Index 0 is a fixed prompt entry, so province i of the array lands at list index i + 1.
        province.add("请选择省份");
        try {
            for (int i = 0; i < ja.length(); i++) {
                province.add(ja.getJSONObject(i).getString("name"));
            }
            return province;
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed entry discards the partial list and yields null.
            return null;
        }
    }

    /**
     * 根据省名获取城市列表
     * @param pro 省名
     */
    public static List<String> getCity(String pro) {
        
    	if(pro == null || pro.equals(""))
    	{
    		return null;
    	}
        List<String> city = new ArrayList<String>();
        try {
            for (int i = 0; i < ja.length(); i++) {
                if (pro.equals(ja.getJSONObject(i).getString("name"))) {
                    String cityString = ja.getJSONObject(i).getString("sub");
                    // This local shadows the field and holds only the matched province's cities.
                    JSONArray ja = new JSONArray(cityString);
                    for(int j =0;j<ja.length();j++)
                    {
                    	city.add(ja.get(j).toString());
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            city = null;
        }
        // Empty list when no province matches; null for an empty name or a parse error.
        return city;
    }
}
