/*
 * A serializable record with a long t, a string l and two dates ct and mt; EnclosureBaseItem keeps
 * a list of these in ts.
 */
package cn.bridabex.vehicle.bean.fence;

import java.io.Serializable;
import java.util.Date;

/**
 * 模型
 */
public class FenceTerminals implements Serializable{
    public long t;
    public String l;
    public Date ct;
    public Date mt;
}
