package com.zendatro.LongConn.process;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 长连接的包: 4 字节大端长度 + 内容; 内容是各字段组成的 JSON 数组 ["命令字", "序号", ...],
 * 按字符逐个取低 8 位传输.
 */
public class ParsePackKits {

    /**
     * Each field goes through String.valueOf, so a null field becomes the text "null". The result
     * is only the JSON array; buildPack adds the length prefix.
     */
    public String pack(Object... fields) {
        JSONArray array = new JSONArray();
        for (Object field : fields) {
            array.put(String.valueOf(field));
        }
        return array.toString();
    }

    /**
     * The prefix is 4 big-endian chars, one byte each. For example, 300 content chars give prefix
     * chars 0, 0, 1, 44. The length counts chars, so it equals the wire byte count only while
     * every char fits in 8 bits.
     */
    public static String buildPack(String content) {
        int len = content.length();
        return new String(new char[]{(char) (len >>> 24 & 0xff), (char) (len >>> 16 & 0xff),
                (char) (len >>> 8 & 0xff), (char) (len & 0xff)}) + content;
    }

    public static byte[] charToByteArray(char[] str) {
        byte[] ret = new byte[str.length];
        for (int i = 0; i < str.length; i++) {
            // The cast keeps only the low 8 bits of each char.
            ret[i] = (byte) str[i];
        }
        return ret;
    }

    // 读一个包的字段, 连接关闭时返回 null
    public List<String> readPack(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] content;
        try {
            // End of stream before the 4 length bytes means the connection closed. End of stream
            // inside the content is thrown from readFully instead.
            content = new byte[data.readInt()];
        } catch (EOFException e) {
            return null;
        }
        data.readFully(content);
        List<String> fields = new ArrayList<String>();
        try {
            // ISO-8859-1 maps each byte to the char of the same value, the reverse of
            // charToByteArray.
            JSONArray array = new JSONArray(new String(content, "ISO-8859-1"));
            for (int i = 0; i < array.length(); i++) {
                fields.add(array.getString(i));
            }
        } catch (JSONException e) {
            throw new IOException("bad pack", e);
        }
        return fields;
    }
}
