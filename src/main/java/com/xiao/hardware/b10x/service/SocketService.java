/*
 * Keeps one socket connection to a remote device and turns app requests into command packets and
 * device replies into EventBus events. A client binds, takes the service from the binder, calls
 * connectDevice, and then calls the get or set methods, each of which sends only while isConnect
 * holds. Replies reach the callback adapter, which picks a branch by the command byte body[0] and,
 * for parameter and control replies, by the parameter ID in body[18]. It then posts a typed event,
 * so callers never get a return value and must subscribe instead. The device, connection info and
 * manager fields are the shared connection state. releaseConnect and the disconnect and failure
 * callbacks clear them, and the heartbeat counter moves with each pulse sent and each good
 * heartbeat reply.
 */
package com.xiao.hardware.b10x.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiao.hardware.b10x.bean.RemoteDevice;
import com.xiao.hardware.b10x.bean.cmd.BlankCmd;
import com.xiao.hardware.b10x.bean.cmd.ConnmodeCmd;
import com.xiao.hardware.b10x.bean.cmd.ContinuousDistanceCmd;
import com.xiao.hardware.b10x.bean.cmd.FocusingCmd;
import com.xiao.hardware.b10x.bean.cmd.HeartCmd;
import com.xiao.hardware.b10x.bean.cmd.ImagemodeCmd;
import com.xiao.hardware.b10x.bean.cmd.InfoCmd;
import com.xiao.hardware.b10x.bean.cmd.PaletteCmd;
import com.xiao.hardware.b10x.bean.cmd.SingleDistanceCmd;
import com.xiao.hardware.b10x.bean.cmd.SynctimeCmd;
import com.xiao.hardware.b10x.bean.cmd.ZoomCmd;
import com.xiao.hardware.b10x.bean.eventbus.BlankEvent;
import com.xiao.hardware.b10x.bean.eventbus.ConnectionEvent;
import com.xiao.hardware.b10x.bean.eventbus.ConnmodeEvent;
import com.xiao.hardware.b10x.bean.eventbus.ContinuousDistanceEvent;
import com.xiao.hardware.b10x.bean.eventbus.ImagemodeEvent;
import com.xiao.hardware.b10x.bean.eventbus.InfoEvent;
import com.xiao.hardware.b10x.bean.eventbus.PaletteEvent;
import com.xiao.hardware.b10x.bean.eventbus.SingleDistanceEvent;
import com.xiao.hardware.b10x.bean.eventbus.SynctimeEvent;
import com.xiao.hardware.b10x.bean.eventbus.ZoomEvent;
import com.xiao.hardware.b10x.helper.CmdHelper;
import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.helper.XHelper;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.nio.ByteOrder;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SocketService extends Service {

    /**
     * Set only by connectDevice and reset to false by releaseConnect; it is read when a failed
     * connection is reported.
     */
    private boolean isAutoConnect = false;//是否是自动连接，自动连接，连接失败不用显示提示框
    /**
     * Non-null only between connectDevice and a disconnect, failure or release, and isConnect
     * treats null as not connected.
     */
    private RemoteDevice mConnectionDevice;//连接的设备
    private ConnectionInfo mConnectionInfo;//连接信息
    private IConnectionManager mConnectionManager;//Socket连接
    /**
     * One instance is reused for the whole service life; plus() runs on every pulse sent and
     * reset() on connect and on each successful heartbeat reply.
     */
    private HeartCmd mHeartCmd = new HeartCmd();//心跳参数
    /**
     * Built in onCreate on the looper of the thread creating the service, and each message goes to
     * onHandlerMessage.
     */
    private Handler handler;//全局处理子程消息

    //socket回调适配器实现
    private SocketActionAdapter mSocketActionAdapter = new SocketActionAdapter() {

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            super.onSocketDisconnection(info, action, e);
            show("onSocketDisconnection");
            // Clearing the device right after this makes isConnect false, so later command calls
            // stop before sending even though the manager object is still held.
            EventBus.getDefault().post(new ConnectionEvent(ConnectionEvent.CONN_CODE_DISCONN));
            mConnectionDevice = null;
        }

        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            super.onSocketConnectionSuccess(info, action);
            show("onSocketConnectionSuccess");
            // The counter is cleared before pulsing starts, so a new connection does not inherit
            // pulses counted on an earlier one.
            mHeartCmd.reset();
            // Pulsing starts only once the connection is up, with the frequency and lose count set
            // in configConnectOptions.
            mConnectionManager.getPulseManager().setPulseSendable(mHeartCmd).pulse();//开始心跳
            EventBus.getDefault().post(new ConnectionEvent(ConnectionEvent.CONN_CODE_SUCCESS));
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            super.onSocketConnectionFailed(info, action, e);
            show("onSocketConnectionFailed");
            // The auto-connect flag travels with the failure event, so a subscriber can tell a
            // user-started attempt from an automatic one.
            EventBus.getDefault().post(new ConnectionEvent(ConnectionEvent.CONN_CODE_FAILED, isAutoConnect));
            mConnectionDevice = null;
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            super.onSocketReadResponse(info, action, data);
            if (data != null) {
                byte[] body = data.getBodyBytes();
                if (body != null && body.length > 0) {
                    // Each branch is chosen by the command byte body[0]; a reply whose command
                    // byte matches none of these branches is dropped without an event.
                    if (body[0] == HeartCmd.CMD_HEARTBEAT) {//心跳
                        // Byte 1 is the status, where 0 means success; feeding the pulse manager
                        // is what keeps the connection from being dropped after three unanswered
                        // pulses.
                        if (body.length > 1 && body[1] == 0) {//心跳返回结果成功
                            mConnectionManager.getPulseManager().feed();//心跳处理完成
                            mHeartCmd.reset();
                        } else {
                            show("心跳响应失败");
                        }
                    } else if (body[0] == HeartCmd.CMD_SET_PARAMETER && body.length > 18) {//设置参数
                        if (body[1] == 0) {//成功
                            if (body[18] == ImagemodeCmd.PARAMETER_IMAGEMODE_ID) {
                                show("图像模式设置成功");
                                EventBus.getDefault().post(new ImagemodeEvent(ImagemodeEvent.IMAGEMODE_CODE_SET_SUCCESS));
                            } else if (body[18] == ImagemodeCmd.PARAMETER_PALETTE_ID) {
                                show("调色板设置成功");
                                EventBus.getDefault().post(new PaletteEvent(PaletteEvent.PALETTE_CODE_SET_SUCCESS));
                            } else if (body[18] == ImagemodeCmd.PARAMETER_CONNMODE_ID) {
                                show("连接模式&信息设置成功");
                                EventBus.getDefault().post(new ConnmodeEvent(ConnmodeEvent.CONNMODE_CODE_SET_SUCCESS));
                            }
                        } else {
                            // A nonzero status logs the status and the parameter ID, then posts a
                            // failure event only for the three known set parameters.
                            show("设置参数响应失败：" + body[1] + ",参数ID：" + body[18]);
                            if (body[18] == ImagemodeCmd.PARAMETER_IMAGEMODE_ID) {
                                show("图像模式设置失败");
                                EventBus.getDefault().post(new ImagemodeEvent(ImagemodeEvent.IMAGEMODE_CODE_SET_FAILED));
                            } else if (body[18] == ImagemodeCmd.PARAMETER_PALETTE_ID) {
                                show("调色板设置失败");
                                EventBus.getDefault().post(new PaletteEvent(PaletteEvent.PALETTE_CODE_SET_FAILED));
                            } else if (body[18] == ImagemodeCmd.PARAMETER_CONNMODE_ID) {
                                show("连接模式&信息设置失败");
                                EventBus.getDefault().post(new ConnmodeEvent(ConnmodeEvent.CONNMODE_CODE_SET_FAILED));
                            }
                        }
                    } else if (body[0] == HeartCmd.CMD_GET_PARAMETER && body.length > 18) {//获取参数
                        String content = "";
                        // body[19] holds the value, so a success reply needs at least 20 bytes; a
                        // shorter one takes the failure path below.
                        if (body[1] == 0 && body.length > 19) {//成功
                            if (body[18] == ImagemodeCmd.PARAMETER_IMAGEMODE_ID) {
                                show("融合模式获取成功");
                                // The byte is signed, so a raw value of 0xFF becomes -1 here,
                                // fails the range check, and falls back to THERMAL, just as an
                                // index at or past the enum size does.
                                int code = body[19];
                                if (code < 0 || code >= RAConfig.IMAGEMODE.values().length) {
                                    code = RAConfig.IMAGEMODE.THERMAL.ordinal();
                                }
                                EventBus.getDefault().post(new ImagemodeEvent(RAConfig.IMAGEMODE.values()[code]));
                            } else if (body[18] == PaletteCmd.PARAMETER_PALETTE_ID) {
                                show("调色板获取成功");
                                int code = body[19];
                                // An out-of-range or negative palette byte falls back to IRON
                                // instead of throwing ArrayIndexOutOfBoundsException.
                                if (code < 0 || code >= RAConfig.PALETTES.values().length) {
                                    code = RAConfig.PALETTES.IRON.ordinal();
                                }
                                EventBus.getDefault().post(new PaletteEvent(RAConfig.PALETTES.values()[code]));
                            } else if (body[18] == ConnmodeCmd.PARAMETER_CONNMODE_ID) {
                                show("连接模式&信息获取成功");
                                int code = body[19];
                                if (code < 0 || code >= RAConfig.CONNMODE.values().length) {
                                    code = RAConfig.CONNMODE.STA.ordinal();
                                }
                                // The text runs from byte 20 up to but not counting the last two
                                // bytes; a 30-byte body gives bytes 20 to 27, 8 bytes. Below 22
                                // bytes the range would be invalid, so an empty array is used.
                                byte[] datas = body.length >= 22 ? Arrays.copyOfRange(body, 20, body.length - 2) : new byte[0];//设备连接信息
                                String content2 = new String(datas);
                                // Starts with empty SSID and password fields, so the event is
                                // posted with empty strings whenever the text is missing or
                                // malformed.
                                ConnmodeEvent event = new ConnmodeEvent(RAConfig.CONNMODE.values()[code], "", "", "", "");
                                if (!TextUtils.isEmpty(content2)) {
                                    show("设备连接信息：" + content2);
                                    String[] keys = content2.split("\n");
                                    if (keys != null && keys.length == 6) {
                                        if (!TextUtils.isEmpty(keys[1].trim())) {
                                            event.ap_ssid = keys[1].trim();//AP模式 SSID
                                        }

                                        if (!TextUtils.isEmpty(keys[2].trim())) {
                                            event.ap_pwd = keys[2].trim();//AP模式 密码
                                        }

                                        if (!TextUtils.isEmpty(keys[4].trim())) {
                                            event.sta_ssid = keys[4].trim();//sta模式 SSID
                                        }

                                        if (!TextUtils.isEmpty(keys[5].trim())) {
                                            event.sta_pwd = keys[5].trim();//sta模式 密码
                                        }
                                    }
                                } else {
                                    show("获取设备连接信息为空");
                                }
                                EventBus.getDefault().post(event);
                            } else if (body[18] == InfoCmd.PARAMETER_DEVICEINFO_ID) {
                                // The JSON text starts one byte earlier than the connection text,
                                // at byte 19, and also leaves out the last two bytes; 21 is the
                                // shortest length that keeps the range valid.
                                byte[] datas = body.length >= 21 ? Arrays.copyOfRange(body, 19, body.length - 2) : new byte[0];
                                String json = new String(datas);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    if (jsonObject.has("dev_type")) {
                                        content = jsonObject.getString("dev_type");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                EventBus.getDefault().post(new InfoEvent(content));
                            } else if (body[18] == SingleDistanceCmd.PARAMETER_SINGLE_DISTANCE_ID) {
                                // Bytes 19 to 22 hold the distance; if the body ends sooner,
                                // Arrays.copyOfRange pads the missing bytes with zeros.
                                byte[] datas = Arrays.copyOfRange(body, 19, 23);
                                int distance = CmdHelper.bytes2Int(datas);
                                EventBus.getDefault().post(new SingleDistanceEvent(SingleDistanceEvent.DISTANCE_CODE_GET_SUCCESS, distance));
                            } else if (body[18] == SingleDistanceCmd.PARAMETER_CONTINUOUS_DISTANCE_ID) {
                                // Read the same way as the single reading, but posted as a
                                // continuous distance event so subscribers can tell the two apart.
                                byte[] datas = Arrays.copyOfRange(body, 19, 23);
                                int distance = CmdHelper.bytes2Int(datas);
                                EventBus.getDefault().post(new ContinuousDistanceEvent(ContinuousDistanceEvent.DISTANCE_CODE_GET_SUCCESS, distance));
                            } else if (body[18] == SingleDistanceCmd.PARAMETER_ZOOM_ID) {
                                // An unknown zoom byte falls back to ZOOM_1X, like the other enum
                                // values above.
                                int code = body[19];
                                if (code < 0 || code >= RAConfig.Zoom.values().length) {
                                    code = RAConfig.Zoom.ZOOM_1X.ordinal();
                                }
                                EventBus.getDefault().post(new ZoomEvent(RAConfig.Zoom.values()[code]));
                            }
                        } else {
                            // Reached on a nonzero status or when a success reply is too short to
                            // hold a value byte.
                            show("获取参数响应失败：" + body[1] + ",参数ID：" + body[18]);
                            if (body[18] == ImagemodeCmd.PARAMETER_IMAGEMODE_ID) {
                                EventBus.getDefault().post(new ImagemodeEvent(ImagemodeEvent.IMAGEMODE_CODE_GET_FAILED));
                            } else if (body[18] == ImagemodeCmd.PARAMETER_PALETTE_ID) {
                                EventBus.getDefault().post(new PaletteEvent(PaletteEvent.PALETTE_CODE_GET_FAILED));
                            } else if (body[18] == ImagemodeCmd.PARAMETER_CONNMODE_ID) {
                                EventBus.getDefault().post(new ConnmodeEvent(ConnmodeEvent.CONNMODE_CODE_GET_FAILED));
                            } else if (body[18] == ImagemodeCmd.PARAMETER_DEVICEINFO_ID) {
                                EventBus.getDefault().post(new InfoEvent(content));
                            }
                        }
                    } else if (body[0] == HeartCmd.CMD_CONTROL_DEVICE && body.length > 18) {//控制设备
                        if (body[1] == 0) {//成功
                            // Only the shutter refresh action ID posts an event; other control
                            // acknowledgements, such as focusing, are received but not reported.
                            if (body[18] == HeartCmd.ACTION_BLANK_LB_ID) {
                                EventBus.getDefault().post(new BlankEvent(BlankEvent.BLANK_CODE_SUCCESS));
                            }
                        } else {
                            show("设备控制失败：" + body[1] + ",参数ID：" + body[18]);
                            if (body[18] == HeartCmd.ACTION_BLANK_LB_ID) {
                                EventBus.getDefault().post(new BlankEvent(BlankEvent.BLANK_CODE_FAILED));
                            }
                        }
                    } else if (body[0] == HeartCmd.CMD_RTC) {//同步时间
                        // A one-byte reply has no status byte and is reported as a failed time
                        // sync.
                        if (body.length > 1 && body[1] == 0) {//成功
                            EventBus.getDefault().post(new SynctimeEvent(SynctimeEvent.SYNC_CODE_SUCCESS));
                        } else {
                            EventBus.getDefault().post(new SynctimeEvent(SynctimeEvent.SYNC_CODE_FAILED));
                        }
                    }
                }
            }
        }

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
            super.onPulseSend(info, data);
            // Counts pulses sent since the last good heartbeat reply.
            mHeartCmd.plus();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every one of them hands back this same service
        // instance.
        return new SocketServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so messages sent to this handler are handled there.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onHandlerMessage(msg);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and disconnects, so no callbacks arrive after the service is gone.
        releaseConnect();
    }

    public class SocketServiceBinder extends Binder {
        public SocketService getSocketService() {
            return SocketService.this;
        }
    }

    /**
     * 判定当前服务器是否连接状态
     *
     * @return boolean true：已连接；false：连接断开
     */
    public boolean isConnect() {
        // All four checks must pass; the device field is what the callbacks clear, so it goes
        // false as soon as a disconnect or failure is reported.
        return mConnectionDevice != null && mConnectionInfo != null && mConnectionManager != null && mConnectionManager.isConnect();
    }

    /**
     * 连接设备
     *
     * @param device        RemoteDevice对象，包含host、port属性
     * @param isAutoConnect 是否自动连接
     */
    public void connectDevice(RemoteDevice device, boolean isAutoConnect) {
        // The start event goes out before the old session is torn down, so subscribers see it even
        // when a previous connection existed.
        EventBus.getDefault().post(new ConnectionEvent(ConnectionEvent.CONN_CODE_START));
        // releaseConnect also resets isAutoConnect, so the flag must be assigned after this call
        // or it would always read false.
        releaseConnect();
        mConnectionDevice = device;
        this.isAutoConnect = isAutoConnect;
        // device must be non-null with host and port set; a null device throws here, after the old
        // connection is already released.
        mConnectionInfo = new ConnectionInfo(mConnectionDevice.host, mConnectionDevice.port);
        mConnectionManager = OkSocket.open(mConnectionInfo);
        // Options, including the reader protocol that frames replies, must be applied after open
        // and before connect so the first reply is parsed with them.
        configConnectOptions();
        // The adapter is registered before connect so the success or failure callback for this
        // attempt is not missed.
        mConnectionManager.registerReceiver(mSocketActionAdapter);
        mConnectionManager.connect();
    }

    public RemoteDevice getConnectionDevice() {
        return mConnectionDevice;
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfoParameter() {
        // Every command method below follows this pattern: it shows a message and returns without
        // sending when not connected, and its result arrives later as an event from
        // onSocketReadResponse.
        if (!isConnect()) {
            show("设备未连接，获取设备参数失败");
            return;
        }
        mConnectionManager.send(InfoCmd.create());
    }

    /**
     * 设置图像模式
     *
     * @param mode
     */
    public void setImagemodeParameter(RAConfig.IMAGEMODE mode) {
        if (!isConnect()) {
            show("设备未连接，设置图像模式失败");
            return;
        }
        // The device answers with a set-parameter reply carrying the image mode parameter ID,
        // which becomes an ImagemodeEvent.
        mConnectionManager.send(ImagemodeCmd.create(mode));
    }

    /**
     * 获取图像模式
     */
    public void getImagemodeParameter() {
        if (!isConnect()) {
            show("设备未连接，获取图像模式失败");
            return;
        }
        // The no-argument create builds a read request; the reply carries the current mode in byte
        // 19.
        mConnectionManager.send(ImagemodeCmd.create());
    }

    /**
     * 设置调色板
     *
     * @param mode
     */
    public void setPaletteParameter(RAConfig.PALETTES mode) {
        if (!isConnect()) {
            show("设备未连接，设置调色板失败");
            return;
        }
        // The acknowledgement is matched in the set-parameter branch and posted as a PaletteEvent.
        mConnectionManager.send(PaletteCmd.create(mode));
    }

    /**
     * 获取调色板
     */
    public void getPaletteParameter() {
        if (!isConnect()) {
            show("设备未连接，获取调色板失败");
            return;
        }
        mConnectionManager.send(PaletteCmd.create());
    }

    /**
     * 设置缩放
     *
     * @param mode
     */
    public void setZoomParameter(RAConfig.Zoom mode) {
        if (!isConnect()) {
            show("设备未连接，设置缩放失败");
            return;
        }
        // No set branch posts an event for the zoom parameter ID, so only the get reply is
        // reported.
        mConnectionManager.send(ZoomCmd.create(mode));
    }

    /**
     * 获取缩放
     */
    public void getZoomParameter() {
        if (!isConnect()) {
            show("设备未连接，获取缩放失败");
            return;
        }
        // The reply is decoded in the zoom branch of the get-parameter handler, with ZOOM_1X as
        // the fallback.
        mConnectionManager.send(ZoomCmd.create());
    }

    /**
     * 设置无线连接模式
     *
     * @param mode
     * @param ssid
     * @param password
     */
    public void setConnmodeParameter(RAConfig.CONNMODE mode, String ssid, String password) {
        if (!isConnect()) {
            show("设备未连接，设置连接模式失败");
            return;
        }
        // ssid and password are passed as given to ConnmodeCmd.create, and the reply becomes a
        // ConnmodeEvent.
        mConnectionManager.send(ConnmodeCmd.create(mode, ssid, password));
    }

    /**
     * 获取无线连接模式
     */
    public void getConnmodeParameter() {
        if (!isConnect()) {
            show("设备未连接，获取连接模式失败");
            return;
        }
        // The reply holds the mode byte plus newline-separated AP and station details, parsed in
        // the get-parameter handler.
        mConnectionManager.send(ConnmodeCmd.create());
    }

    /**
     * 获取测距信息
     */
    public void getDeviceSingleDistance() {
        if (!isConnect()) {
            show("设备未连接，获取测距信息失败");
            return;
        }
        // The reply is a 4-byte distance read from byte 19 and posted as a SingleDistanceEvent.
        mConnectionManager.send(SingleDistanceCmd.create());
    }

    /**
     * 获取连续测距信息
     */
    public void getDeviceContinuousDistance() {
        if (!isConnect()) {
            show("设备未连接，获取测距信息失败");
            return;
        }
        // Uses a separate command class, but the reply is decoded the same way and posted as a
        // ContinuousDistanceEvent.
        mConnectionManager.send(ContinuousDistanceCmd.create());
    }

    /**
     * 挡片刷新
     */
    public void blankRefresh() {
        if (!isConnect()) {
            show("设备未连接，挡片刷新失败");
            return;
        }
        // The device acknowledges with a control reply whose parameter ID selects the BlankEvent
        // success or failure code.
        mConnectionManager.send(BlankCmd.create());
    }

    /**
     * 同步设备时间
     */
    public void syncDeviceTime() {
        if (!isConnect()) {
            show("设备未连接，同步设备时间失败");
            return;
        }
        // The device answers with the time-sync command byte, and only status byte 0 counts as
        // success.
        mConnectionManager.send(SynctimeCmd.create());
    }

    /**
     * 对焦设备
     */
    public void focusingControlDevice(RAConfig.FOCUSING mode) {
        if (!isConnect()) {
            show("设备未连接，挡片刷新失败");
            return;
        }
        // The device's control reply for focusing is received but posts no event, so callers get
        // no confirmation.
        mConnectionManager.send(FocusingCmd.create(mode));
    }


    /**
     * 释放会话
     */
    private void releaseConnect() {
        if (mConnectionManager != null) {
            // Unregistering before disconnect stops the old manager from posting a disconnect
            // event for a session being replaced.
            mConnectionManager.unRegisterReceiver(mSocketActionAdapter);
            mConnectionManager.disconnect();
        }
        // Fields are cleared even when no manager existed, so the service always ends in the
        // not-connected state.
        mConnectionManager = null;
        mConnectionInfo = null;
        mConnectionDevice = null;
        isAutoConnect = false;
    }

    /**
     * 配置连接参数
     */
    private void configConnectOptions() {
        if (mConnectionManager != null) {
            // Starts from the manager's current options so settings not changed here keep their
            // values.
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(mConnectionManager.getOption());
            builder.setPulseFrequency(RAConfig.HEARTBEAT_INTERVAL);//设置心跳 1s发送一次
            builder.setConnectionHolden(false);//不维持连接
            // Works with feed() in the heartbeat branch: three pulses in a row with no successful
            // heartbeat reply end the connection.
            builder.setPulseFeedLoseTimes(3);//连续3次心跳未响应，连接断开
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    // Each frame starts with a 5-byte header, and the library reads the body
                    // length from it before reading the body.
                    return 5;   //协议头部长度
                    // byte[0] == CMD, byte[1]~byte[4] == 长度
                }

                @Override
                public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                    //从header中解析body长度
                    if (header != null && header.length == 5) {
                        byte[] bodyLength = Arrays.copyOfRange(header, 1, 5);
                        // The body read is two bytes shorter than the decoded length field; a
                        // field of 10 makes the library read an 8-byte body.
                        return CmdHelper.bytes2Int(bodyLength) - 2;
                    }
                    // A missing or wrong-sized header reports a zero-length body.
                    return 0;
                }
            });

            // Applied to this manager only; each new connection gets its options again through
            // connectDevice.
            mConnectionManager.option(builder.build());
        }
    }

    /**
     * 消息提示
     *
     * @param msg
     */
    private void show(String msg) {
        // Every status and error text in this service goes out through this one call.
        XHelper.show(msg);
    }

    /**
     * 处理全局handler消息
     *
     * @param msg
     */
    private void onHandlerMessage(Message msg) {

    }

}
