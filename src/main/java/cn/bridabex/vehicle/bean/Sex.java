/*
 * Maps a person's sex to a numeric id, read with getValue: None is 0, 男 is 1, 女 is 2.
 */
package cn.bridabex.vehicle.bean;

/**
 * Gson reads and writes it by name ("None", "男", "女").
 */
public enum Sex {
    None(0),
    男(1),
    女(2),
    ;

    private final int id;

    Sex(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }
}
