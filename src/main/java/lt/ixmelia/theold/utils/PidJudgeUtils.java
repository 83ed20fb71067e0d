/*
 * Reads device capabilities from single characters of a pid string. The second character is
 * compared against fixed characters, and the third is read as a hex digit whose two highest bits
 * map to one of four support levels.
 */
package lt.ixmelia.theold.utils;

public class PidJudgeUtils {

    /**
     * The values match the two tested bits: 1 for the highest bit alone, 2 for the next bit alone,
     * 3 for both.
     */
    public static final int SUPPORT_NOTHING = 0;        //什么都不支持
    public static final int SUPPORT_CALLING = 1;        //支持web端呼叫功能
    public static final int SUPPORT_ENGLISH_VOICE = 2;  //支持主从模式的英文语音聊天
    public static final int SUPPORT_ALL = 3;           //支持所有功能

    private static final char CHAR_ANHUI ='7';
    private static final char CHAR_PT33 = '6';

    /**
     * 判断是否是安徽电信手表
     */
    public static boolean isAnHuiTel(String pid){
        if(pid == null || "".equals(pid)){return false;}

        // Only null and empty are rejected first, so a one-character pid throws
        // StringIndexOutOfBoundsException at charAt(1).
        char char1 = pid.charAt(1);
        if (char1 == CHAR_ANHUI){return true;}
        else {return false;}
    }

    /**
     * 判断是否是pt33手表(可能是)
     */
    public static boolean isPT33(String pid){
        if(pid == null || "".equals(pid)){return false;}

        char char1 = pid.charAt(1);
        if (char1 == CHAR_PT33){return true;}
        else {return false;}
    }

    /**
     * 获取支持的功能
     */
    public static int getSupport(String pid){
        if (pid == null || "".equals(pid)) return SUPPORT_NOTHING;

        int result = 0;
        // Uses exactly the third character. A pid shorter than three characters throws here, and a
        // non-hex character makes parseLong throw NumberFormatException.
        String pidChar = pid.substring(2,3);
        long value = Long.parseLong(pidChar,16);
        String bit = Long.toBinaryString(value);
        int charLeng = pidChar.length();
        int bitLeng = charLeng*4;

        StringBuffer stringBuffer = new StringBuffer();
        // Left-pads the binary form to four bits so that charAt(0) and charAt(1) are the digit's
        // two highest bits. Example: 'A' is 10, binary "1010", so c0 is '1', c1 is '0' and the
        // result is SUPPORT_CALLING. '5' gives "101", padded to "0101", so the result is
        // SUPPORT_ENGLISH_VOICE.
        for (int i=1;i<=(bitLeng-bit.length());i++)
        {
            stringBuffer.append("0");
        }
        String s = stringBuffer.toString();
        String s1 = s + bit;

        char c0 = s1.charAt(0);
        char c1 = s1.charAt(1);

        if (c0 == '1' && c1 == '1'){
            result = SUPPORT_ALL;                //同时支持主从控制和web控制
        }else if (c1 == '1'){
            result = SUPPORT_ENGLISH_VOICE;      //支持主从控制
        }else if (c0 == '1'){
            result = SUPPORT_CALLING;            //支持web控制
        }else {
            result = SUPPORT_NOTHING;            //什么都不支持
        }
        return result;

    }
}
