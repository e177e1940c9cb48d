/*
 * One metadata reading: a Byte id, an int value type, and string lists of values, units and
 * descriptions.
 */
package cn.bridabex.vehicle.bean.exam;

import java.util.List;

public class OBDMetadataItem {
    public Byte id;
    public int value_type;
    public List<String> values;
    public List<String> unit;
    public List<String> des;
}
