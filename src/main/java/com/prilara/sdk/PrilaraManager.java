/*
 * Collects game analytics records and uploads them in batches to a logging server. The class is a
 * single shared instance, and init must run before anything else. Each public send method builds a
 * typed JSON record and validates it with checkParams. addItem then adds common fields and writes
 * the record as its own file under the app's log directory. Heartbeat tasks run at 1, 3 and 5
 * seconds and then every 10 seconds. Each one calls uploadData, which reads every file, adds user
 * and device fields, sorts by timestamp, posts the batch and deletes the files when the reply
 * contains "success". Visit durations and diagnostic logs are posted straight from their own
 * threads. Several threads share differTime, isDifferTimeReady, isSleep, serialNumber and
 * pageCount.
 */
package com.prilara.sdk;

import android.content.Context;
import android.text.format.DateUtils;

import com.prilara.sdk.http.HttpManager;
import com.prilara.sdk.http.UrlResponse;
import com.prilara.sdk.tools.Logger;
import com.prilara.sdk.tools.TaskExecutor;
import com.prilara.sdk.tools.preference.Preference;
import com.prilara.sdk.tools.preference.PreferenceManager;
import com.prilara.sdk.util.CommonUtil;
import com.prilara.sdk.util.FileUtil;
import com.prilara.sdk.util.JSONHelper;
import com.prilara.sdk.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * Effendi游戏日志数据采集SDK
 * </>
 */

public class PrilaraManager {

    //sdk 版本号
    private final static int sdkVersion = 19;

    /**
     * Null until init runs. checkParams and addItem read config fields, so a send call made before
     * init fails inside its own catch block and records nothing.
     */
    private PrilaraConfig config = null;
    /**
     * Created eagerly when the class loads; init configures this one object rather than making a
     * new one.
     */
    private static PrilaraManager instance = new PrilaraManager();

    private Context context;

    /**
     * Cache for getLocalUserId. Once it is non-empty it is returned without reading preferences
     * again.
     */
    private String localUserId;
    /**
     * Cache for getUserId. A non-empty value is never recomputed, so calling setOpenId after the
     * first upload does not change the userId sent.
     */
    private String currentUserId;

    //基础配置参数
    private String logDir = "";
    /**
     * Keeps uploadData from starting a second pass while one is running. It is cleared on both the
     * normal and the exception path.
     */
    private boolean isDoing = false;
    /**
     * Set by initBaseInfo. checkNeedParams refuses to upload until it is true.
     */
    private boolean isDeviceReady = false;
    /**
     * Set by the offset thread after either a server reply or the stored fallback, so uploads wait
     * for that thread to finish.
     */
    private boolean isDifferTimeReady = false;
    /**
     * Read only by getUserId, and only when config.useOpen is set and no user id has been cached
     * yet.
     */
    private String openId;

    /**
     * Sent as sessionId + "_" + pageCount, so each onShow gives a new suffix, for example "_0"
     * after init and "_1" after the first show.
     */
    private String sessionId;
    private int pageCount = 0;
    /**
     * Numbers stage-1 heartbeats from 1 upward. Stage-2 heartbeats send -1 and do not advance it.
     */
    private int serialNumber = 0;

    private String manufacture;//设备名称（手机品牌）
    private String model;//设备型号
    private String osType;//操作系统类型
    private String osCode;//操作系统版本
    private String sourceId = "";//推广渠道

    /**
     * Starts as "root". sendPage only replaces it with a non-empty value.
     */
    private String prePageId;

    /**
     * Starts as "root". Every heartbeat reports it as pageId.
     */
    private String currentPageId;

    /**
     * 时间偏移
     */
    private long differTime = 0;

    /**
     * Preference store "prilara_sdk". It holds the fallback offset "diffTime", the generated
     * "prilara_userid" and the read-only "prilara_openid".
     */
    private Preference prilaraPre;

    /**
     * True between onHide and onShow. Only the periodic task checks it; the 1, 3 and 5 second
     * tasks run anyway.
     */
    private boolean isSleep = false;

    /**
     * Millisecond time of init or of the last onShow. onHide subtracts it to get the visible
     * duration.
     */
    private long showTime = 0L;

    /**
     * Built in initListener. Before init it is null, so processAppHide and processAppShow do
     * nothing.
     */
    private OnAppShowListener onAppShowListener;


    /**
     * 获取实例
     *
     * @return 实例
     */

    public static PrilaraManager getInstance() {
        return instance;
    }

