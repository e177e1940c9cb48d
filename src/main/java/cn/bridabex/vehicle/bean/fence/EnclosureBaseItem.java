/*
 * Carries one fence definition: identity, owning terminal and department, active window, attribute
 * flags, speed limit and match times, with the shape geometry in the generic field obj. The static
 * subclasses fix obj to a circle, a list of points or a rectangle. Each has a Result twin that
 * wraps the same shape in JsonResult, and all of them implement EnclosurePostInterface so they
 * share one serializable type. FenceListResult wraps a list whose obj is left as Object, so a list
 * can mix shapes, but no concrete geometry type is fixed there.
 */
package cn.bridabex.vehicle.bean.fence;

import cn.bridabex.vehicle.bean.JsonResult;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class EnclosureBaseItem<T> implements Serializable {
    public int Id;
    public Date Created;
    public Date Modified;
    public String TerminalId;
    /**
     * Name
     */
    public String Name;
    /**
     * 描述
     */
    public String Description;
    public String DepartmentId;
    public int type;
    public boolean Enable;
    /**
     * 有效  开始 分
     */
    public int StartTicks;
    /**
     * 有效 结束 分
     */
    public int EndTicks;
    /**
     * *           <Enables>
     * *             <Enable value="0x01" disc="根据时间" />
     * *             <Enable value="0x02" disc="限速" />
     * *             <Enable value="0x08" disc="进围栏报警" />
     * *             <Enable value="0x20" disc="出围栏报警" />
     * *           </Enables>
     */
    public int Attributes;
    public float MaxSpeed;
    /// <summary>
    /// 限速持续时间
    /// </summary>
    public int OverSpeedDuration;
    /// <summary>
    /// 起始时间
    /// </summary>
    public Date StartTime;
    /// <summary>
    /// 结束时间
    /// </summary>
    public Date EndTime;
    /// <summary>
    /// 上次匹配GPS数据的开始时间
    /// </summary>
    public Date LastMatchStartTime;
    /// <summary>
    /// 上次匹配GPS数据的完成时间
    /// </summary>
    public Date LastMatchDataCompletionTime;

    /// <summary>
    /// 围栏数据
    /// </summary>
    public T obj;

    /**
     * Each entry links a terminal to this fence; the list can be null when the payload leaves it
     * out.
     */
    public List<FenceTerminals> ts;

    public static class CircleResult extends JsonResult<EnclosureBaseItem<EnclosureCircleArea>> implements EnclosurePostInterface {
    }
    public static class Circle extends EnclosureBaseItem<EnclosureCircleArea> implements EnclosurePostInterface {
    }

    public static class PoltResult extends JsonResult<EnclosureBaseItem<List<EnclosurePoint>>> implements EnclosurePostInterface {
    }
    public static class Polt extends EnclosureBaseItem<List<EnclosurePoint>> implements EnclosurePostInterface {
    }


    public static class RectangleResult extends JsonResult<EnclosureBaseItem<EnclosureRectangleArea>> implements EnclosurePostInterface {
    }
    public static class Rectangle extends EnclosureBaseItem<EnclosureRectangleArea> implements EnclosurePostInterface {
    }

    /**
     * Because obj is Object here, Gson fills it from JSON with generic maps, lists and numbers
     * rather than EnclosurePoint or area objects, so callers must convert it themselves.
     */
    public static class FenceListResult extends JsonResult<List<EnclosureBaseItem<Object>>> implements Serializable{

    }

}
