/*
 * Two-call contract for starting and ending a device session's work.
 */
package camera.usb.control;

/**
 * What a connected device starts and stops: SoftUpdateStarter runs the firmware check and the
 * device initialisation on update() and undoes the session on stop().
 */
public interface ActionListener {
    void update();

    void stop();
}
