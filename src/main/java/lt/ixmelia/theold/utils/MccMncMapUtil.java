/*
 * Turns a string code into a pair of values, one from each of two lookup tables that the
 * constructor fills once, and falls back to fixed values when the code is empty or unknown. The
 * constructor puts every key into both tables together, so a code that one table knows is also
 * known to the other. Callers pass the same code to getMcc and getMnc separately.
 */
package lt.ixmelia.theold.utils;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

public class MccMncMapUtil {
  private ArrayMap<String,String> mccMap;
  /**
   * Values are kept as strings so leading zeros, as in "020" or "00", survive; an integer would
   * drop them.
   */
  private ArrayMap<String,String> mncMap;
  /**
   * Each entry is written as a pair under one key. Adding a code needs both put lines, or the two
   * getters will disagree on whether the code is known.
   */
  public MccMncMapUtil(){
    mccMap = new ArrayMap<>();
    mncMap = new ArrayMap<>();
    mccMap.put("1","310");
    mncMap.put("1","260");//美国
    mccMap.put("52","334");
    mncMap.put("52","020");//墨西哥
    mccMap.put("55","724");
    mncMap.put("55","10");//巴西
    mccMap.put("86","460");
    mncMap.put("86","00");//中国
    mccMap.put("853","455");
    mncMap.put("853","00");//中国  澳门
    mccMap.put("84","452");
    mncMap.put("84","04");//越南
    mccMap.put("66","520");
    mncMap.put("66","01");//泰国
    mccMap.put("92","410");
    mncMap.put("92","01");//巴基斯坦
    mccMap.put("39","222");
    mncMap.put("39","01");//意大利
    mccMap.put("34","214");
    mncMap.put("34","01");//西班牙
    mccMap.put("49","262");
    mncMap.put("49","01");//德国
    mccMap.put("33","208");
    mncMap.put("33","01");//法国
    mccMap.put("44","234");
    mncMap.put("44","10");//英国
    mccMap.put("351","268");
    mncMap.put("351","01");//葡萄牙
    mccMap.put("46","240");
    mncMap.put("46","01");//瑞典

    mccMap.put("7","250");
    mncMap.put("7","01");//俄罗斯


    mccMap.put("45","238");
    mncMap.put("45","01");//丹麦
    mccMap.put("47","242");
    mncMap.put("47","01");//挪威
    mccMap.put("358","244");
    mncMap.put("358","05");//芬兰
    mccMap.put("354","274");
    mncMap.put("354","01");//冰岛
    mccMap.put("372","248");
    mncMap.put("372","01");//爱沙尼亚
    mccMap.put("371","247");
    mncMap.put("371","01");//拉脱维亚
    mccMap.put("370","246");
    mncMap.put("370","01");//立陶宛
    mccMap.put("48","260");
    mncMap.put("48","01");//波兰
    mccMap.put("375","257");
    mncMap.put("375","01");//白俄罗斯
    mccMap.put("31","204");
    mncMap.put("31","04");//荷兰
    mccMap.put("32","206");
    mncMap.put("32","01");//比利时
    mccMap.put("420","230");
    mncMap.put("420","01");//捷克
    mccMap.put("43","232");
    mncMap.put("43","01");//奥地利
    mccMap.put("421","231");
    mncMap.put("421","01");//斯洛伐克
    mccMap.put("36","216");
    mncMap.put("36","01");//匈牙利
    mccMap.put("385","219");
    mncMap.put("385","01");//前南斯拉夫
    mccMap.put("381","220");
    mncMap.put("381","01");//塞尔维亚
    mccMap.put("40","226");
    mncMap.put("40","01");//罗马尼亚
    mccMap.put("359","284");
    mncMap.put("359","01");//保加利亚
    mccMap.put("30","202");
    mncMap.put("30","05");//希腊
    mccMap.put("90","286");
    mncMap.put("90","02");//土耳其
    mccMap.put("380","255");
    mncMap.put("380","02");//乌克兰
    mccMap.put("373","259");
    mncMap.put("373","01");//摩尔多瓦
    mccMap.put("995","282");
    mncMap.put("995","01");//格鲁吉亚
    mccMap.put("994","400");
    mncMap.put("994","01");//阿塞拜疆
    mccMap.put("353","272");
    mncMap.put("353","01");//爱尔兰
    mccMap.put("212","604");
    mncMap.put("212","01");//摩洛哥
    mccMap.put("41","228");
    mncMap.put("41","01");//瑞士
    mccMap.put("352","270");
    mncMap.put("352","01");//卢森堡
    mccMap.put("386","293");
    mncMap.put("386","40");//斯洛文尼亚
    mccMap.put("382","297");
    mncMap.put("382","01");// 黑山(黑山)
    mccMap.put("387","218");
    mncMap.put("387","05");//波斯尼亚和黑塞哥维那
    mccMap.put("355","276");
    mncMap.put("355","01");//阿尔巴尼亚
    mccMap.put("389","294");
    mncMap.put("389","01");//马其顿
    mccMap.put("423","295");
    mncMap.put("423","01");//列支敦士登
    mccMap.put("61","505");
    mncMap.put("61","01");//澳洲
    mccMap.put("886","466");
    mncMap.put("886","01");//台湾
    mccMap.put("852","454");
    mncMap.put("852","00");//香港



  }

  /**
   * Returns the mapped value only when the code is non-empty, present in the table and maps to a
   * non-empty string. Otherwise it returns "222", the same value stored for key "39". Example:
   * getMcc("86") gives "460"; getMcc("999") and getMcc(null) both give "222".
   */
  public  String   getMcc(String code) {
    if(!TextUtils.isEmpty(code) && mccMap.containsKey(code)){
     String mcc=  mccMap.get(code);
      if(!TextUtils.isEmpty(mcc)) {
        return mcc;
      }
    }
    return "222";
  }

  /**
   * Does the same lookup as getMcc with "01" as the fallback. Both the unknown-code branch and an
   * empty mapped value end in "01". Example: getMnc("52") gives "020"; getMnc("") gives "01".
   */
  public  String   getMnc(String code) {
    if(!TextUtils.isEmpty(code) && mncMap.containsKey(code)){
      String mnc=  mncMap.get(code);
      if(!TextUtils.isEmpty(mnc)) {
        return mnc;
      }
    }else {
      return "01";
    }
    return "01";
  }


}
