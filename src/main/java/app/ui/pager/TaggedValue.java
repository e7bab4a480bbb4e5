package app.ui.pager;

/**
 * Pairs a value with its list position; it can be created only inside this package.
 */
public class TaggedValue<T> {

    private T value;
    private int position;


    TaggedValue(T value, int position) {
        this.value = value;
        this.position = position;
    }

    /**
     * Get the value
     *
     * @return The value
     */
    public T getValue() {
        return value;
    }

    /**
     * Get the position
     *
     * @return The position
     */
    public int getPosition() {
        return  position;
    }
}
