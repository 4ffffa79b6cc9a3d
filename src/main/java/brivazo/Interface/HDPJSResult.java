package brivazo.Interface;

/**
 * The answer to a page's alert, confirm or prompt, whatever kernel asked it.
 */
public interface HDPJSResult {

    void confirm();

    void confirmWithResult(String result);

    void cancel();
}
