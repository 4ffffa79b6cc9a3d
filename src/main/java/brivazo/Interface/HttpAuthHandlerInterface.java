package brivazo.Interface;

/**
 * An HTTP authentication request from a kernel that has its own handler type.
 */
public interface HttpAuthHandlerInterface {
}
