package brivazo.Interface;

/**
 * A debug hook: maps each URL a web view loads to the one to load instead.
 */
public interface MGWebViewDebugClientInterface {
    String getMapUrl(String url);
}
