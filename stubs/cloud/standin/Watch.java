package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for one GPS watch as the vendor's cloud knows it (part of the cloud stand-in, see
 * CloudStandIn). The watch itself is a device: its public calls play it for tests and tries
 * (report a location, a heart-rate reading, steps, a chat message, an alert, a read receipt).
 * Commands the app sends stay pending until the watch answers through one of these calls.
 */
public class Watch {
    final CloudStandIn cloud;
    final String id;
    final String akey;
    final String qr;
    String sim;
    String admin;
    final Set<String> followers = new LinkedHashSet<>();
    final Map<String, String> relations = new LinkedHashMap<>();
    final Map<String, String> whiteList = new LinkedHashMap<>();
    final Set<String> invitations = new LinkedHashSet<>();
    final Map<Integer, JSONObject> zones = new TreeMap<>();
    final Map<String, String> settings = new LinkedHashMap<>();
    final List<JSONObject> locations = new ArrayList<>();
    final List<JSONObject> timeline = new ArrayList<>();
    final List<JSONObject> events = new ArrayList<>();
    final Map<String, Integer> steps = new TreeMap<>();
    final List<Integer> heartRates = new ArrayList<>();
    final List<String> pending = new ArrayList<>();
    final Map<String, String> pendingTokens = new LinkedHashMap<>();
    int nextZone = 1;
    boolean paid;
    boolean smsRouting;
    boolean confirmsBind;
    String binding;
    long heartEnd;
    String qscVersion = "QSC-1.0.3";
    String wifiVersion = "WIFI-2.1";

    Watch(CloudStandIn cloud, String id, String akey, String qr) {
        this.cloud = cloud;
        this.id = id;
        this.akey = akey;
        this.qr = qr;
    }

    /** The service is paid: commands are carried out instead of answered with arrears. */
    public Watch setPaid(boolean paid) {
        synchronized (cloud) {
            this.paid = paid;
        }
        return this;
    }

    /** The routing answer (tk_sn) sends commands by SMS instead of through the cloud. */
    public Watch setSmsRouting(boolean smsRouting) {
        synchronized (cloud) {
            this.smsRouting = smsRouting;
        }
        return this;
    }

    /** The watch's own SIM number, as the factory knows it (else the app is asked for it). */
    public Watch setSim(String sim) {
        synchronized (cloud) {
            this.sim = sim;
        }
        return this;
    }

    /** A bind waits (state 1) until the wearer confirms it on the watch (confirmBind). */
    public Watch setConfirmsBind(boolean confirmsBind) {
        synchronized (cloud) {
            this.confirmsBind = confirmsBind;
        }
        return this;
    }

    /** The wearer confirms the waiting bind: the account that asked becomes admin, the cloud pushes bind. */
    public void confirmBind() {
        synchronized (cloud) {
            admin = binding;
            binding = null;
            cloud.push(this, 0, "bind", cloud.newToken(), "");
        }
    }

    /** A new SIM card in the watch: its number is unknown until the app sends it; the cloud pushes new_sim_loc. */
    public void newSim() {
        synchronized (cloud) {
            sim = null;
            cloud.push(this, 0, "new_sim_loc", cloud.newToken(), "");
        }
    }

    /** Commands sent to the watch that it has not answered yet (op names, oldest first). */
    public List<String> pendingCommands() {
        synchronized (cloud) {
            return new ArrayList<>(pending);
        }
    }

    /** A setting the app made (work mode, time format, sleep, heart-rate monitor, the shutdown's deadline...). */
    public String setting(String key) {
        synchronized (cloud) {
            return settings.get(key);
        }
    }

    public Map<String, String> whiteList() {
        synchronized (cloud) {
            return new LinkedHashMap<>(whiteList);
        }
    }

    public List<JSONObject> geofences() {
        synchronized (cloud) {
            return new ArrayList<>(zones.values());
        }
    }

