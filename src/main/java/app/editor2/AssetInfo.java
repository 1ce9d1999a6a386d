/*
 * Holds one asset record that Gson maps from JSON keys named like its fields; it has no behavior.
 */
package app.editor2;

import com.google.gson.annotations.SerializedName;

public final class AssetInfo {
    @SerializedName("uuid") public String uuid;
    @SerializedName("name") public String name;
    @SerializedName("assetType") public String assetType;
    @SerializedName("isDevelopment") public boolean isDevelopment;
    @SerializedName("imageId") public String imageId;
}
