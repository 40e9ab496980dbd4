/*
 * Hands a GuideCore to ShutterController as its shutter host.
 */
package app.guide.core;

import app.shutter.ShutterController;

public class GuideCoreBinding implements ShutterController.ShutterHost {
    public final GuideCore core;

    public GuideCoreBinding(GuideCore core) { this.core = core; }
}
