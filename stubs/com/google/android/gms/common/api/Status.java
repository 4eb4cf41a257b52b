// Stand-in for Play services' Status (Play services not available here): a status code, 0 is success.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Negative codes count as failure here; Play services counts every code up to 0 as
        // success.
        return statusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
