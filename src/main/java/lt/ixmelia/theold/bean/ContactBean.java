package lt.ixmelia.theold.bean;

/**
 * 系统通讯录联系人
 */
public class ContactBean {

    /**
     * contactId has no setter, so it stays 0 unless set elsewhere in this class.
     */
    private long contactId;
    private String desplayName;
    private String phoneNum;
    /** 排序用的拼音 */
    private String sortKey;
    /**
     * photoId is a Long and may be null; it has only a setter.
     */
    private Long photoId;
    private String lookUpKey;

    public long getContactId() {
        return contactId;
    }

    public String getDesplayName() {
        return desplayName;
    }

    public void setDesplayName(String desplayName) {
        this.desplayName = desplayName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }
}
