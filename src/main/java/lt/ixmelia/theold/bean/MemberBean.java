package lt.ixmelia.theold.bean;

/**
 * 设备成员(家庭成员 / 通讯录白名单 / 邀请中的号码)
 */
public class MemberBean {

    /** 账号(手机号) */
    private String account;
    /** 关系(称呼) */
    private String relation;
    /** 0 me, 1 primary, 2 me & primary, 3 invitation, 4 others */
    private int flag;
    /** 白名单编辑动作: 1 删除, 2 添加/修改 */
    private int action;
    /** 是否可编辑(白名单号码) */
    private boolean canEdit;

    /**
     * Unset fields are null, 0 and false; flag 0 reads as "me", and action 0 matches neither edit
     * action.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    @Override
    public String toString() {
        return "MemberBean{" + "account='" + account + '\'' + ", relation='" + relation + '\''
                + ", flag=" + flag + ", action=" + action + ", canEdit=" + canEdit + '}';
    }
}
