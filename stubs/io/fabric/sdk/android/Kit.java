// Stand-in for Fabric's Kit (Fabric is not available here): something Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
