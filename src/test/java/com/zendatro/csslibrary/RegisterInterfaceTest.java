package com.zendatro.csslibrary;

import org.junit.Test;

import lt.ixmelia.theold.CloudAppTest;

import static org.junit.Assert.assertEquals;

/** G1: RegisterInterface's calls, pointed at the stand-in through its package's settings. */
public class RegisterInterfaceTest extends CloudAppTest {

    @Test
    public void registerThenANewPasswordWithTheTextedCodeLogsIn() {
        // The watch and its key must exist at the cloud before register names them.
        cloud.addWatch("c6c00001", "akey0001", "QRc6c00001");
        // These URL fields are static. HOST ends in "/" because each path is appended straight
        // after it.
        RegisterInterface.HOST = "http://127.0.0.1:" + cloud.httpPort() + "/";
        RegisterInterface.path = RegisterInterface.HOST + "3rd_reg";
        RegisterInterface.PSWLOST = RegisterInterface.HOST + "pwd_lost_2";
        RegisterInterface.PSWNEW = RegisterInterface.HOST + "pwd_new_2";
        RegisterInterface.ACTIVE_SMS = RegisterInterface.HOST + "active/sms";

        // Element 1 of each result is the answer body. state 0 is what a success looks like here.
        assertEquals("{\"state\":0}", RegisterInterface.register("c6c00001", "akey0001", "8613800000001", "8613800000001", "secret1")[1]);
        assertEquals("{\"state\":0}", RegisterInterface.requestNewPsw("c6c00001", "akey0001", "8613800000001")[1]);
        assertEquals("{\"state\":0}", RegisterInterface.setNewPsw("c6c00001", "akey0001", "8613800000001", "newer1",
                cloud.lastCode("8613800000001"))[1]);
        // Logging in with the new password proves the reset took effect.
        CssHttpUtils css = CssHttpUtils.getInstance(app).setupCSSApiWithUnamePsw("8613800000001", "newer1");
        assertEquals(200, (int) css.deviceListSync().getStatus());
    }
}
