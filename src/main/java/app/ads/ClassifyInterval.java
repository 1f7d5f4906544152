/*
 * Mutable holder for one classify entry: a classify string, a main and an extra count, a banner
 * string and an int of flags, each with a plain getter and setter and no checks; counts and flags
 * start at 0 and the strings at null.
 */
package app.ads;

public class ClassifyInterval {
    private String classify;
    private int mainCount;
    private int extraCount;
    private String banner;
    private int flags;

    public String getBanner() {
        return this.banner;
    }

    public String getClassify() {
        return this.classify;
    }

    public int getExtraCount() {
        return this.extraCount;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getMainCount() {
        return this.mainCount;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMainCount(int mainCount) {
        this.mainCount = mainCount;
    }

    @Override
    public String toString() {
        // Only classify is quoted in the output; null strings print as "null".
        return "ClassifyInterval{classify='" + this.classify + "', mainCount=" + this.mainCount + ", extraCount=" + this.extraCount + ", banner=" + this.banner + ", flags=" + this.flags + '}';
    }
}