    public List<JSONObject> timeline() {
        synchronized (cloud) {
            return new ArrayList<>(timeline);
        }
    }

    /**
     * The watch reports where it is. It answers a pending location command (cancel_sos first, then
     * non_stop_loc, normal_loc, wifi_loc) and is then pushed to the app under that command's token
     * (non_stop_loc as sos_loc, wifi_loc, real-time locating, as record_loc).
     */
    public JSONObject reportLocation(double latitude, double longitude, int from, int range, int battery) {
        synchronized (cloud) {
            String cmd = "record_loc";
            for (String op : new String[]{"cancel_sos", "non_stop_loc", "normal_loc", "wifi_loc"}) {
                if (pending.contains(op)) {
                    cmd = op;
                    break;
                }
            }
            String token = pending.remove(cmd) ? pendingTokens.remove(cmd) : cloud.newToken();
            if (cmd.equals("non_stop_loc")) {
                pending.add(cmd);
                pendingTokens.put(cmd, token);
                cmd = "sos_loc";
            } else if (cmd.equals("wifi_loc")) {
                cmd = "record_loc";
            }
            JSONObject loc = new JSONObject();
            try {
                loc.put("timestamp", cloud.now()).put("latitude", latitude).put("longitude", longitude)
                        .put("from", from).put("range", range).put("battery", battery)
                        .put("addr", "").put("cmd", cmd).put("token", token).put("m_v", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            locations.add(loc);
            cloud.push(this, 0, cmd, token, "");
            return loc;
        }
    }

    /** The watch measured the heart rate (answers a pending heart_rt command). */
    public void reportHeartRate(int bpm) {
        synchronized (cloud) {
            pending.remove("heart_rt");
            heartRates.add(bpm);
            heartEnd = cloud.now();
        }
    }

    /** The watch's step count for a day (yyyy-MM-dd). */
    public void reportSteps(String date, int count) {
        synchronized (cloud) {
            steps.put(date, count);
        }
    }

    /** A text message from the watch, shown in the chat timeline. */
    public String sendText(String text) {
        synchronized (cloud) {
            return cloud.addTimeline(this, "hello_lt", id, text, null, null).optString("token");
        }
    }

    /** A voice message (AMR bytes) recorded on the watch. */
    public String sendVoice(byte[] amr) {
        synchronized (cloud) {
            String ref = cloud.storeFile(amr);
            return cloud.addTimeline(this, "record", id, "", ref, "voice_" + ref + ".amr").optString("token");
        }
    }

    /** An alert (arrive, leave, low_bat, unk_zone_move, unk_zone_stay) with where it happened. */
    public String raiseAlert(String type, String desc, double latitude, double longitude) {
        synchronized (cloud) {
            String token = cloud.newToken();
            JSONObject event = new JSONObject();
            try {
                event.put("cb", "0:" + type + ":" + token).put("desc", desc);
                locations.add(new JSONObject().put("timestamp", cloud.now()).put("latitude", latitude)
                        .put("longitude", longitude).put("from", 1).put("range", 20).put("battery", 50)
                        .put("addr", "").put("cmd", type).put("token", token).put("m_v", 1));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            events.add(event);
            cloud.push(this, 0, type, token, desc);
            return token;
        }
    }

    /** The watch read (state 0) or received (state 1) the message with this token. */
    public void readReceipt(String token, int state) {
        synchronized (cloud) {
            cloud.push(this, state, "cmd_report", token, "");
        }
    }

    JSONObject profile() throws JSONException {
        return new JSONObject().put("vip", paid ? 1 : 0).put("iot", 0).put("cmd_s", 1)
                .put("tel", sim == null ? "" : sim).put("tid", sim == null ? "" : sim);
    }

    JSONArray history(long begin, long end) {
        JSONArray array = new JSONArray();
        for (JSONObject loc : locations) {
            long ts = loc.optLong("timestamp");
            if (ts >= begin && ts <= end) {
                array.put(loc);
            }
        }
        return array;
    }
}
