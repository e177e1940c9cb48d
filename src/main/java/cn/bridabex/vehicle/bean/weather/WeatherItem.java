/*
 * Weather for one city: a status flag, travel and wash indexes, and the temperature and conditions
 * as strings. The nested WeatherResult wraps it in JsonResult.
 */
package cn.bridabex.vehicle.bean.weather;

import cn.bridabex.vehicle.bean.JsonResult;

public class WeatherItem {
    public boolean status;
    public String index_travel;
    public String index_wash;
    public String currentcity;
    public String temperature;
    public String weather;

    public class WeatherResult extends JsonResult<WeatherItem> {

    }
}
