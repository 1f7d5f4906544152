package app.download;

public class ProgressListener {
    /**
     * Does nothing by default. Subclasses call super so that every inherited threshold still
     * fires.
     */
    public void onProgressChanged(int oldProgress, int newProgress) {
    }
}
