package brivazo.Interface;

/**
 * A kernel's SSL error handler: the load goes on or stops.
 */
public interface SslErrorHandlerInterface {

    void proceed();

    void cancel();
}
