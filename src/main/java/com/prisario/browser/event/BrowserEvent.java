package com.prisario.browser.event;

/**
 * An event of the older screens on the bus: a type code (100-106) and its data.
 */
public class BrowserEvent {
    private Object data;
    private int type;

    public void setData(Object data, int type) {
        this.data = data;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
