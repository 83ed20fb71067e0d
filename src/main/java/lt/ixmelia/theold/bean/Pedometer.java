package lt.ixmelia.theold.bean;

/**
 * 计步信息(某日的步数)
 */
public class Pedometer {

    /** 日期 yyyy-MM-dd */
    private String date = "";
    /** 步数 */
    private int steps;
    /** 排名(超过的百分比) */
    private int rank;
    /** 是否已从服务器更新完成 1 是 0 否 */
    private int infoUpdate;

    /**
     * This constructor leaves date as "" rather than null, and steps, rank and infoUpdate at 0, so
     * the record reads as not updated.
     */
    public Pedometer() {
    }

    public Pedometer(String date, int steps, int rank, int infoUpdate) {
        this.date = date;
        this.steps = steps;
        this.rank = rank;
        this.infoUpdate = infoUpdate;
    }

    public String getDate() {
        return date;
    }

    public int getSteps() {
        return steps;
    }

    public int getRank() {
        return rank;
    }

    public int getInfoUpdate() {
        return infoUpdate;
    }

    @Override
    public String toString() {
        return "Pedometer{" + "date='" + date + '\'' + ", steps=" + steps + ", rank=" + rank
                + ", infoUpdate=" + infoUpdate + '}';
    }
}
