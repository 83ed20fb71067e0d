package com.zendatro.csslibrary;

public interface GeneralSettingInf {

    // 一项常规设置: act 名称, 参数名, 参数值(同步文件 gs2css 里的 "v")
    interface GSobj {
        String getAct();

        /**
         * The parameter name; every GeneralSetting implementation returns "v".
         */
        String getKey();

        String getValue();
    }
}
