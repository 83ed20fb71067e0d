package lt.beans;

public class GoodsTradeBean {
    private String goods;

    /**
     * Only returns goods; nothing is changed.
     */
    public String change() {
        return goods;
    }
}
