/*
 * A marker with no methods that extends Serializable, so every fence shape and result type can be
 * passed as one type.
 */
package cn.bridabex.vehicle.bean.fence;

import java.io.Serializable;

public interface EnclosurePostInterface extends Serializable {
    /**
     * 占位符
     */
}
