/*
 * Holds the parts of an object id as plain fields: a CreationTime date and int Increment, Machine,
 * Pid and Timestamp values.
 */
package cn.bridabex.vehicle.bean.trip;

import java.util.Date;

public class ObjectId {
    public Date CreationTime;
    public int Increment;
    public int Machine;
    public int Pid;
    public int Timestamp;
}
