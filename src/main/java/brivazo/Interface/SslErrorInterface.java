package brivazo.Interface;

/**
 * A TLS error reported by a kernel that has its own error type.
 */
public interface SslErrorInterface {
}
