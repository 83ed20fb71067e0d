package com.zendatro.csslibrary;

// 常规设置, 每个 GSn 对应一个 act, getValue 与 CssHttpUtils.build 的解析互逆
public class GeneralSetting implements GeneralSettingInf {

    /**
     * All settings share the parameter name "v"; only act and value differ.
     */
    private abstract class GS implements GSobj {
        private final String act;

        GS(String act) {
            this.act = act;
        }

        @Override
        public String getAct() {
            return act;
        }

        @Override
        public String getKey() {
            return "v";
        }
    }

    private static String bit(boolean on) {
        return on ? "1" : "0";
    }

    /**
     * The GS classes are inner classes, so creating one needs a GeneralSetting instance, e.g.
     * setting.new GS1(act, 2).
     */
    public class GS1 extends GS {
        private final int level;

        public GS1(String act, int level) {
            super(act);
            this.level = level;
        }

        @Override
        public String getValue() {
            return String.valueOf(level);
        }
    }

    public class GS2 extends GS {
        private final String value;

        public GS2(String act, String start, String end, String alarm, int signal, boolean am, boolean pm, boolean hasAlarm) {
            super(act);
            // week is a bit mask: am 1, pm 2, hasAlarm 4. With am and hasAlarm set it is 5, giving
            // "5,start,end,alarm,signal".
            int week = (am ? 1 : 0) + (pm ? 2 : 0) + (hasAlarm ? 4 : 0);
            value = week + "," + start + "," + end + "," + alarm + "," + signal;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    public class GS3 extends GS {
        private final String phone;
        private final int power;

        public GS3(String act, String phone, int power) {
            super(act);
            this.phone = phone;
            this.power = power;
        }

        @Override
        public String getValue() {
            return phone + "," + power;
        }
    }

    /**
     * Sends "1" when on and "0" when off. GS4 to GS10 differ only by type.
     */
    private class Switch extends GS {
        private final boolean on;

        Switch(String act, boolean on) {
            super(act);
            this.on = on;
        }

        @Override
        public String getValue() {
            return bit(on);
        }
    }

    public class GS4 extends Switch {
        public GS4(String act, boolean on) {
            super(act, on);
        }
    }

    public class GS5 extends Switch {
        public GS5(String act, boolean on) {
            super(act, on);
        }
    }

    public class GS6 extends Switch {
        public GS6(String act, boolean on) {
            super(act, on);
        }
    }

    public class GS7 extends Switch {
        public GS7(String act, boolean on) {
            super(act, on);
        }
    }

    public class GS8 extends Switch {
        public GS8(String act, boolean on) {
            super(act, on);
        }
    }

    public class GS9 extends Switch {
        public GS9(String act, boolean on) {
            super(act, on);
        }
    }

    public class GS10 extends Switch {
        public GS10(String act, boolean on) {
            super(act, on);
        }
    }

    /**
     * GS11, GS13 and GS16 send a plain integer, like GS1.
     */
    public class GS11 extends GS1 {
        public GS11(String act, int signal) {
            super(act, signal);
        }
    }

    public class GS12 extends GS {
        private final String value;

        public GS12(String act, String start, String end, int noOp, boolean sleepSwitch, Integer sleepModel) {
            super(act);
            // For example, "22:00", "07:00", 0, true, 2 gives "22:00_07:00,0,1,2". A null
            // sleepModel prints as "null".
            value = start + "_" + end + "," + noOp + "," + bit(sleepSwitch) + "," + sleepModel;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    public class GS13 extends GS1 {
        public GS13(String act, int runDst) {
            super(act, runDst);
        }
    }

    public class GS14 extends GS {
        public GS14(String act) {
            super(act);
        }

        @Override
        public String getValue() {
            // Always sends "1", whatever the state.
            return "1";
        }
    }

    public class GS15 extends GS {
        private final long time;

        public GS15(String act, long time) {
            super(act);
            this.time = time;
        }

        @Override
        public String getValue() {
            return String.valueOf(time);
        }
    }

    public class GS16 extends GS1 {
        public GS16(String act, int sludgeTime) {
            super(act, sludgeTime);
        }
    }

    public class GS17 extends Switch {
        public GS17(String act, boolean upgrade) {
            // The switch is inverted: upgrade true sends "0".
            super(act, !upgrade);
        }
    }
}
