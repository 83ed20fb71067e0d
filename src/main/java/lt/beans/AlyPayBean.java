package lt.beans;

public class AlyPayBean {
    /**
     * Has no setter, so it stays null unless filled by reflection.
     */
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }
}
