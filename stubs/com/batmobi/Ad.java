// Stand-in (see BatmobiLib): one native ad offer.
package com.batmobi;

public class Ad {
    private final String campId, name, packageName, icon, description, size, installs, appType, url;
    private final float storeRating;

    Ad(String campId, String name, String packageName, String icon, String description, String size,
            String installs, String appType, float storeRating, String url) {
        this.campId = campId;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.description = description;
        this.size = size;
        this.installs = installs;
        this.appType = appType;
        this.storeRating = storeRating;
        this.url = url;
    }

    public String getCampId() { return campId; }
    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public String getIcon() { return icon; }
    public String getDescription() { return description; }
    public String getSize() { return size; }
    public String getInstalls() { return installs; }
    public String getAppType() { return appType; }
    public float getStoreRating() { return storeRating; }
    /** The offer's link, which a click opens. */
    public String getUrl() { return url; }
}
