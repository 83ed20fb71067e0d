package lt.beans;

public class InviteMemberBean {
    /**
     * Has no setters, so both stay null unless filled by reflection.
     */
    private String phone;
    private String alias;

    public String getPhone() {
        return phone;
    }

    public String getAlias() {
        return alias;
    }
}
