package brivazo.Interface;

/**
 * An HTTP authentication request of a kernel whose handler type is not the platform's (X5).
 */
public interface HttpAuthHandlerInterface {

    void proceed(String username, String password);

    void cancel();
}
