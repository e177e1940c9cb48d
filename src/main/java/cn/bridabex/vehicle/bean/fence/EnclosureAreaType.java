/*
 * Gives each area kind a fixed int code through getValue: None is 0 and the rest are 1 to 3 in
 * declared order.
 */
package cn.bridabex.vehicle.bean.fence;

public enum EnclosureAreaType {
    None(0),
    圆形(1),
    矩形(2),
    多边形(3),
    ;

    private final int id;

    EnclosureAreaType(int id) {
        this.id =id;
    }

    public int getValue() {
        return id;
    }
}
