/*
 * Carries the outcome of a settings-screen check; available stays false until set.
 */
package app.update;

public class UpdateResult {
    private boolean available;

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
