/*
 * Splits the TCP byte stream into frames, each a 12-byte header followed by a body whose size
 * comes from header bytes 10 and 11, then acts on each frame according to its type. doDecode works
 * with MINA's cumulative decoder: it consumes one frame per call and returns true only when enough
 * bytes remain for another frame, so the base class calls it again. ProcData108 then updates the
 * shared device data, the global flags in Constants and the dispatcher's events. Nothing is
 * written to the decoder output; all results go through these shared holders.
 */
package com.example.mixer48.comunicate;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.byteamaze.kotlinkit.dispatcher.Dispatcher;
import com.example.hmdevice8080.common.Constants;
import com.example.hmdevice8080.comunicate.ClientConManage;
import com.example.mixer48.comunicate.bean.DataConstant;
import com.example.mixer48.comunicate.bean.MsgObj;
import com.example.mixer48.managers.DXManagerData;
import com.example.mixer48.managers.FileManager;
import com.example.mixer48.util.ByteUtils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

import timber.log.Timber;

public class DataDecoderEx extends CumulativeProtocolDecoder {
    /**
     * Used only by SenUpdateACtivityMsg to reach the activity manager and send broadcasts.
     */
    private Context context;

    public DataDecoderEx(Context context) {
        this.context = context;
    }


    void ddd() {
        String way1 = Integer.toBinaryString(0x1fe);
        String way1_1 = way1.substring(1);
    }

    @Override
    protected boolean doDecode(IoSession ioSession, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        // At least 13 bytes are needed, so a lone 12-byte header is left unread; every body is at
        // least 2 bytes, so a full frame is always longer than 12.
        if (in.remaining() > 12) {
            // The mark lets reset rewind to the start of the header when the body has not fully
            // arrived, so the header is parsed again on the next call.
            in.mark();
            int nPos = in.position();
            byte[] head = new byte[12]; //TPPackHead
            in.get(head);

            // Every parsed header zeroes the shared counter in ClientConManage under its lock,
            // even if the body turns out to be incomplete.
            ClientConManage.Companion.getLockCount().lock();
            ClientConManage.Companion.setNCount(0);
            ClientConManage.Companion.getLockCount().unlock();

            byte nClientID = head[0];
            byte nHostID = head[1];
            byte nTaskTno = head[2];
            // The chained assignment also stores the device id in Constants.DEVICE_ID for every
            // header.
            byte nDeviceID = Constants.DEVICE_ID = head[3];
            byte nSource_id = head[4];
            byte nFrameType = head[5]; //帧类型
            byte nDataType = head[6];
            byte nUsr_id = head[7];
            byte nChnNo = head[8];
            byte nObdAck = head[9];

            byte[] lengthBytes = new byte[2];
            System.arraycopy(head, 10, lengthBytes, 0, lengthBytes.length);
            short dataLength = DXManagerData.ONE.getMTransform().ByteArrayToShort(lengthBytes);
            // Masking reads the length as unsigned, and two more bytes follow the data: a length
            // of 6 gives an 8-byte body, and a raw short of -1 gives 65535 + 2 = 65537.
            int bodyLength = (dataLength & 0xFFFF) + 2;

            if (in.remaining() < bodyLength) {
                in.reset(); //数据不完整,继续读取
                return false;
            } else {

                byte[] bytes = new byte[bodyLength];
                in.get(bytes);
                nPos = in.position();
                // Each complete frame sets the shared send status to true under the other
                // ClientConManage lock.
                ClientConManage.Companion.getLock().lock();
                ClientConManage.Companion.setM_bSendStatus(true);
                ClientConManage.Companion.getLock().unlock();

                if (nFrameType != DataConstant.FT_SHAKE_HANDS) {
                    Timber.d("-----------------------数据开始解析--------------------------------");
                    Timber.d("全部数据%s", ByteUtils.bytes2HexStr(head));
                    Timber.d("头部解析offset位置：%s", (12));
                    Timber.d("产品类型：%s", ByteUtils.byteToHex(nSource_id));
                    Timber.d("收到frametype 0xA1写入 0xA2读取:%s", ByteUtils.byteToHex(nFrameType));
                    Timber.d("收到数据类型:%s", ByteUtils.byteToHex(nDataType));
                    Timber.d("收到场景 user=%s", ByteUtils.byteToHex(nUsr_id));
                    Timber.d("设备ID deivceId=%s", ByteUtils.byteToHex(nDeviceID));

                    Timber.d("收到buf %s ->>%s", bodyLength, ByteUtils.bytes2HexStr(bytes));
                }

                // The header's client, host, task and device ids are not passed on, and the result
                // of ProcData108 is ignored.
                ProcData108(nSource_id, nFrameType, nDataType, nUsr_id, nChnNo, nObdAck, dataLength, bytes);
                // True makes the base class call doDecode again on the same buffer; false waits
                // for more input with the leftover kept. MSGFILE_LEN is the smallest whole frame:
                // 12 header bytes plus 2 body bytes for length 0.
                if (in.remaining() > 0) {
                    //if remaining > 0,继续读取剩余的数据
                    if (in.remaining() < MsgObj.MSGFILE_LEN) {//表示你这条数据能不能是黏了一个包
                        //如果不是一个包结束不用自己释放,返回false，并重置指针数据，继续读取监听数据
                        System.out.println("package notenough  left=" + in.remaining() + " length=" + dataLength + "\n");
                        // Example: 30 bytes holding one frame of length 6 leave 10 bytes after the
                        // 20 consumed; if 10 is below MSGFILE_LEN, the call stops here and waits.
                        return false;//听TCP读取数据的包
                    } else {
                        // The next call resets and returns false if the leftover frame is still
                        // incomplete.
                        return true; //true,重新读取数据
                    }
                } else {
                    // Nothing is left, so the buffer is freed before waiting for new data.
                    in.free();
                    return false; //读取结束，重新返回IO缓存池
                }

            } //先解析头，再解析数据.以上为解析包头
        }
        // With twelve bytes or fewer, nothing is consumed and the decoder waits.
        return false;
    }

