/*
 * Holds one value together with its code. setData sets both at once, and until it is called an
 * event reads code 0 and a null value.
 */
package com.prisario.browser.event;

/**
 * The older main screen's command over the event bus: a code (100-106, see ActivityMain.onEvent)
 * with an optional value.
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
