package lt.ixmelia.theold.bean;

/**
 * POI搜索提示项(名称, 所属区域)
 */
public class PositonInfo {

    private String name;
    private String district;

    /**
     * Both values are fixed here and shown as the two lines of a search row.
     */
    public PositonInfo(String name, String district) {
        this.name = name;
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }
}
