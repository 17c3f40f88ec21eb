/*
 * Holds the values of one download entry: name, platform and product version, os, arch, vendor and
 * an international flag. All are set once by the constructor and exposed only through getters,
 * with no setters or checks, so whatever is passed in, including null, is returned unchanged.
 */
package evtator;

/**
 * Details of one JRE download as listed in the runtimes config file.
 */

public class RuntimeDownload {

    private String name;
    private String platformVersion;
    private String productVersion;
    private String os;
    private String arch;
    private String vendor;
    private boolean international;

    /**
     * Both versions are plain strings in adjacent positions, so swapping platformVersion and
     * productVersion still compiles.
     */
    public RuntimeDownload(String name, String platformVersion, String productVersion, String os, String arch,
            String vendor, boolean international) {
        super();
        this.name = name;
        this.platformVersion = platformVersion;
        this.productVersion = productVersion;
        this.os = os;
        this.arch = arch;
        this.vendor = vendor;
        this.international = international;
    }

    public String getName() {
        return name;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getOs() {
        return os;
    }

    public String getArch() {
        return arch;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isInternational() {
        return international;
    }
}
