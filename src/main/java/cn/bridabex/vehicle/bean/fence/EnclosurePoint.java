/*
 * A point as two doubles, lng and lat, shared by the circle, rectangle and point-list shapes.
 */
package cn.bridabex.vehicle.bean.fence;

public class EnclosurePoint {
    public double lng;
    public double lat;
}
