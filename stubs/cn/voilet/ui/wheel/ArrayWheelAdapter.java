/*
 * Stand-in for the wheel widget library's ArrayWheelAdapter (cn.voilet.ui.wheel, not served): the
 * items a WheelView offers.
 */
package cn.voilet.ui.wheel;

public class ArrayWheelAdapter {
    final Object[] items;

    public ArrayWheelAdapter(Object[] items, byte unused) {
        this.items = items;
    }
}
