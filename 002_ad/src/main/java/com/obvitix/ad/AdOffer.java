/*
 * Serializable bean for one ad offer, filled and read through its accessors; AdDataHandle reads
 * the package name to decide whether an offer is already installed or passes its filter.
 */
package com.obvitix.ad;

import java.io.Serializable;

public class AdOffer implements Serializable {
    /**
     * Labels for the acquisition flow; acquisitionFlow is a free string, and nothing in this class
     * checks it against them.
     */
    public static final String ACQ_CPC = "CPC";
    public static final String ACQ_CPI = "CPI";
    public static final String ACQ_CPA = "CPA";
    /**
     * id is a primitive, so it reads 0 until setId is called.
     */
    private int id;
    /**
     * Apart from id, fields are package-private, so classes in this package can set them without
     * the setters.
     */
    String description;
    String category;
    String packageName;
    String name;
    String icon_url;
    /**
     * size and installs are kept as text and never parsed here; rate defaults to 0 when unset.
     */
    String size;
    float rate;
    String camp_id;
    String installs;
    String acquisitionFlow;
    String platformVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String appPackageName) {
        this.packageName = appPackageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getCamp_id() {
        return camp_id;
    }

    public void setCamp_id(String camp_id) {
        this.camp_id = camp_id;
    }

    public String getInstalls() {
        return installs;
    }

    public void setInstalls(String installs) {
        this.installs = installs;
    }

    public String getAcquisitionFlow() {
        return acquisitionFlow;
    }

    public void setAcquisitionFlow(String acquisitionFlow) {
        this.acquisitionFlow = acquisitionFlow;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    @Override
    public String toString() {
        // Lists only id, campaign, name, description, icon, category and package; size, rate,
        // installs, acquisition flow and platform version are left out, and unset strings print as
        // null.
        return new StringBuffer()
                .append("id: ").append(getId())
                .append("  camp_id: ").append(getCamp_id())
                .append("  name: ").append(getName())
                .append("  description: ").append(getDescription())
                .append("  icon_url: ").append(getIcon_url())
                .append("  category: ").append(getCategory())
                .append("  packageName: ").append(getPackageName())
                .toString();
    }
}
