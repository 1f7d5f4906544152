/*
 * A mutable command message: code and value are set at construction or later through init, and
 * setData and getType are aliases for init and getCode.
 */
package event;

/**
 * A browser command sent over the event bus: a code saying what to do, with an optional value.
 * Codes MainActivity handles: 100 show home, 101 reapply settings, 103 reload auto night, 104
 * update the notification, 105 close the tab, 107 open a URL (String), 1200 go back, 1201 open a
 * URL in a new tab (String), 1202 flip-top visibility (Integer).
 */
public class CommandEvent {
    private int code;
    private Object value;

    /**
     * Leaves code at 0 and value null until init or setData fills them.
     */
    public CommandEvent() {
    }

    public CommandEvent(int code) {
        this.code = code;
    }

    public void init(Object value, int code) {
        this.value = value;
        this.code = code;
    }

    public void setData(Object value, int code) {
        init(value, code);
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return code;
    }

    public Object getValue() {
        return value;
    }
}
