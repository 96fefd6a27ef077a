/*
 * Empty marker event posted on the default EventBus when an ad flow ends.
 */
package app.ads;

public class AdCloseEvent {

    public AdCloseEvent() {
    }

}
