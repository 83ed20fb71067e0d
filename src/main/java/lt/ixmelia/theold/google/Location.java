package lt.ixmelia.theold.google;

/**
 * 地理编码结果
 */
public class Location {

    private String address;

    /**
     * The address is set once here, and the class has no setter.
     */
    public Location(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