    /**
     * Picks one branch by frame type, checking the system-data read first, and returns true on
     * every path; the user, channel, ack and length arguments are not read.
     */
    private boolean ProcData108(byte ProdId, byte frametype, byte datatype, byte user, byte ch, byte id, short len, final byte[] byteBuff) {
        if (frametype == DataConstant.FT_READ && datatype == DataConstant.DT_SYS_DATA) { // READ  设备信息
            // The comparison runs before PRODUCT is overwritten, so the flag is true only when the
            // product id differs from the last one seen.
            Constants.IS_REFRESH_MAIN_UI = Constants.PRODUCT != ProdId;
            Constants.PRODUCT = ProdId;
            // ProdId and PRODUCT hold the same value here. The PRODUCT_TYPE_* ids are bytes
            // because Java bytes are signed, and an int 0x80 would never match.
            if (Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX || Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX2004 ||
                    Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX2006 || Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX3006 ||
                    Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DX4006) { //是Dx系列设备

                Timber.d("是Dx系列设备%s", Constants.PRODUCT);
                DXManagerData.ONE.getINSTANCE().setDxInitData();
            } else if (ProdId == DataConstant.PRODUCT_TYPE_DAP || ProdId == DataConstant.PRODUCT_TYPE_DAP2004 ||
                    (Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DAP2006) || (Constants.PRODUCT == DataConstant.PRODUCT_TYPE_DAP4006) ||
                    (Constants.PRODUCT == DataConstant.PRODUCT_TYPE_CP4008) || (Constants.PRODUCT == DataConstant.PRODUCT_TYPE_CP3006) ||
                    (ProdId == DataConstant.PRODUCT_TYPE_CP2004)) {
                Timber.d("是DAP设备");
                DXManagerData.ONE.getINSTANCE().setDAPInitData();
            } else {
                Timber.d("其他设备设备");
            }
            Timber.d("收到的数据是系统数据->SYS_FRAME_TYPE");
            // Runs for any product after the family-specific init, so an unknown product refreshes
            // its system data without an init.
            DXManagerData.ONE.getINSTANCE().mSysDevice.refreshAllData(byteBuff);// 刷新系统数据
            DXManagerData.ONE.getINSTANCE().MSG_OBJ.loadInAndOutData();
        } else if (frametype == DataConstant.FT_READ || frametype == DataConstant.FT_SHAKE_HANDS) {
            Timber.d("收到的数据--->心跳包回复  " + ByteUtils.bytes2HexStr(byteBuff));
            DXManagerData.ONE.getINSTANCE().refreshLampNum(byteBuff);
        } else if (frametype == DataConstant.CORRECT_AA) {
            // An acknowledgement with no import or link setting pending does nothing, and each
            // flag is cleared once its event is posted.
            if (Constants.IS_IMPORT_ING) {
                FileManager.ONE.getInstance().readFileUpdate();
                Dispatcher.Companion.get().post("BUS_IMPORT_SCENES", "true");
                Constants.IS_IMPORT_ING = false;
            }
            if (Constants.IS_LINK_SET) {
                Constants.IS_LINK_SET = false;
                //设置完成后，发起连接
                Dispatcher.Companion.get().post("bus_link_setting", "true");
            }
        } else if (frametype == DataConstant.FT_IN_AND_OUT) {
            Timber.d("收到的数据--->IN_AND_OUT");
            // The connect event is posted only after the in/out data has been stored.
            DXManagerData.ONE.getINSTANCE().refreshSysInOutData(byteBuff);
            Dispatcher.Companion.get().post("bus_wifi_connect", "true");
        } else if (frametype == DataConstant.FT_WRITE_CH) {
            if (Constants.IS_LINK_SET) {
                Constants.IS_LINK_SET = false;
                //设置完成后，发起连接
                Dispatcher.Companion.get().post("bus_link_setting", "true");
            }
        } else if (frametype == DataConstant.ERR_AB) {
            // Error frames post the same events as the acknowledgement, but with "false", and
            // clear the same flags; unlike the acknowledgement, they read no file update.
            Timber.e("报错了  dataType " + ByteUtils.byteToHex(datatype));
            if (Constants.IS_IMPORT_ING) {
                Dispatcher.Companion.get().post("BUS_IMPORT_SCENES", "false");
                Timber.d("报错了 刷新 ");
                Constants.IS_IMPORT_ING = false;
            }
            if (Constants.IS_LINK_SET) {
                Constants.IS_LINK_SET = false;
                //设置完成后，发起连接
                Dispatcher.Companion.get().post("bus_link_setting", "false");
            }
        }
        if (frametype != DataConstant.FT_SHAKE_HANDS) {
            Timber.d("-----------------------数据 解析完成--------------------------------");
        }
        return true;
    }

