package brivazo.Interface;

/**
 * The XCore kernel's web view, made by reflection; it also tells its engine version.
 */
public interface XCoreWebViewInterface extends WebViewInterface {
    String getVersion();
}
