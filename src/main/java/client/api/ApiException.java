/*
 * Exception whose message is the status code, a colon and the status message, with a null message
 * treated as empty: code 8 with no message gives "8: ".
 */
package client.api;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    public ApiException(Status status) {
        super(describe(status));
    }

    private static String describe(Status status) {
        int statusCode = status.getStatusCode();
        String statusString = status.getStatusMessage();
        if (statusString == null) {
            statusString = "";
        }
        return new StringBuilder(String.valueOf(statusString).length() + 13).append(statusCode).append(": ").append(statusString).toString();
    }
}
