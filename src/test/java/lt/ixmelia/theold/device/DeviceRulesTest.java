package lt.ixmelia.theold.device;

import com.galvivex.GroupDrag;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.asynctask.GetMemberTask;
import lt.ixmelia.theold.bean.MemberBean;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.PidJudgeUtils;
import lt.ixmelia.theold.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the device jobs rest on: device ids, the group string, the member flags. */
public class DeviceRulesTest extends DeviceAppTest {

    @Test
    public void deviceIdsTellTheMakeAndTheFeatures() {
        // The ids here differ in their second character; "7" answers true for this check and "6"
        // false.
        assertTrue(PidJudgeUtils.isAnHuiTel("c7c00001"));
        assertFalse(PidJudgeUtils.isAnHuiTel("c6c00001"));
        assertTrue(PidJudgeUtils.isPT33("c6c00001"));
        // Another prefix, an empty id and a null id all answer false rather than throw.
        assertFalse(PidJudgeUtils.isPT33("c1c00001") || PidJudgeUtils.isPT33("") || PidJudgeUtils.isAnHuiTel(null));
        // These ids differ only in their third character: "c" and "F" give every feature, "9"
        // calling, "4" English voice and "3" nothing; a null id also gives nothing.
        assertEquals(PidJudgeUtils.SUPPORT_ALL, PidJudgeUtils.getSupport("c1c00001"));
        assertEquals(PidJudgeUtils.SUPPORT_ALL, PidJudgeUtils.getSupport("c1F00001"));
        assertEquals(PidJudgeUtils.SUPPORT_CALLING, PidJudgeUtils.getSupport("c1900001"));
        assertEquals(PidJudgeUtils.SUPPORT_ENGLISH_VOICE, PidJudgeUtils.getSupport("c1400001"));
        assertEquals(PidJudgeUtils.SUPPORT_NOTHING, PidJudgeUtils.getSupport("c1300001"));
        assertEquals(PidJudgeUtils.SUPPORT_NOTHING, PidJudgeUtils.getSupport(null));
    }

    @Test
    public void groupStringsBuildParseAndMoveADevice() {
        ArrayList<GroupDrag> groups = new ArrayList<>(Arrays.asList(
                new GroupDrag("Home", new ArrayList<>(Arrays.asList("c6c00001", "c6c00002"))),
                new GroupDrag("Work", new ArrayList<>())));
        String info = Utils.getGroupInfoFromList(groups);
        // Groups are joined by "-", each written as its name followed by its ids after "|". An
        // empty group is just its name.
        assertEquals("Home|c6c00001|c6c00002-Work", info);
        assertEquals(Arrays.asList("Home", "Work"), Utils.getGroupData(app, info));
        // A moved id leaves its old group and goes to the end of the new one.
        assertEquals("Home|c6c00002-Work|c6c00001", Utils.changePidWithGroupInfo(info, "c6c00001", "Work"));
        assertEquals("Home|c6c00001-Work|c6c00002", Utils.changePidWithGroupInfo(info, "c6c00002", "Work"));
        // a group the string does not hold (the default group): the device only leaves its group
        assertEquals("Home|c6c00002-Work", Utils.changePidWithGroupInfo(info, "c6c00001", app.getString(R.string.defGroup)));
        // An id found in no group answers with the default group's name.
        assertEquals("Work", Utils.getPidGroupName(app, "Home|c6c00002-Work|c6c00001", "c6c00001"));
        assertEquals(app.getString(R.string.defGroup), Utils.getPidGroupName(app, "Home-Work", "c6c00001"));
        // An empty string holds no groups.
        assertTrue(Utils.getGroupData(app, "").isEmpty());
    }

    @Test
    public void memberFlagsFollowWhoAsks() {
        // FRIEND has to exist before it can follow W1.
        registerAccount(FRIEND, "pwd456");
        loggedIn(ME, "pwd123");
        boundWatch(W1);
        HttpUtils.newInstance(app).invitation(W1, "0", "13700000009");
        HttpUtils.newInstance(app).editWhiteListMulti(W1, "2,13700000008,Cook");
        follow(FRIEND, "pwd456", W1);
        // Back in as ME, so the flags read below are ME's view.
        logIn(ME, "pwd123");
        HashMap<String, MemberBean> mine = members();
        assertEquals(4, mine.size());
        assertEquals(2, mine.get(ACC).getFlag());
        assertEquals(app.getString(R.string.def_relation), mine.get(ACC).getRelation());
        MemberBean friend = mine.get(FRIEND + "@accounts.example");
        // The follower and the white-list entry both carry flag 4, but only the white-list entry
        // is editable.
        assertTrue(friend.getFlag() == 4 && !friend.isCanEdit());
        assertTrue(mine.get("13700000008").getFlag() == 4 && mine.get("13700000008").isCanEdit());
        assertEquals("Cook", mine.get("13700000008").getRelation());
        assertEquals(3, mine.get("13700000009").getFlag());

        signOut();
        logIn(FRIEND, "pwd456");
        HashMap<String, MemberBean> theirs = members();
        // Seen by FRIEND, the flags differ: ACC answers 1 and FRIEND itself 0.
        assertEquals(1, theirs.get(ACC).getFlag());
        assertEquals(0, theirs.get(FRIEND + "@accounts.example").getFlag());
    }

    private HashMap<String, MemberBean> members() {
        // The holder is a list because the anonymous listener can only capture an effectively
        // final local.
        ArrayList<HashMap<String, MemberBean>> got = new ArrayList<>();
        GetMemberTask task = new GetMemberTask(app, W1);
        task.setOnGetMembers(new GetMemberTask.OnGetMembers() {
            @Override
            public void getMemberAccount(android.content.Context context, String account) {
            }

            @Override
            public void getMember(android.content.Context context, int status, String pid, String me, HashMap<String, MemberBean> map) {
                assertEquals(200, status);
                got.add(map);
            }
        });
        task.execute();
        // The answer comes back later, so wait until the map is in before reading it.
        waitUntil(() -> !got.isEmpty());
        return got.get(0);
    }
}
