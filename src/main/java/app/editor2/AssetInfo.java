package app.editor2;

import app.serialization.Row;

public final class AssetInfo {
    @Row("uuid") public String uuid;
    @Row("name") public String name;
    @Row("assetType") public String assetType;
    @Row("isDevelopment") public boolean isDevelopment;
    @Row("imageId") public String imageId;
}
