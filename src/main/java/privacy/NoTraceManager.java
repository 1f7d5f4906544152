/*
 * One shared instance keeps the flag in a volatile field, so a change made on one thread is seen
 * by reads on any other. setEnabled and setNoTrace set the same flag.
 */
package privacy;

/**
 * Incognito ("no trace") state of the browser: while on, new tabs keep no history.
 * It lasts for the running process only.
 */
public class NoTraceManager {

    private static final NoTraceManager instance = new NoTraceManager();
    private volatile boolean noTrace;

    public static NoTraceManager getInstance() {
        return instance;
    }

    public boolean isNoTrace() {
        return noTrace;
    }

    public void setNoTrace(boolean noTrace) {
        this.noTrace = noTrace;
    }

    public void setEnabled(boolean enabled) {
        setNoTrace(enabled);
    }
}
