// Stand-in for Play services' OnFailureListener (Play services not available here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
