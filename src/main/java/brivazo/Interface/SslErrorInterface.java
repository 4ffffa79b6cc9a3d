package brivazo.Interface;

/**
 * An SSL error of a kernel whose error type is not the platform's (X5).
 */
public interface SslErrorInterface {

    int getPrimaryError();

    String getUrl();
}
