/*
 * A rectangle, held as two EnclosurePoint corners, lt and rb.
 */
package cn.bridabex.vehicle.bean.fence;

public class EnclosureRectangleArea {

    /// <summary>
    /// 左上角
    /// </summary>
    public EnclosurePoint lt;
    /// <summary>
    /// 右下角
    /// </summary>
    public EnclosurePoint rb;
}
