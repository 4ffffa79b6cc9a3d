package brivazo.Interface;

/**
 * A client certificate request from a kernel that has its own request type.
 */
public interface ClientCertRequestInterface {
}
