package com.zendatro.oauth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;

/**
 * rsync 式差异同步:
 * 持有旧文件的一方用 gen_hashmap 为每个块算出弱校验(adler32)和强校验(md5);
 * 持有新文件的一方用 produce_asm 对照这些校验生成指令(复制旧块 / 原样数据);
 * 旧文件一方用 generateNewFile 执行指令得到新文件.
 */
public class RsyncUtils {
    /**
     * An asm stream is a list of instructions: 'B' plus a 4-byte block index, or 'L' plus a 4-byte
     * length and that many raw bytes.
     */
    private static final byte BLOCK = 'B';
    private static final byte LITERAL = 'L';
    // 一个块的签名(adler32 + md5 的十六进制)有 40 个字符, 不大于它的块直接原样发送
    private static final int SIGNATURE_LENGTH = 40;
    /**
     * Only hex text inside quotes is taken; the brackets and commas around it are ignored.
     */
    private static final Pattern QUOTED = Pattern.compile("\"([0-9a-fA-F]+)\"");

    /**
     * Blocks start at 0 and step by blockSize, and the last block may be shorter. For example, 100
     * bytes with bs 40 give blocks 0-39, 40-79 and 80-99, written as ["x"],["y"],["z"]. A
     * blockSize of 0 or less gives empty lists.
     */
    public static HashMap<String, String> gen_hashmap(String repo, byte[] data, int blockSize, int share) {
        StringBuilder weak = new StringBuilder();
        StringBuilder strong = new StringBuilder();
        for (int pos = 0; blockSize > 0 && pos < data.length; pos += blockSize) {
            int len = Math.min(blockSize, data.length - pos);
            if (pos > 0) {
                weak.append(',');
                strong.append(',');
            }
            weak.append("[\"").append(adler32(data, pos, len)).append("\"]");
            strong.append("[\"").append(md5(data, pos, len)).append("\"]");
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("repo", repo);
        map.put("share", String.valueOf(share));
        map.put("bs", String.valueOf(blockSize));
        map.put("r", weak.toString());
        map.put("md5", strong.toString());
        return map;
    }

    public static byte[] produce_asm(byte[] data, HashMap<String, String> map) {
        int blockSize = 0;
        try {
            blockSize = Integer.parseInt(map.get("bs"));
        } catch (NumberFormatException e) {
            blockSize = 0;
        }
        List<String> weak = quoted(map.get("r"));
        List<String> strong = quoted(map.get("md5"));
        HashMap<String, List<Integer>> blocks = new HashMap<String, List<Integer>>();
        // Matching is enabled only when bs is above 40 and both lists have the same length.
        // Otherwise every byte is sent as literal.
        if (blockSize > SIGNATURE_LENGTH && weak.size() == strong.size()) {
            for (int i = 0; i < weak.size(); i++) {
                if (!blocks.containsKey(weak.get(i))) {
                    blocks.put(weak.get(i), new ArrayList<Integer>());
                }
                blocks.get(weak.get(i)).add(i);
            }
        }
        ByteArrayOutputStream asm = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(asm);
        ByteArrayOutputStream literal = new ByteArrayOutputStream();
        try {
            int pos = 0;
            while (pos < data.length) {
                int match = -1;
                // Only full-size windows are compared, so a shorter final block of the old file
                // never matches. md5 is computed only after the adler32 hits.
                if (pos + blockSize <= data.length && blocks.containsKey(adler32(data, pos, blockSize))) {
                    String md5 = md5(data, pos, blockSize);
                    for (int index : blocks.get(adler32(data, pos, blockSize))) {
                        // When several blocks share both checksums, the lowest index wins.
                        if (strong.get(index).equalsIgnoreCase(md5)) {
                            match = index;
                            break;
                        }
                    }
                }
                if (match < 0) {
                    // On a miss the byte is buffered and the window moves on by one.
                    literal.write(data[pos++]);
                    continue;
                }
                // Pending literal bytes are written first, so the output keeps the new file's byte
                // order.
                writeLiteral(out, literal);
                out.writeByte(BLOCK);
                out.writeInt(match);
                pos += blockSize;
            }
            // Flushes literal bytes left after the last match.
            writeLiteral(out, literal);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return asm.toByteArray();
    }

    public static byte[] generateNewFile(byte[] base, byte[] asm, int blockSize) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(asm));
        try {
            // available() is the number of unread asm bytes. A truncated instruction ends in
            // EOFException, reported as "bad asm".
            while (in.available() > 0) {
                if (in.readByte() == BLOCK) {
                    // blockSize must be the one gen_hashmap used. Index 2 with bs 64 copies from
                    // offset 128; min shortens the last block.
                    int from = in.readInt() * blockSize;
                    file.write(base, from, Math.min(blockSize, base.length - from));
                } else {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    file.write(data);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("bad asm", e);
        }
        return file.toByteArray();
    }

    // 字节数组 -> 十六进制字符串
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase hex digits per byte; b & 0xff avoids a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void writeLiteral(DataOutputStream out, ByteArrayOutputStream literal) throws IOException {
        if (literal.size() > 0) {
            out.writeByte(LITERAL);
            out.writeInt(literal.size());
            literal.writeTo(out);
            literal.reset();
        }
    }

    private static List<String> quoted(String list) {
        List<String> values = new ArrayList<String>();
        if (list != null) {
            Matcher matcher = QUOTED.matcher(list);
            while (matcher.find()) {
                values.add(matcher.group(1));
            }
        }
        return values;
    }

    private static String adler32(byte[] data, int offset, int len) {
        Adler32 adler = new Adler32();
        adler.update(data, offset, len);
        // The value is zero-padded to 8 hex digits, so it matches QUOTED on the other side.
        return String.format("%08x", adler.getValue());
    }

    private static String md5(byte[] data, int offset, int len) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data, offset, len);
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
