package com.zendatro.moudles;

// 社交登录 social_reg 的返回
public class MaskBean {
    /**
     * Has no setter, so it stays null unless filled by reflection.
     */
    private String lt_acc_mask;
    private String accToken;

    public String getLt_acc_mask() {
        return lt_acc_mask;
    }

    public void setAccToken(String accToken) {
        this.accToken = accToken;
    }
}
