package com.zendatro;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSHttpUtil;
import com.zendatro.API.LTConfig;
import com.zendatro.LongConn.process.CmdSocketWriter;
import com.zendatro.LongConn.process.Cmds;
import com.zendatro.LongConn.process.ParsePackKits;
import com.zendatro.moudles.ChatPakg;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.OAuthUtil;
import com.zendatro.oauth.RsyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkRulesTest {

    /**
     * Builds blocks × 64 bytes. Block 2 (bytes 128-191) is all changedBlock. The others follow a
     * pattern shifted per block, so no two blocks match. Example: byte 64 is (448 + 1) % 26 = 7,
     * which is 'h'.
     */
    private static byte[] text(int blocks, char changedBlock) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < blocks * 64; i++) {
            sb.append(i / 64 == 2 ? changedBlock : (char) ('a' + (i * 7 + i / 64) % 26));
        }
        return sb.toString().getBytes();
    }

    @Test
    public void rsyncDeltaCopiesUnchangedBlocksAndSendsChangedOnes() {
        byte[] old = text(5, 'x');
        byte[] changed = text(5, 'y');
        // Signature of the old text in 64-byte blocks. The new file is rebuilt with the same 64
        // below.
        HashMap<String, String> signature = RsyncUtils.gen_hashmap("repo", old, 64, 1);

        byte[] asm = RsyncUtils.produce_asm(changed, signature);

        assertArrayEquals(changed, RsyncUtils.generateNewFile(old, asm, 64));
        // Only block 2 differs. The delta must therefore carry those 64 bytes and leave fewer than
        // 32 bytes to point at the other four blocks.
        assertTrue("unchanged blocks are referenced, not sent", asm.length < 64 + 32);
        // A delta against unchanged input must rebuild it byte for byte.
        assertArrayEquals(old, RsyncUtils.generateNewFile(old, RsyncUtils.produce_asm(old, signature), 64));
    }

    @Test
    public void queryIsJoinedSortedAndEncodedOnlyWhenAsked() {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "x y");
        params.put("a", "1&2");
        // Keys come out sorted. When asked, values are form-encoded: '&' becomes %26 and a space
        // becomes '+'.
        assertEquals("a=1%262&b=x+y", MiscUtil.joinString(params, true));
        assertEquals("a=1&2&b=x y", MiscUtil.joinString(params, false));
        // A null map gives an empty string, not an exception.
        assertEquals("", MiscUtil.joinString(null, true));
    }

    @Test
    public void onlyOperationNamesAndTheirPathsPass() {
        // Names and slash-separated paths pass. An empty segment, a leading slash, "..", an empty
        // string and null are refused.
        assertTrue(MiscUtil.checkOperation("gps_loc"));
        assertTrue(MiscUtil.checkOperation("res/goods_info_01"));
        assertFalse(MiscUtil.checkOperation("res//trade_info"));
        assertFalse(MiscUtil.checkOperation("/res/trade_info"));
        assertFalse(MiscUtil.checkOperation("../trade_info"));
        assertFalse(MiscUtil.checkOperation(""));
        assertFalse(MiscUtil.checkOperation(null));
        // The number is the part before '@'.
        assertEquals("8613800000000", MiscUtil.getNumber("8613800000000@accounts.example"));
    }

    @Test
    public void signatureChangesWithEachSignedPart() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "c6c00001");
        HashMap<String, String> other = new HashMap<>(params);
        other.put("id", "c6c00002");
        HashMap<String, String> withToken = new HashMap<>(params);
        withToken.put("_tk", "token");
        String base = OAuthUtil.getSignature("http://h/dev/list", params, "POST", "key", "secret");
        Set<String> signatures = new HashSet<>(Arrays.asList(base,
                OAuthUtil.getSignature("http://h/dev/bind", params, "POST", "key", "secret"),
                OAuthUtil.getSignature("http://h/dev/list", other, "POST", "key", "secret"),
                OAuthUtil.getSignature("http://h/dev/list", params, "GET", "key", "secret"),
                OAuthUtil.getSignature("http://h/dev/list", params, "POST", "key2", "secret"),
                OAuthUtil.getSignature("http://h/dev/list", params, "POST", "key", "secret2")));
        // Changing the URL, a parameter value, the method, the key or the secret each gives a
        // different signature, so all six differ.
        assertEquals(6, signatures.size());
        assertEquals("the token and an old signature are not signed", base,
                OAuthUtil.getSignature("http://h/dev/list", withToken, "POST", "key", "secret"));
    }

    @Test
    public void longConnectionFramesReadBack() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        CmdSocketWriter writer = new CmdSocketWriter(wire, "token-1", "", "");
        // Writes the auth frame before the heart frame, which is the order they are read back
        // below.
        writer.sendCmdReqPacks();
        int seq = writer.writeToStream(Cmds.buildHeartRealCmd("c6c00001", "", 0, 0, writer.pushServiceKits), null, null, null);

        ParsePackKits kits = new ParsePackKits();
        ByteArrayInputStream in = new ByteArrayInputStream(wire.toByteArray());
        assertEquals(Arrays.asList("auth", "1", "token-1"), kits.readPack(in));
        List<String> heart = kits.readPack(in);
        // The sequence number writeToStream returned is the second field of the frame.
        assertEquals(Arrays.asList("r_hrr", String.valueOf(seq), "c6c00001", "", "0", "0"), heart);
        // readPack gives null once the stream is used up.
        assertEquals(null, kits.readPack(in));
    }

    @Test
    public void chatPacketCarriesTheGroupNameAsUtf16Bytes() {
        List<String> pack = new ChatPakg("c6c00001", ChatPakg.CHAT_KIND_text, 0, "家人", "hi").pack();
        // Field 4 of the packet is the group name. Its chars come out as UTF-16BE, 2 bytes each,
        // so "家人" is 4 bytes.
        assertArrayEquals("家人".getBytes(StandardCharsets.UTF_16BE), ParsePackKits.charToByteArray(pack.get(4).toCharArray()));
    }

    /** A server on 127.0.0.1 answering every request with this status and body; it notes each method and query. */
    private static HttpServer server(int status, String body, List<String> requests) throws IOException {
        // Port 0 lets the system pick a free port; callers read it back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            byte[] out = body.getBytes();
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void byteHelpersGiveTheStatusAndBodyOfAnErrorAnswer() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = server(404, "no such file", requests);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/res";
            // Both helpers return {status, body} for an error answer as well, rather than
            // throwing.
            assertArrayEquals(new String[]{"404", "no such file"}, CSSHttpUtil.mHttpPost(url, "a=1".getBytes()));
            assertArrayEquals(new String[]{"404", "no such file"}, CSSHttpUtil.mHttpGet(url, "a=1".getBytes()));
            // POST sends its parameters in the body, so the server sees no query. GET puts them in
            // the URL.
            assertEquals(Arrays.asList("POST null", "GET a=1"), requests);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anUnreadableRouteListGivesNoHosts() throws Exception {
        HttpServer server = server(200, "<html>busy</html>", new ArrayList<>());
        // LTConfig's fields are static, so they are saved here and put back in finally for the
        // tests that follow.
        String domain = LTConfig.SERVER_DOMAIN;
        String host = LTConfig.HOST;
        LTConfig.SERVER_DOMAIN = "127.0.0.1";
        LTConfig.HOST = "127.0.0.1:" + server.getAddress().getPort();
        try {
            // An HTML page in place of a route list must give false.
            assertFalse(CSSApi.getHostsFromRoutes(RuntimeEnvironment.getApplication()));
        } finally {
            LTConfig.SERVER_DOMAIN = domain;
            LTConfig.HOST = host;
            server.stop(0);
        }
    }
}
