/*
 * One maintenance entry: a name, an int sort order, and whether it is selected.
 */
package cn.bridabex.vehicle.bean.maintain;

public class MaintainItem {
    public String name;
    public int order;
    public boolean selected;
}