    private void SenUpdateACtivityMsg(byte[] byteBuff) {
        // 用getRunningTasks方法
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Does the same lookup and broadcast as in ClientIoHandler: only three top activity class
        // names get a broadcast carrying the bytes.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        Timber.d("package:%s", cn.getPackageName());
        Timber.d("class:%s", cn.getClassName());
        if (cn.getClassName().equals("com.src.powersequencerapp.MainActivity")) {
            Intent intent = new Intent("com.src.powersequencerapp.mainact");
            intent.putExtra("message", byteBuff);
            context.sendBroadcast(intent);
        } else if (cn.getClassName().equals("com.src.powersequencerapp.SettingActivity")) {
            Intent intent = new Intent("com.src.powersequencerapp.settingact");
            intent.putExtra("message", byteBuff);
            context.sendBroadcast(intent);
        } else if (cn.getClassName().equals("com.src.powersequencerapp.Setting108Activity")) {
            Intent intent = new Intent("com.src.powersequencerapp.setting108act");
            intent.putExtra("message", byteBuff);
            context.sendBroadcast(intent);
        }

    }

    /**
     * Returns true whatever the arguments.
     */
    private boolean ProcData(byte frametype, byte datatype, byte user, byte ch, byte id, byte[] byteBuff) {
        return true;
    }
}
