/*
 * A circle, held as a centre EnclosurePoint p and an int radius r.
 */
package cn.bridabex.vehicle.bean.fence;

public class EnclosureCircleArea {
    /// <summary>
    /// 圆点
    /// </summary>
    public EnclosurePoint p;

    /// <summary>
    /// 圆半径, 米
    /// </summary>
    public int r;
}
