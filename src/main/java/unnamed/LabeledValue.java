package unnamed;

/**
 * A text together with a number and a flag.
 */
public final class LabeledValue {
    public String text;
    public int count;
    public boolean enabled;


    /**
     * Stores the three values exactly as given, without checks.
     */
    public LabeledValue(String text, int count, boolean enabled) {
        this.text = text;
        this.count = count;
        this.enabled = enabled;
    }
}
