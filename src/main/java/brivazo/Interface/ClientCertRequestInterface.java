package brivazo.Interface;

/**
 * A client certificate request of a kernel whose request type is not the platform's (X5).
 */
public interface ClientCertRequestInterface {

    String getHost();

    void ignore();

    void cancel();
}
