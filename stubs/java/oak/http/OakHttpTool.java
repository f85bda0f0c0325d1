/*
 * Stand-in for the oak library's OakHttpTool, which no registry serves. It keeps what the app
 * hands it: the default headers and whether certificate validation is off.
 */
package oak.http;

import java.util.HashMap;
import java.util.Map;

public class OakHttpTool {
    private final Map<String, String> mDefaultHeaders = new HashMap<String, String>();
    private boolean mCertValidationDisabled;

    public void setDefaultHeaders(Map<String, String> headers) {
        mDefaultHeaders.clear();
        mDefaultHeaders.putAll(headers);
    }

    public void setCertValidationDisabled(boolean disabled) {
        mCertValidationDisabled = disabled;
    }
}
