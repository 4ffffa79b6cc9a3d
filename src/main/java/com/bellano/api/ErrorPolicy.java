package com.bellano.api;

/**
 * How a request's failure is shown: whether an error toast and a result toast may appear, and the
 * texts for a network and a server error ("" for BaseApi's own).
 */
final class ErrorPolicy {
    private final boolean showError;
    private final boolean showToast;
    private final String netErrorMessage;
    private final String serverErrorMessage;

    ErrorPolicy(boolean showError, boolean showToast, String netErrorMessage, String serverErrorMessage) {
        this.showError = showError;
        this.showToast = showToast;
        this.netErrorMessage = netErrorMessage;
        this.serverErrorMessage = serverErrorMessage;
    }

    boolean isShowError() {
        return showError;
    }

    boolean isShowToast() {
        return showToast;
    }

    String getNetErrorMessage() {
        return netErrorMessage;
    }

    String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
