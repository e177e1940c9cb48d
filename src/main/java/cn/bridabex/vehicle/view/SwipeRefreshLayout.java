/*
 * Empty class that serves as the base type of MultiSwipeRefreshLayout.
 */
package cn.bridabex.vehicle.view;

public class SwipeRefreshLayout {

}
