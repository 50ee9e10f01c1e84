/*
 * Runs an interactive check in which the user connects a USB device and the app lists what the USB
 * host sees. On attach, the nested presenter publishes instructions and enables a start button
 * whose click scans the device list. The scan sets the shared statusCode and reports it through
 * onStatus, at once when nothing is found and five seconds later when devices are listed. runCheck
 * then turns the stored statusCode into the final result.
 */
package selvolix.smartalytics.benchmark;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;

import java.util.Collections;
import java.util.Map;

// the user needs to connect a usb device and check if it was found
public class UsbHostCheck extends
        ManagedEvaluation<String, UsbHostCheck.UsbDeviceScan> {

    public UsbHostCheck() {
        super(10551);
        // The presenter is created here, so each evaluation owns one UsbDeviceScan bound to it.
        presenter = new UsbDeviceScan(this);
    }

    @Override
    public boolean isApplicable(@NonNull Context context) {
        // The check is offered only on devices that declare the USB host feature.
        return Session.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    class UsbDeviceScan extends EvalPresenter<UsbHostCheck, Void> {

        protected UsbManager usbManager;

        public UsbDeviceScan(UsbHostCheck evaluation) {
            super(evaluation);
            usbManager = (UsbManager) Session.getSystemService(Context.USB_SERVICE);

            Logger2.logObjects("@#$ >usbass usb host ", Session.getPackageManager().
                                        hasSystemFeature(PackageManager.FEATURE_USB_HOST),
                " usb acc ", Session.getPackageManager().
                            hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY));
        }

        @Override
        protected void runCheck() {

            // there is no real 'check': the status was set earlier

            if ("1".equals(statusCode)) {
                // Only "1", which a scan sets when it finds devices, completes successfully; any
                // other value completes with status "4".
                evaluation.completeWithMap(statusCode, Collections.emptyMap());
            } else {
                evaluation.completeWithStatus("4",
                        "UnspecifiedError",
                        "no USB device could be detected");
            }
        }

        void scanDevices() {

            KeyValue<View.OnClickListener> enablingStartBtn = new KeyValue<>("prsDisableStartBtn", null);
            resultSink.accept(enablingStartBtn);

            Map<String, UsbDevice> deviceMap = usbManager.getDeviceList();

            if (deviceMap.isEmpty()) {
                statusCode = "4";
                onStatus(statusCode);

            } else {

                StringBuilder builder =  new StringBuilder(
                        UiUtils.getString2(StringRes2.usb_host_device_list_prefix));

                builder.append("\n");

                // Each device becomes a line such as "name /  -- maker product [ #serial ]";
                // StringBuilder appends any null field as the text null.
                for (UsbDevice dev : deviceMap.values()) {
                    builder.append(dev.getDeviceName());
                    builder.append(" / ");
                    builder.append(" -- ");
                    builder.append(dev.getManufacturerName());
                    builder.append(" ");
                    builder.append(dev.getProductName());
                    builder.append(" [ #");
                    builder.append(dev.getSerialNumber());
                    builder.append(" ]\n");
                }

                publish("prsDescription", builder.toString());

                statusCode = "1";

                // The lambda reads statusCode when it runs, five seconds later, so any change to
                // the field in the meantime is what gets reported.
                ThreadHelper.postDelayed(() -> onStatus(statusCode), 5_000L);
            }
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> activityHolder) {
            super.attach(context, activityHolder);

            publishStatus();

            publish("prsTitle",    UiUtils.getString2(StringRes2.usb_host_eval_title));
            publish("prsDescription", UiUtils.getString2(StringRes2.usb_host_eval_instructions));

            // Clicks run scanDevices through ThreadHelper.runSafely, with Logger2::logObjects as
            // the error handler.
            View.OnClickListener l = (View v) ->
                    ThreadHelper.runSafely((ThrowingRunnable)this::scanDevices, Logger2::logObjects);

            resultSink.accept(new KeyValue<>("prsEnableStartBtn", l));
        }

        @Override
        protected void reset() {
            // Releases the USB manager reference before the base reset runs.
            usbManager = null;
            super.reset();
        }
    }
}
