/*
 * Keeps one RFCOMM socket to a chosen BluetoothDevice and runs its receive loop on this thread.
 * connect only records the device and raises bConnectWork. run then closes any old socket, opens a
 * new one with the fixed service UUID, and sets connectFlag on success. While connectFlag is set,
 * run reads whatever bytes are waiting and stores each chunk in recv_byte_list. It answers chunks
 * other than e5 00 replies and the 08 01 command with a nine-byte acknowledgement through write. A
 * read of zero or less, or an IOException while reading, closes the socket and ends the thread.
 */
package com.dorvarex.ihavespeaker.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.dorvarex.ihavespeaker.util.IhaveBTControl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothDataConnect extends Thread {

    /**
     * Service-record UUID passed to createRfcommSocketToServiceRecord on every connection attempt.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 连接状态标记
    private int mState;

    // 连接状态 - 无连接
    public static final int STATE_NONE = 0;
    // 连接状态 - 正监听将要到来的连接
    public static final int STATE_LISTEN = 1;
    // 连接状态 - 正在建立一个发出的连接
    public static final int STATE_CONNECTING = 2;
    // 连接状态 - 已经连接上了某个remote device (远程设备)
    public static final int STATE_CONNECTED = 3;

    // Debugging
    private static final String TAG = "BluetoothDataConnect";

    // Member fields
    private Handler mHandler;

    private BluetoothDevice mmDevice;

    private InputStream mmInStream;
    private OutputStream mmOutStream;

    private BluetoothSocket mmSocket;

    /**
     * Static, so one flag is shared by every instance. run and write touch the streams only while
     * it is true.
     */
    public static boolean connectFlag = false;

    public BluetoothDataConnect() {
    }

    /**
     * Incremented once per acknowledgement sent; its value is not placed in the frame.
     */
    public byte sequenceNumber = 0;
    
    /**
     * Every received chunk is appended here whatever its type; nothing in this class removes
     * entries.
     */
    private List<byte[]>    recv_byte_list = new ArrayList<byte[]>();

    /**
     * Records the device and flags run to reconnect. The socket work happens on run's next pass,
     * not in this call.
     */
    public void connect(BluetoothDevice device, Handler handler) {
        mmDevice = device;
        bConnectWork = true;
    }

    /**
     * Set by connect and cleared by run after each attempt, whether it worked or not, so one call
     * gives one attempt.
     */
    private volatile boolean bConnectWork = false; //数据连接工作标志

    @Override
    public void run() {
        while(true)
        {
        if( bConnectWork )
        {
            try
            {
                // Any previous socket is closed first, so a reconnect replaces the old link.
                closeSocket();
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);

                // Cleared before the blocking connect, so write refuses data while the link is
                // being set up.
                connectFlag = false;
                mmSocket.connect();
                mmInStream = mmSocket.getInputStream();
                mmOutStream = mmSocket.getOutputStream();

                connectFlag = true;
            } catch (IOException e)
            {
                // After a failed attempt connectFlag stays false, so the loop does nothing until
                // connect is called again.
                closeSocket();
            }
            
            bConnectWork = false;
            continue;
        }

            try
            {
                if (connectFlag)
                {
                    // Reading only when bytes are waiting keeps the loop out of a blocking read,
                    // so a new connect request is still noticed.
                    if (mmInStream.available() > 0){
                        byte[] buffer = new byte[1024];
                        // One read may hold part of a frame or several frames; each chunk is
                        // handled below as a single unit.
                        int bytes = mmInStream.read(buffer);
                        System.out.println(" read len="+bytes);

                        if( bytes > 0 )
                        {
                            byte[] recv = new byte[bytes];
                            for (int i = 0; i < bytes; i++)
                            {
                                recv[i] = buffer[i];
                            }
                            
                            if (recv.length >= 2)
                            {
                                System.out.println("----------命令-----------"+recv[0]+" "+recv[1]);
                            }
                            
                            // A chunk starting e5 00, or one with 08 01 at offsets 7 and 8, is
                            // stored without sending an acknowledgement.
                            if(recv.length >= 2 && recv[0] == (byte) 0xe5 && recv[1] == (byte) 0x00)
                            {
                                //cmd = buffer[0] buffer[1]
                                //回复信息
                                System.out.println("----------回复信息-----------");
                                recv_byte_list.add(recv);
                            }
                            else if (recv.length >= 9 && recv[7] == 0x08 && recv[8] == 0x01)
                            {
                                System.out.println("----------收藏命令-----------");
                                recv_byte_list.add(recv);
                            }
                            else
                            {
                                recv_byte_list.add(recv);
                                System.out.println(" data  recv result=" + IhaveBTControl.printHexString(recv));
                                // The acknowledgement echoes byte 2 as its sequence and uses 0
                                // plus that byte as its checksum. For recv[2] = 0x05 the frame is
                                // e5 00 05 00 00 00 00 05 ea; the byte cast keeps the sum in
                                // range, so 0x90 stays 0x90.
                                if (recv.length >= 3)
                                {
                                    // 回复应答帧：e5 00 序号 00 00 00 00 校验 ea
                                    byte[] sendrecv = new byte[] {(byte) 0xe5, (byte) 0x00,recv[2],
                                                                     (byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00,
                                                                     (byte) ((int) (byte) 0x00 + (int) recv[2]),
                                                                     (byte) 0xea};
                                    write(sendrecv);
                                    this.sequenceNumber ++;
                                }
                            }
                            System.out.println("send(recv)=" + IhaveBTControl.printHexString(recv));
                        } else {
                            // read returns -1 at end of stream. That case, or any IOException,
                            // closes the socket and leaves run, so this thread receives nothing
                            // more.
                            Log.e(TAG, "disconnected");
                            closeSocket();
                            break;
                        }

                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
                closeSocket();
                break;
            }
        }
    }


    /**
     * Write to the connected OutStream.
     * 
     * @param buffer
     *            The bytes to write
     */
    public boolean write(byte[] buffer) {
        // Returns true only when the link is up and a non-empty buffer was written; with
        // connectFlag false it returns false without logging.
        boolean result = false;
        try {
            if (connectFlag) {
                if (buffer != null && buffer.length > 0) {
                    mmOutStream.write(buffer);
                    result = true;
                } else {
                    Log.e(TAG, "Exception write buffer is null");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception during write", e);
            result = false;
            // A failed write drops the link: the socket is closed and the shared flag is cleared,
            // so run stops reading as well.
            closeSocket();
            connectFlag = false;
        }

        return result;
    }

    /**
     * Errors on close are logged and swallowed, so callers go on with their own cleanup.
     */
    private void closeSocket() {
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception during close", e);
        }
    }

}
