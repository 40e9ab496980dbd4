/*
 * Opens and tears down USB connections for a device with one bulk interface and one interrupt
 * interface. setupInterfaces picks interfaces by index. For each one it opens its own connection
 * when permission is held, force-claims the interface and stores the endpoints by index, leaving
 * fields untouched when a step fails. release undoes this in order: the connector, the interrupt
 * request, then each connection. UsbDeviceListener reads context, connector and callback and
 * updates attachCount, and context must be set before setupInterfaces runs.
 */
package camera.usb.control;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import app.usb.device.control.connection.UsbConnectionManager;
import app.usb.device.control.connection.UsbStateListener;

public abstract class UsbDeviceBase implements UsbLifecycle {
    /**
     * Log tag for most messages here; the endpoint traces use their own literal tags.
     */
    private static final String TAG = "ContentValues";

    /**
     * Must be non-null before setupInterfaces, which uses it to get the UsbManager; release uses
     * its own Context parameter instead of this field.
     */
    public Context context;
    public UsbDevice device;
    /**
     * UsbDeviceListener.onAttached shows this value and then increments it, so the first attach
     * reports 0; release resets it to zero.
     */
    public int attachCount = 0;
    /**
     * UsbDeviceListener calls connect on it for each attach; release unregisters and destroys it.
     */
    public UsbConnectionManager connector;
    public UsbStateListener listener;
    /**
     * UsbDeviceListener casts this to SoftUpdateStarter on disconnect, so any non-null value must
     * be of that type.
     */
    public ActionListener callback;



    /**
     * Each connection is opened for one interface, is assigned only after its claim succeeds, and
     * is reset to null by release.
     */
    public UsbDeviceConnection bulkConnection;
    public UsbDeviceConnection interruptConnection;
    public UsbEndpoint bulkInEndpoint;
    public UsbEndpoint bulkOutEndpoint;
    public UsbEndpoint interruptInEndpoint;
    public UsbEndpoint interruptOutEndpoint;

    public UsbInterface bulkInterface;
    public UsbInterface interruptInterface;

    /**
     * Created only when the interrupt interface has a second endpoint; release cancels and closes
     * it.
     */
    public UsbRequest interruptRequest;

    // Interface 0 holds the bulk endpoints, interface 1 the interrupt endpoints.
    public final void setupInterfaces(UsbDevice device) {

        // With no device, only a log line is written and no field changes.
        if (device == null) {
            Log.i(TAG, "没有找到设备");
            return;
        }


        UsbInterface intf;


        Log.e(TAG, " >>>>>>>getInterfaceCount>>>>");
        // Only indexes 0 and 1 are kept, so a third interface is ignored, and a single-interface
        // device leaves interruptInterface unassigned here.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            intf = device.getInterface(i);


            Log.e(TAG, i + " >>>>>>>UsbInterface>>>>" + intf.getId());

            if ((i) == 0) {
                bulkInterface = intf;
            } else if ((i) == 1) {
                interruptInterface = intf;
            }
        }

