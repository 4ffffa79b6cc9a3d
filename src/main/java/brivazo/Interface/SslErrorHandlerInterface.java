package brivazo.Interface;

/**
 * Decides a TLS error of any kernel: go on or stop.
 */
public interface SslErrorHandlerInterface {
    void cancel();

    void proceed();
}
