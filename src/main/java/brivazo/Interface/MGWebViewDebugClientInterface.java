package brivazo.Interface;

/**
 * Debug hook of a kernel: every URL the kernel loads is first mapped through it.
 */
public interface MGWebViewDebugClientInterface {

    String getMapUrl(String url);
}
