package brivazo.Interface;

/**
 * The XCore kernel, which HDPView creates by reflection; WebStatistics reads its version.
 */
public interface XCoreWebViewInterface extends WebViewInterface {

    String getVersion();
}