        if (bulkInterface != null) {
            // A null context throws here, which is why context must be set first.
            UsbManager USB_mUsbManager = ((UsbManager) context.getSystemService(Context.USB_SERVICE));
            UsbDeviceConnection connection = null;
            // Without permission, only a log line is written and no connection is opened for this
            // interface.
            if (USB_mUsbManager.hasPermission(device)) {
                // Each interface gets its own openDevice call, so bulk and interrupt use separate
                // connections.
                connection = USB_mUsbManager.openDevice(device);

                // A null connection returns from the whole method, so the interrupt interface is never
                // set up either.
                if (null==connection)
                    return;

                // Passing true as the force flag detaches any kernel driver bound to the interface
                // before claiming it.
                if (connection.claimInterface(bulkInterface, true)) {
                    Log.e(TAG, "找到接口");
                    bulkConnection = connection;

                    // Endpoint failures are only logged; the connection stays claimed and stored
                    // in bulkConnection.
                    try {

                        intf = bulkInterface;
                        // An interface without endpoints is logged, and both bulk endpoint fields
                        // keep their values.
                        if (intf == null || intf.getEndpointCount() == 0) {
                            Log.e(TAG, "intf null");
                        } else {

                            Log.e("getEndpointCount", "<<<<<<>>>>>>>>>>>" + intf.getEndpointCount());

                            UsbEndpoint usbEndpoint;

                            // The choice goes by index only, never by getDirection. With two
                            // endpoints, index 0 goes to bulkOutEndpoint and index 1 to
                            // bulkInEndpoint.
                            for (int j = 0; j < intf.getEndpointCount(); j++) {
                                usbEndpoint = intf.getEndpoint(j);
                                int number = usbEndpoint.getEndpointNumber();
                                int direction = usbEndpoint.getDirection();
                                int mMaxPacketSize = usbEndpoint.getMaxPacketSize();


                                Log.e("number", "<<<<<<>>>>>>>>>>>" + number + "_" + direction + "_" + mMaxPacketSize);

                                // Endpoint 0 becomes bulkOutEndpoint; every later one overwrites
                                // bulkInEndpoint, so the highest index wins.
                                if (j == 0) {
                                    bulkOutEndpoint = usbEndpoint;
                                } else {
                                    bulkInEndpoint = usbEndpoint;
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // The claim failed, so the unused connection is closed; bulkConnection
                    // keeps its previous value.
                    connection.close();
                }
            } else {
                Log.i(TAG, "没有权限");
            }
        } else {
            Log.i(TAG, "没有找到接口");
        }

        // Runs whether or not the bulk claim succeeded, as long as the bulk half did not return
        // early.
        if (interruptInterface != null) {
            UsbManager USB_mUsbManager = ((UsbManager) context.getSystemService(Context.USB_SERVICE));
            UsbDeviceConnection connection = null;
            if (USB_mUsbManager.hasPermission(device)) {
                connection = USB_mUsbManager.openDevice(device);

                if (null==connection)
                    return;

                // The force claim opens a second, independent connection to the same device just
                // for this interface.
                if (connection.claimInterface(interruptInterface, true)) {
                    Log.e(TAG, "找到接口");
                    interruptConnection = connection;

                    try {

                        intf = interruptInterface;
                        if (intf == null || intf.getEndpointCount() == 0) {
                            Log.e(TAG, "intf null");
                            // Returning here leaves the interface claimed and interruptConnection set,
                            // so release() still closes it.
                            return;
                        }

                        Log.e("getEndpointCount", "<<<<<<>>>>>>>>>>>" + intf.getEndpointCount());

                        UsbEndpoint usbEndpoint;

                        for (int j = 0; j < intf.getEndpointCount(); j++) {
                            usbEndpoint = intf.getEndpoint(j);
                            int number = usbEndpoint.getEndpointNumber();
                            int direction = usbEndpoint.getDirection();
                            int mMaxPacketSize = usbEndpoint.getMaxPacketSize();

                            Log.e("number", "<<<<<<>>>>>>>>>>>" + number + "_" + direction + "_" + mMaxPacketSize);

                            // As in the bulk loop, the choice goes by index. Index 0 becomes the
                            // OUT endpoint and index 1 the IN endpoint, and any further endpoints
                            // are only logged.
                            if (j == 0) {
                                Log.e("mEndPoind_Interrupt_Out", "<<<<<<>>>>>>>>>>>" + number + "_" + direction + "_" + mMaxPacketSize);
                                interruptOutEndpoint = usbEndpoint;
                            } else if (j == 1) {
                                interruptInEndpoint = usbEndpoint;


                                // The request is bound to interruptConnection and endpoint index 1;
                                // with a single endpoint it stays null.
                                interruptRequest = new UsbRequest();
                                interruptRequest.initialize(interruptConnection, interruptInEndpoint);
                                Log.e("mEndPoind_Interrupt_In", "<<<<<<>>>>>>>>>>>" + number + "_" + direction + "_" + mMaxPacketSize);


                            } else {
                                Log.e("mEndPoind_Interrupt_XXX", "<<<<<<>>>>>>>>>>>" + number + "_" + direction + "_" + mMaxPacketSize);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Closing the unclaimed connection leaves interruptConnection and the
                    // interrupt endpoints unchanged.
                    connection.close();
                }
            } else {
                Log.i(TAG, "没有权限");
            }
        } else {
            Log.i(TAG, "没有找到接口");
        }


    }


    /**
     * Each teardown step sits in its own try block, so an exception in one still lets the later
     * steps run.
     */
    @Override
    public void release(Context context) {
        attachCount = 0;
        try {
            // The connector is stopped first, so it stops delivering attach and detach events
            // before the connections close.
            if (connector != null) {
                connector.unregister();
                connector.destroy();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            if (interruptRequest != null) {
                // Cancelling first aborts any queued transfer on the request before its resources
                // are freed by close.
                interruptRequest.cancel();
                interruptRequest.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (bulkConnection != null) {

                // The claim is released before close, so the interface is handed back before the
                // connection goes away.
                bulkConnection.releaseInterface(bulkInterface);
                bulkConnection.close();
                // Nulling the field makes a second release call skip this block.
                bulkConnection=null;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (interruptConnection != null) {
                interruptConnection.releaseInterface(interruptInterface);
                interruptConnection.close();
                interruptConnection=null;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
