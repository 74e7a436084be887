/*
 * Lets the user pick a speaker from two lists. One holds bonded devices whose names pass
 * Tools.isRockBT, loaded once in onCreate. The other holds unbonded devices found by the discovery
 * started in onCreate, appended by the searchBluetoothDevices receiver. Picking an item or the
 * cancel text goes through Close, which stops discovery, unregisters the receiver, reports to
 * OnCloseCallback and dismisses. The caller receives result 1 with the address and type 1 for a
 * bonded device or type 0 for a discovered one, and -1, null, -1 on cancel.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.adapter.DeviceAdapter;
import com.dorvarex.ihavespeaker.model.DeviceInfo;
import com.dorvarex.ihavespeaker.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

//蓝牙选择的对话框
public class BluetoothSelectDialog extends Dialog {

    Context context;
    private TextView select_cancel;
    private OnCloseCallback onCloseCallback;
    private ListView bonedbluetoothListView;
    private DeviceAdapter bonedbluetoothAdapter;
    /**
     * Filled before the ListView and adapter are built in onCreate, so the adapter starts with the
     * whole bonded list and needs no notify.
     */
    private List<DeviceInfo> bonedbluetoothList = new ArrayList<DeviceInfo>();
    private ListView pairingbluetoothListView;
    private DeviceAdapter pairingbluetoothAdapter;
    private List<DeviceInfo> pairingbluetoothList = new ArrayList<DeviceInfo>();

    public BluetoothSelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BluetoothSelectDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Close is the only place that unregisters the receiver registered in onCreate, and the
     * callback runs before dismiss.
     */
    public void Close(int result, String address, int type) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (searchBluetoothDevices != null) {
            context.unregisterReceiver(searchBluetoothDevices);
        }
        if (onCloseCallback != null) {
            onCloseCallback.onClose(result, address, type);
        }
        dismiss();
    }

    public void setOnCloseCallback(OnCloseCallback onCloseCallback) {
        this.onCloseCallback = onCloseCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_select_dialog);


        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        // Registered before startDiscovery so that no ACTION_FOUND broadcast from this scan is
        // missed.
        context.registerReceiver(searchBluetoothDevices, intent);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //如果蓝牙没有打开，提示用户开启
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Toast.makeText(context, "请开启手机蓝牙!", Toast.LENGTH_SHORT).show();
        }
        if (bluetoothAdapter != null) {

            bluetoothAdapter.startDiscovery();
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (Tools.isRockBT(device.getName())) {
                        DeviceInfo de = new DeviceInfo();
                        de.address = device.getAddress();
                        de.devicename = device.getName();
                        // devicetype is 1 in both lists; the type handed to the callback comes
                        // from which list was clicked, not from this field.
                        de.devicetype = 1;
                        bonedbluetoothList.add(de);
                    }
                }
            }
        }

        select_cancel = (TextView) findViewById(R.id.select_cancel);
        select_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Close(-1, null, -1);
            }
        });

        bonedbluetoothListView = (ListView) findViewById(R.id.bonedbluetoothListView);
        bonedbluetoothAdapter = new DeviceAdapter(context, bonedbluetoothList);
        bonedbluetoothListView.setAdapter(bonedbluetoothAdapter);
        bonedbluetoothListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // position indexes bonedbluetoothList directly, the same list that was given to
                // bonedbluetoothAdapter.
                Close(1, bonedbluetoothList.get(position).address, 1);
            }
        });


        pairingbluetoothListView = (ListView) findViewById(R.id.pairingbluetoothListView);
        pairingbluetoothAdapter = new DeviceAdapter(context, pairingbluetoothList);
        pairingbluetoothListView.setAdapter(pairingbluetoothAdapter);
        pairingbluetoothListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Discovered devices are reported with type 0, which tells them apart from bonded
                // picks (type 1).
                Close(1, pairingbluetoothList.get(position).address, 0);

            }
        });


    }

    private final BroadcastReceiver searchBluetoothDevices = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only unbonded devices with a name are kept, so bonded devices never enter this
                // list.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    if (device.getName() != null) {
                        System.out.println("           未配对|" + device.getName()
                                + "|" + device.getAddress());
                        if (Tools.isRockBT(device.getName())) {
                            DeviceInfo de = new DeviceInfo();
                            de.address = device.getAddress();
                            de.devicename = device.getName();
                            de.devicetype = 1;
                            // Each matching ACTION_FOUND appends a new entry, and nothing checks
                            // whether the address is already listed, so a device reported twice
                            // appears twice.
                            pairingbluetoothList.add(de);
                            pairingbluetoothAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    public interface OnCloseCallback {
        void onClose(int result, String address, int type);
    }

}