    /**
     * Only affects the userId if called before getUserId first caches a non-empty value.
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * <pre>
     *  发送页面跳转信息
     * </>
     *
     * @param prePageId     上一跳页面ID
     * @param currentPageId 当前页面id
     */
    public void sendPage(String prePageId, String currentPageId) {
        try {
            // Empty arguments keep the previous ids. For example, sendPage(null, "shop") leaves
            // prePageId as it was and sets currentPageId to "shop".
            if (StringUtil.isNotEmpty(prePageId)) {
                this.prePageId = prePageId;
            }
            if (StringUtil.isNotEmpty(currentPageId)) {
                this.currentPageId = currentPageId;
            }
            JSONObject obj = new JSONObject();
            obj.put("type", 10);
            obj.put("prePageId", this.prePageId);
            obj.put("pageId", this.currentPageId);
            obj.put("event", "");
            obj.put("eventParam", new JSONObject());
            // Type 10 needs only gameId, channelId and type, so the empty event and eventParam are
            // not checked.
            checkParams(obj);
            addItem(obj);
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    /**
     * <pre>
     *  自定义事件采集
     * </>
     *
     * @param event      事件名称
     * @param eventParam 事件参数
     */
    public void sendEvent(String event, JSONObject eventParam) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", 4);
            obj.put("event", event);
            // With org.json, putting a null value removes the key. A null event or eventParam then
            // fails the has() test in checkParams, and the event is dropped.
            obj.put("eventParam", eventParam);
            checkParams(obj);
            addItem(obj);
            // Reached only if the record was stored, because a checkParams failure jumps straight
            // to the catch block.
            uploadLogger("init_event", event);
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    /**
     * <pre>
     *  关卡事件采集
     * <pre>
     *
     * @param pageId     页面ID
     * @param event      事件
     * @param eventParam 事件参数
     */
    public void sendStage(String pageId, String event, JSONObject eventParam) {
        try {
            JSONObject obj = new JSONObject();
            // Type 6 must carry event, eventParam and pageId. checkParams tests only that the keys
            // are present, so empty strings pass.
            obj.put("type", 6);
            obj.put("pageId", pageId);
            obj.put("event", event);
            obj.put("eventParam", eventParam);
            checkParams(obj);
            addItem(obj);
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    /**
     * <pre>
     *  游戏关卡事件采集
     * <pre>
     *
     * @param levelId    关卡ID
     * @param event      事件
     * @param eventParam 事件参数
     */
    public void sendLevel(String levelId, String event, JSONObject eventParam) {
        try {
            JSONObject obj = new JSONObject();
            // Type 7 must carry event, eventParam and levelId.
            obj.put("type", 7);
            obj.put("levelId", levelId);
            obj.put("event", event);
            obj.put("eventParam", eventParam);
            checkParams(obj);
            addItem(obj);
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    /**
     * <pre>
     *  游戏支付事件采集
     * <pre>
     *
     * @param pageId     页面ID
     * @param levelId    关卡ID
     * @param event      事件
     * @param eventParam 事件参数
     */
    public void sendPay(String pageId, String levelId, String event, JSONObject eventParam) {
        try {
            JSONObject obj = new JSONObject();
            // Type 8 is the strictest case and needs pageId, levelId, event and eventParam all
            // present.
            obj.put("type", 8);
            obj.put("pageId", pageId);
            obj.put("levelId", levelId);
            obj.put("event", event);
            obj.put("eventParam", eventParam);
            checkParams(obj);
            addItem(obj);
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    /**
     * prilara sdk 初始化
     *
     * @param context Android 上下文
     * @param config  配置参数
     */
    public void init(Context context, PrilaraConfig config) {

        this.context = context;
        this.config = config;
        // A null config only skips the logger switch here. Later steps read config inside try
        // blocks, so they fail there instead.
        if (config != null) {
            Logger.isLogger = config.useLogger;
        }

        Logger.info(JSONHelper.toJsonString(this.config));

        // The context must be set before getCustomPreference. prilaraPre is read by initConfigInfo
        // and getUserId, so this must run before them.
        PreferenceManager.getInstance().setContext(context);
        this.prilaraPre = PreferenceManager.getInstance().getCustomPreference("prilara_sdk");
        // initBaseInfo sets logDir and sessionId, which gameStart's addItem needs. The offset
        // thread has usually not finished yet, so differTime is still 0 and the game-start record
        // stores localTime.
        this.initBaseInfo();
        this.initConfigInfo();
        this.initListener();
        // Game start is queued before any heartbeat. It therefore lands in the directory ahead of
        // the first scheduled upload.
        this.gameStart();

        // Extra early attempts at 1, 3 and 5 seconds. Uploads fail in checkNeedParams until the
        // offset thread is done, but each heartbeat file is already written and goes out in a
        // later batch.
        TaskExecutor.getInstance().executeDelay(new Runnable() {
            @Override
            public void run() {
                sendHeartBeat(1);
                uploadData();
            }
        }, 1000);
        TaskExecutor.getInstance().executeDelay(new Runnable() {
            @Override
            public void run() {
                sendHeartBeat(1);
                uploadData();
            }
        }, 3000);
        TaskExecutor.getInstance().executeDelay(new Runnable() {
            @Override
            public void run() {
                sendHeartBeat(1);
                uploadData();
            }
        }, 5000);
        // First run is immediate, then every 10 seconds. Each run writes a heartbeat with the next
        // serial number, so the numbers count runs across all five tasks.
        TaskExecutor.getInstance().addScheduled(new Runnable() {
            @Override
            public void run() {
                if (!isSleep) {
                    sendHeartBeat(1);
                    uploadData();
                }
            }
        }, 0, 10000, TimeUnit.MILLISECONDS);

    }

    /**
     * 相关 基础初始化变量
     */
    private void initBaseInfo() {
        // Every record is one file in this directory. readFiles lists everything in it, so any
        // other file placed here would be read as a record.
        logDir = this.context.getFilesDir().getAbsolutePath() + "/prilara/logs";
        if (!FileUtil.isFileExists(logDir)) new File(logDir).mkdirs();
        // A new session id for each init. pageCount restarts at 0 with it.
        sessionId = wxuuid();//当前会话uuid
        pageCount = 0;//跳转页面计数
        prePageId = "root";
        currentPageId = "root";
        serialNumber = 0;//心跳序列号
        sourceId = "";//推广渠道
        manufacture = android.os.Build.BRAND;//设备名称（手机品牌）
        model = android.os.Build.MODEL;//设备型号
        osType = "0";//操作系统类型
        osCode = "Android " + android.os.Build.VERSION.SDK_INT;//操作系统版本
        isDeviceReady = true;
        // Runs on its own thread and reads prilaraPre through getLocalUserId, which is why init
        // sets the preference store before calling this method.
        uploadLogger("init_start", "1");
    }

    /**
     * 获取服务器和本地时差
     */
    private void initConfigInfo() {
        // Runs once on a plain thread so init returns at once. For example, a server time of
        // 1,000,500 and a local time of 1,000,000 give differTime 500, which is then saved.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    //获取当前服务器时间
                    String url = config.baseUrl + "/logger/getCurrentServerTimestamp";
                    url += "?" + "gameId=" + config.gameId;
                    url += "&" + "channelId=" + config.channelId;
                    UrlResponse response = HttpManager.getHttpProvider().get(url);
                    JSONObject json = new JSONObject(response.getBody());
                    //计算服务器和本地时间差值
                    differTime = json.optLong("serverTimestamp") - new Date().getTime();
                    prilaraPre.putLong("diffTime", differTime);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On any failure, such as no network or a body that is not JSON, the last
                    // saved offset is used, or 0 if none was ever saved.
                    differTime = prilaraPre.getLong("diffTime", 0L);
                }
                // Set on both paths, so uploads can start even when the server time is never
                // reached.
                isDifferTimeReady = true;
            }
        };
        thread.start();
    }

    private void initListener() {
        try {
            showTime = new Date().getTime();
            onAppShowListener = new OnAppShowListener() {
                @Override
                public void onHide() {
                    Logger.info("onHide");
                    // Pausing the periodic task here stops heartbeats and uploads while the app is
                    // hidden.
                    isSleep = true;
                    long hideTime = new Date().getTime();
                    long duration = hideTime - showTime;
                    // Only durations above 0 and under one day are sent. For example, showing at
                    // 10:00:00 and hiding at 10:05:00 sends 300,000 ms.
                    if (showTime > 0 && hideTime > 0 && duration > 0 && duration < DateUtils.DAY_IN_MILLIS) {
                        sendDuration(duration);
                    }
                }

                @Override
                public void onShow() {
                    Logger.info("onShow");
                    isSleep = false;
                    showTime = new Date().getTime();
                    // Incremented before the heartbeat, so that heartbeat and every later record
                    // carry the new session suffix.
                    pageCount++;
                    if (pageCount > 0) {
                        // A stage-2 heartbeat marks the return to the foreground with serial -1.
                        sendHeartBeat(2);
                    }
                }
            };
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    /**
     * APP游戏时间初始化
     */
    private void gameStart() {
        try {
            JSONObject obj = new JSONObject();
            // The first record of a session: type 1 with an empty shareId.
            obj.put("type", 1);
            obj.put("shareId", "");
            checkParams(obj);
            addItem(obj);
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    /**
     * APP游戏心跳
     */
    private void sendHeartBeat(int stage) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", 5);
            // Stage 1 takes the next serial (1, 2, 3, and so on) and stage 2 sends -1. Any other
            // stage would send -2, though the callers here pass only 1 and 2.
            if (stage == 1) {
                serialNumber += 1;
                obj.put("serialNumber", serialNumber);
            } else if (stage == 2) {
                obj.put("serialNumber", -1);
            } else {
                obj.put("serialNumber", -2);
            }
            obj.put("pageId", currentPageId);
            checkParams(obj);
            addItem(obj);
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    /**
     * APP停留时长
     */
    private void sendDuration(final long duration) {

        // Duration is posted directly on its own thread rather than written to a file. A failed
        // post is only logged and never retried. It adds the same common and device fields as
        // addItem and uploadData.
        TaskExecutor.getInstance().executeNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("type", 11);
                    obj.put("duration", duration);
                    obj.put("sdkVersion", sdkVersion);//SDK版本号
                    obj.put("gameId", config.gameId);//游戏id
                    obj.put("channelId", config.channelId);//渠道id
                    obj.put("requestId", wxuuid());//请求id
                    obj.put("sessionId", sessionId + "_" + pageCount);//会话id
                    // Unlike addItem, this always applies the current offset, because the record
                    // is sent at once instead of waiting for uploadData.
                    obj.put("clientTimestamp", new Date().getTime() + differTime);//事件的客户端时间戳
                    obj.put("userId", getUserId());//用户id
                    obj.put("sourceId", sourceId);//推广渠道
                    obj.put("manufacture", manufacture);//设备名称（手机品牌）
                    obj.put("model", model);//设备型号
                    obj.put("osType", osType);//操作系统类型
                    obj.put("osCode", osCode);//操作系统版本
                    // Same openId rule as uploadData: the local id only when useOpen is set,
                    // otherwise an empty string.
                    if (config.useOpen) {
                        obj.put("openId", getLocalUserId());
                    } else {
                        obj.put("openId", "");
                    }
                    //发送数据
                    JSONArray array = new JSONArray();
                    array.put(obj);
                    String url = config.baseUrl + "/logger/uploadGameInfoInner";
                    UrlResponse response = HttpManager.getHttpProvider().post(url, new HashMap<String, String>(), array.toString());
                    Logger.info("sendData:" + array.toString() + ";" + response.getBody());
                } catch (Exception ex) {
                    Logger.error(CommonUtil.getExceptionStackString(ex));
                }
            }
        });

    }


    /**
     * 参数合法性检测
     *
     * @param obj 参数
     * @throws Exception 参数不合法时抛出
     */
    private void checkParams(JSONObject obj) throws Exception {
        // The config ids are checked first, so an empty gameId or channelId rejects every record
        // type, heartbeats included.
        if (StringUtil.isEmpty(config.gameId)) throw new Exception("游戏ID 不可以为空");
        if (StringUtil.isEmpty(config.channelId)) throw new Exception("渠道ID 不可以为空");
        if (!obj.has("type")) throw new Exception("type 不可以为空");
        int typeId = obj.optInt("type");
        // Types 4, 6, 7 and 8 need event and eventParam. Types 6 and 8 also need pageId, and types
        // 7 and 8 also need levelId.
        if (typeId == 4 || typeId == 6 || typeId == 7 || typeId == 8) {
            if (!obj.has("event")) throw new Exception("event 不可以为空");
            if (!obj.has("eventParam")) throw new Exception("eventParam 不可以为空");
        }
        if (typeId == 6 || typeId == 8) {
            if (!obj.has("pageId")) throw new Exception("stageId 不可以为空");
        }
        if (typeId == 7 || typeId == 8) {
            if (!obj.has("levelId")) throw new Exception("levelId 不可以为空");
        }
    }

    /**
     * 入队操作
     *
     * @param item 消息体
     */
    private void addItem(JSONObject item) {
        try {
            item.put("sdkVersion", sdkVersion);
            item.put("gameId", config.gameId);
            item.put("channelId", config.channelId);
            item.put("requestId", wxuuid());
            // The suffix is read when the record is written, so a record keeps the session suffix
            // it had at creation.
            item.put("sessionId", sessionId + "_" + pageCount);

            // Events queued before a positive offset is known store raw localTime instead of
            // clientTimestamp. A zero or negative offset also takes this path, and uploadData adds
            // the offset at send time. For example, localTime 1,000,000 with differTime -500
            // becomes clientTimestamp 999,500.
            if (differTime > 0) {
                item.put("clientTimestamp", new Date().getTime() + differTime);
            } else {
                item.put("localTime", new Date().getTime());
            }
            // Each record gets its own file named from the time and a random number, so uploadData
            // can delete exactly the files it sent.
            String fileName = logDir + "/" + getFileName();
            FileUtil.writeFile(item.toString(), fileName, false);
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    /**
     * 获取用户id
     *
     * @return 用户ID
     */
    private String getUserId() {
        // When useOpen is set, an openId from setOpenId wins; otherwise the stored
        // "prilara_openid" is used. If both are empty the result is "". It is not cached, so
        // checkNeedParams blocks uploads until an id appears.
        if (StringUtil.isNotEmpty(this.currentUserId)) return currentUserId;
        if (this.config.useOpen) {
            if (StringUtil.isNotEmpty(this.openId)) {
                this.currentUserId = this.openId;
            } else {
                this.currentUserId = this.prilaraPre.getString("prilara_openid", "");
            }
        } else {
            // Without useOpen, an id is made on the first call and saved. Later launches then
            // reuse the same userId.
            String userId = this.prilaraPre.getString("prilara_userid", "");
            if (StringUtil.isEmpty(userId)) {
                userId = wxuuid();
                this.prilaraPre.putString("prilara_userid", userId);
            }
            this.currentUserId = userId;
        }
        return this.currentUserId;
    }


    /**
     * 获取用户id
     *
     * @return 用户ID
     */
    private String getLocalUserId() {
        // Reads the same stored id without looking at useOpen. uploadData and sendDuration send it
        // as openId, and uploadLogger sends it as userId.
        if (StringUtil.isNotEmpty(this.localUserId)) return this.localUserId;
        // This shares the "prilara_userid" key with getUserId, so both return the same generated
        // id once it is stored.
        String userId = this.prilaraPre.getString("prilara_userid", "");
        if (StringUtil.isEmpty(userId)) {
            userId = wxuuid();
            this.prilaraPre.putString("prilara_userid", userId);
        }
        this.localUserId = userId;
        return this.localUserId;
    }


    /**
     * 生成随机ID
     *
     * @return "af-时间戳-" 加 18 位十六进制随机字符
     */
    private String wxuuid() {
        // The result is the millisecond time followed by 18 random hex digits, which is 72 random
        // bits. A new Random is made on each call.
        String res = "af-";
        long currentTimeMillis = new Date().getTime();
        res += (currentTimeMillis + "-");
        String chars = "0123456789abcdef";
        StringBuilder data = new StringBuilder();
        int size = 18;
        Random random = new Random();
        for (int i = 0; i < size; i++) {
            int index = random.nextInt(chars.length());
            data.append(chars.substring(index, index + 1));
        }
        res += data.toString();
        return res;
    }

    private void uploadLogger(final String event, final String label) {

        // Fire-and-forget: the reply is ignored and any exception is swallowed with no log.
        TaskExecutor.getInstance().executeNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray data = new JSONArray();
                    JSONObject obj = new JSONObject();
                    obj.put("logType", "tracker_info_log");
                    obj.put("appId", "YOUR_APP_ID");
                    obj.put("timestamp", new Date().getTime());
                    obj.put("userId", getLocalUserId());
                    obj.put("sdkId", config.gameId);
                    obj.put("pluginId", config.channelId);
                    JSONObject logInfo = new JSONObject();
                    logInfo.put("event", event);
                    logInfo.put("label", label);
                    obj.put("logInfo", logInfo);
                    data.put(obj);
                    String url = config.baseUrl + "/logger/logInfoUpload";
                    HttpManager.getHttpProvider().post(url, new HashMap<String, String>(), data.toString());
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * 数据上传
     */
    private void uploadData() {
        // The check and the set of this flag are not a single step, so the flag only keeps apart
        // runs that do not start at the same moment.
        if (isDoing) return;
        isDoing = true;
        try {
            // Throws until a userId, the device fields and the offset are ready. The catch at the
            // end clears isDoing and leaves every file for the next run.
            this.checkNeedParams();
            // A snapshot of the file names. Records written after this listing wait for the next
            // run.
            String[] files = this.readFiles();
            if (files != null && files.length > 0) {
                List<JSONObject> datas = new ArrayList<>();
                for (String fileName : files) {
                    try {
                        String path = logDir + "/" + fileName;
                        // A file that cannot be parsed is logged and left out of the batch. It is
                        // still in files, so a successful post deletes it as well.
                        JSONObject obj = new JSONObject(FileUtil.readFromFile(path));
                        // User and device fields are added at upload time, so they reflect the
                        // current values, not those at the moment the event happened.
                        obj.put("userId", getUserId());
                        obj.put("sourceId", sourceId);
                        obj.put("manufacture", manufacture);
                        obj.put("model", model);
                        obj.put("osType", osType);
                        obj.put("osCode", osCode);
                        // Records stored with localTime are converted using the offset known at
                        // upload time. uploadData only gets here after checkNeedParams sees
                        // isDifferTimeReady, so the offset is either the server value or the
                        // stored fallback.
                        if (!obj.has("clientTimestamp")) {
                            obj.put("clientTimestamp", obj.optLong("localTime") + differTime);
                            obj.remove("localTime");
                        }
                        if (config.useOpen) {
                            obj.put("openId", getLocalUserId());
                        } else {
                            obj.put("openId", "");
                        }
                        datas.add(obj);
                    } catch (Exception ex) {
                        Logger.error(CommonUtil.getExceptionStackString(ex));
                    }
                }

                // Sorted oldest first. The comparator returns the sign of the long difference
                // instead of casting it to int, so large gaps cannot flip the order.
                Collections.sort(datas, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        long time1 = o1.optLong("clientTimestamp");
                        long time2 = o2.optLong("clientTimestamp");
                        long result = time1 - time2;
                        if (result > 0) {
                            return 1;
                        } else if (result < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // All pending records go out in one request, however many files have built up.
                JSONArray data = new JSONArray(datas);
                String url = config.baseUrl + "/logger/uploadGameInfoInner";
                UrlResponse response = HttpManager.getHttpProvider().post(url, new HashMap<String, String>(), data.toString());

                Logger.info("sendData:" + data.toString() + ";" + response.getBody());

                // Success is a substring test on the reply body. On any other reply the files
                // stay, and the same records are sent again on the next run.
                if (response.getBody().contains("success")) {
                    for (String fileName : files) {
                        String path = logDir + "/" + fileName;
                        FileUtil.deleteFile(new File(path));
                    }
                }
            }
            isDoing = false;
        } catch (Exception ex) {
            isDoing = false;
        }
    }

    /**
     * 检查必要参数是否满足
     *
     * @throws Exception 必要参数未准备好时抛出
     */
    private void checkNeedParams() throws Exception {
        // Calling getUserId here can create and save a new user id as a side effect.
        if (StringUtil.isEmpty(getUserId())) throw new Exception("userId  为空");
        if (!isDeviceReady) throw new Exception("SDK初始化未准备好");
        if (!isDifferTimeReady) throw new Exception("服务器间隔时间未准备好");
    }

    private String getFileName() {
        Random random = new Random();
        // nextInt(8999) gives 0 to 8998, so the suffix ranges from 1000 to 9998.
        int pre = random.nextInt(8999) + 1000;
        return "log_" + new Date().getTime() + "_" + pre + ".log";
    }

    private String[] readFiles() {
        // File.list returns null when the directory is missing or unreadable, which uploadData
        // checks for.
        return new File(logDir).list();
    }

    /**
     * app隐藏触发
     */
    public void processAppHide() {
        // The host app calls this when the game goes to the background. It does nothing before
        // init.
        if (this.onAppShowListener != null) this.onAppShowListener.onHide();
    }

    /**
     * app显示触发
     */
    public void processAppShow() {
        // The host app calls this when the game returns to the foreground. It does nothing before
        // init.
        if (this.onAppShowListener != null) this.onAppShowListener.onShow();
    }

    /**
     * app show/hide事件监听
     */
    public interface OnAppShowListener {

        /**
         * Called by processAppHide to pause heartbeats and report the visible duration.
         */
        void onHide();

        /**
         * Called by processAppShow to resume heartbeats and start a new session suffix.
         */
        void onShow();
    }

}
