package brivazo.Interface;

/**
 * The answer to a JS dialog (alert, confirm, prompt) of any kernel.
 */
public interface HDPJSResult {
    void confirm();

    void confirmWithResult(String result);

    void cancel();
}
