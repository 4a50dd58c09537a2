package app.event;

/**
 * An event posted on the app's buses: a key naming the event and a value carried with it.
 */
public class EventMessage<T> {
    private final String key;
    private final T value;

    public EventMessage(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public T getData() {
        return value;
    }
}
