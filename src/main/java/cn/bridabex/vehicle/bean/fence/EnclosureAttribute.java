/*
 * Each attribute's getValue is a distinct bit (1, 2, 8, 32), so several can be OR-ed into one int:
 * 1 | 8 gives 9.
 */
package cn.bridabex.vehicle.bean.fence;

public enum EnclosureAttribute {
    根据时间(1),
    限速(2),
    进围栏报警(8),
    出围栏报警(32),
    ;

    private final int id;

    EnclosureAttribute(int id){
        this.id =id;
    }
    public int getValue(){
        return this.id;
    }
}
